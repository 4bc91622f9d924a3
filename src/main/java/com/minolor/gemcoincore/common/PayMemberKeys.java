/*
 * Defines string constants for member and pay codes in five numbered groups, plus two integer
 * language IDs. Interface fields are implicitly public static final, so any class can read them
 * through the interface name. The five groups hold identical values: each has eight member codes,
 * a pay prefix and nine pay codes. Each pay code is the prefix followed by its number, so pay code
 * 3 is the same string in every group. langEnglish and langIndonesian are the keys VarConst uses
 * to pick a message table and the values its getLanguage returns.
 */
package com.minolor.gemcoincore.common;

/**
 * 회원 코드, 결제 코드 및 언어 값 정의
 */
public interface PayMemberKeys {
    /**
     * Because the groups share values, comparing a code with equals cannot tell which group it
     * came from. String constants are inlined into calling classes at compile time, so changing
     * one here needs those callers recompiled.
     */
    String firstMemberCode1 = "meber_1", firstMemberCode2 = "meber_2",
            firstMemberCode3 = "meber_3", firstMemberCode4 = "meber_4",
            firstMemberCode5 = "meber_5", firstMemberCode6 = "meber_6",
            firstMemberCode7 = "meber_7", firstMemberCode8 = "meber_8",
            firstPayPrefix = "pay_",
            firstPayCode1 = "pay_1", firstPayCode2 = "pay_2", firstPayCode3 = "pay_3",
            firstPayCode4 = "pay_4", firstPayCode5 = "pay_5", firstPayCode6 = "pay_6",
            firstPayCode7 = "pay_7", firstPayCode8 = "pay_8", firstPayCode9 = "pay_9",
            secondMemberCode1 = "meber_1", secondMemberCode2 = "meber_2",
            secondMemberCode3 = "meber_3", secondMemberCode4 = "meber_4",
            secondMemberCode5 = "meber_5", secondMemberCode6 = "meber_6",
            secondMemberCode7 = "meber_7", secondMemberCode8 = "meber_8",
            secondPayPrefix = "pay_",
            secondPayCode1 = "pay_1", secondPayCode2 = "pay_2", secondPayCode3 = "pay_3",
            secondPayCode4 = "pay_4", secondPayCode5 = "pay_5", secondPayCode6 = "pay_6",
            secondPayCode7 = "pay_7", secondPayCode8 = "pay_8", secondPayCode9 = "pay_9",
            thirdMemberCode1 = "meber_1", thirdMemberCode2 = "meber_2",
            thirdMemberCode3 = "meber_3", thirdMemberCode4 = "meber_4",
            thirdMemberCode5 = "meber_5", thirdMemberCode6 = "meber_6",
            thirdMemberCode7 = "meber_7", thirdMemberCode8 = "meber_8",
            thirdPayPrefix = "pay_",
            thirdPayCode1 = "pay_1", thirdPayCode2 = "pay_2", thirdPayCode3 = "pay_3",
            thirdPayCode4 = "pay_4", thirdPayCode5 = "pay_5", thirdPayCode6 = "pay_6",
            thirdPayCode7 = "pay_7", thirdPayCode8 = "pay_8", thirdPayCode9 = "pay_9",
            fourthMemberCode1 = "meber_1", fourthMemberCode2 = "meber_2",
            fourthMemberCode3 = "meber_3", fourthMemberCode4 = "meber_4",
            fourthMemberCode5 = "meber_5", fourthMemberCode6 = "meber_6",
            fourthMemberCode7 = "meber_7", fourthMemberCode8 = "meber_8",
            fourthPayPrefix = "pay_",
            fourthPayCode1 = "pay_1", fourthPayCode2 = "pay_2", fourthPayCode3 = "pay_3",
            fourthPayCode4 = "pay_4", fourthPayCode5 = "pay_5", fourthPayCode6 = "pay_6",
            fourthPayCode7 = "pay_7", fourthPayCode8 = "pay_8", fourthPayCode9 = "pay_9",
            fifthMemberCode1 = "meber_1", fifthMemberCode2 = "meber_2",
            fifthMemberCode3 = "meber_3", fifthMemberCode4 = "meber_4",
            fifthMemberCode5 = "meber_5", fifthMemberCode6 = "meber_6",
            fifthMemberCode7 = "meber_7", fifthMemberCode8 = "meber_8",
            fifthPayPrefix = "pay_",
            fifthPayCode1 = "pay_1", fifthPayCode2 = "pay_2", fifthPayCode3 = "pay_3",
            fifthPayCode4 = "pay_4", fifthPayCode5 = "pay_5", fifthPayCode6 = "pay_6",
            fifthPayCode7 = "pay_7", fifthPayCode8 = "pay_8", fifthPayCode9 = "pay_9";
    /**
     * These must stay distinct, since VarConst keys its message tables by them.
     */
    int langEnglish = 1;
    int langIndonesian = 2;
}
