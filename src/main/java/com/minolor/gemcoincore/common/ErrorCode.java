package com.minolor.gemcoincore.common;

/**
 * Positive codes mean success and negative codes mean failure. Every code here needs an entry in
 * both language maps in VarConst, or the fallback message is shown.
 */
public class ErrorCode {
    //정상처리
    public static int HTTP_CONNECTION_COMPLETED = 1; 	//Http 접속 완료
    public static int TASK_COMPLETED = 2;            	//어떤 처리가 정상적으로 이루어진 경우

    public static int HTTP_CONNECTION_ERROR = -1;       //Http 접속 오류
    public static int TASK_FALILE = -2;           		//명령이 수행되지 않는 경우
    public static int RSP_JSON_PARSING_ERROR = -3;      //응답 데이터 Json파싱 오류
    public static int RSP_REQUEST_API_ERROR = -4;       //응답 데이터중 요청 api에 대한 오류

    public static int ROOTING_ERROR = -5;   // 루팅된 단말은 지원 안함
    public static int TOPUP_RESUPLT_WATING_TIMOUT = -6;   // 충전 결과 대기 시간 초과
    public static int USER_CANCEL_TOPUP_RESULT_WATING = -7;   // 충전 결과 대기 중 결제 처리 중단

}
