/*
 * Holds a user's id, unique key and profile image URL.
 */
package com.minolor.gemstore.sdk.data;

/**
 * UserInformation信息。
 * 
 */
public class GSUserInformation {

    public String id;
    public String uniqueKey;
    public String profileImageUrl;

}
