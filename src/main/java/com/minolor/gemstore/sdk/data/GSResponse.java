/*
 * Defines the result codes and matching message strings returned by the GemStore SDK, and a small
 * carrier holding one outcome as a code, a message and an optional payload. Codes fall into groups
 * by range: HTTP connection results 0 to 3, setup and environment checks in the 2000s, login 3001
 * to 3003, user-to-app authentication 4001 and 4002, product checks in the 5000s, IAB launch 6001
 * to 6003, receipt data 7001 and 7002, signature 8001, user agreement 9001 to 9003, and task,
 * emulator and forced-close results in the 10000s and 11000s. Most int codes have a partner String
 * with the same name plus _S. The int codes shown are all distinct, so a returnCode names a single
 * outcome. The 38261 to 38265 values are a request code and result codes for the IAB purchase
 * screen, and the data, signature and developerPayload strings are the Intent extra keys that
 * carry its result.
 */
package com.minolor.gemstore.sdk.data;

/**
 * GemStore 接口返回结果的类型
 * 
 */
public class GSResponse {

    /**
     * 空操作完成
     */
    public static final int TASK_COMPLETED = 10;
    /**
     * 服务端检查更新中
     */
    public static final String SERVER_CHECK_ERROR_S = "Server is in check.";
    /**
     * 服务端检查更新中
     */
    public static final int SERVER_CHECK_ERROR = -307;
    /**
     * 空操作完成
     */
    public static final String TASK_COMPLETED_S = "task completed";
    /**
     * 不确定完成
     */
    public static final int INDETERMINATION_COMPLETED = 10001;

    /**
     * 不确定完成
     */
    public static final String INDETERMINATION_COMPLETED_S = "indetermination completed";

    /**
     * 不确定不存在
     */
    public static final int INDETERMINATION_DOES_NOT_EXISTS = 10002;

    /**
     * 不确定不存在
     */
    public static final String INDETERMINATION_DOES_NOT_EXISTS_S = "indetermination does not exists";

    /**
     * 没有定义
     */
    public static final int UNDEFINED = -1;
    /**
     * 没有定义
     */
    public static final String UNDEFINED_S = "undefined";

    /**
     * HTTP连接成功
     */
    public static final int HTTP_CONNECTION_COMPLETED = 0;
    /**
     * HTTP连接成功
     */
    public static final String HTTP_CONNECTION_COMPLETED_S = "HTTP connection completed";

    /**
     * HTTP连接失败
     */
    public static final int HTTP_CONNECTION_ERROR = 1;
    /**
     * HTTP连接失败
     */
    public static final String HTTP_CONNECTION_ERROR_S = "HTTP connection error";

    /**
     * HTTP连接失败
     */
    public static final int HTTP_CONNECTION_FAILED = 2;
    /**
     * HTTP连接失败
     */
    public static final String HTTP_CONNECTION_FAILED_S = "HTTP connection undefined error";
    /**
     * 登录失败
     */
    public static final int HTTP_CONNECTION_TOKEN_ERROR = 3;

    /**
     * 登录失败
     */
    public static final String HTTP_CONNECTION_TOKEN_ERROR_S = "GemStore login token is not valid";
    /**
     * 还没安装GemStore程序
     */
    public static final int GEMSTORE_APP_IS_NOT_INSTALLED = 2001;
    /**
     * 还没安装GemStore程序
     */
    public static final String GEMSTORE_APP_IS_NOT_INSTALLED_S = "GemStroe App is not installed";
    /**
     * 没有INTERNET权限
     */
    public static final int INTERNET_PERMMISSION_DENIED = 2002;
    /**
     * 没有INTERNET权限
     */
    public static final String INTERNET_PERMMISSION_DENIED_S = "INTERNET permmission denied";
    /**
     * 用户信息为空
     */
    public static final int USER_INFORMATION_IS_EMPTY = 2003;
    /**
     * 用户信息为空
     */
    public static final String USER_INFORMATION_IS_EMPTY_S = "user information is empty";
    /**
     * GemStore 版本过时
     */
    public static final int GEMSTORE_APP_NEED_UPDATE = 2004;
    /**
     * GemStore 版本过时
     */
    public static final String GEMSTORE_APP_NEED_UPDATE_S = "GemStore app need update";
    /**
     * GemStoreSDK版本过时
     */
    public static final int GEMSTORE_SDK_NEED_UPDATE = 2005;
    /**
     * GemStoreSDK版本过时
     */
    public static final String GEMSTORE_SDK_NEED_UPDATE_S = "GemStore SDK need update";
    /**
     * LicenseKey为空
     */
    public static final int LICENSEKEY_IS_EMPTY = 2006;
    /**
     * LicenseKey为空
     */
    public static final String LICENSEKEY_IS_EMPTY_S = "license key is empty";
    /**
     * 没有READ_PHONE_STATE权限
     */
    public static final int READ_PHONE_STATE_PERMMISSION_DENIED = 2007;
    /**
     * 没有READ_PHONE_STATE权限
     */
    public static final String READ_PHONE_STATE_PERMMISSION_DENIED_S = "READ_PHONE_STATE permmission denied";
	/**
     * 需要更新服务条款
     */
    public static final int NEED_CHECK_USER_AGREEMENT = 2008;
    /**
     * 需要更新服务条款
     */
    public static final String NEED_CHECK_USER_AGREEMENT_S = "need to run checkUserAgreement()";

    /**
     * 换了其他用户
     */
    public static final int CHANGED_LOGIN_USER_INFORMATION = 2010;
    /**
     * 换了其他用户
     */
    public static final String CHANGED_LOGIN_USER_INFORMATION_S = "changed login user information";

    /**
     * 需要初始化
     */
    public static final int NEED_INIT = 2009;
    /**
     * 需要初始化
     */
    public static final String NEED_INIT_S = "need to run init()";
    /**
     * 已开始IAB购买流程
     */
    public static final int STARTED_IAB = 6001;

    /**
     * 已开始IAB购买流程
     */
    public static final String STARTED_IAB_S = "get started IAB";
    /**
     * Activity不存在
     */
    public static final int ACTIVITY_IS_NOT_FOUND = 6002;
    /**
     * Activity不存在
     */
    public static final String ACTIVITY_IS_NOT_FOUND_S = "activity is not found";

    /**
     * Context不是Activity的实例
     */
    public static final int CONTEXT_IS_NOT_INSTANCE_OF_ACTIVITY = 6003;

    /**
     * Context不是Activity的实例
     */
    public static final String CONTEXT_IS_NOT_INSTANCE_OF_ACTIVITY_S = "context is not instance of activity";
    /**
     * ProductKey为空
     */
    public static final int PRODUCT_KEY_IS_EMPTY = 5001;
    /**
     * ProductKey为空
     */
    public static final String PRODUCT_KEY_IS_EMPTY_S = "product key is empty";
    /**
     * 已购买商品
     */
    public static final int IS_VALID_PURCHASE = 5002;
    /**
     * 已购买商品
     */
    public static final String IS_VALID_PURCHASE_S = "is valid purchase";

    /**
     * 未购买商品
     */
    public static final int IS_NOT_PURCHASED = 5003;
    /**
     * 未购买商品
     */
    public static final String IS_NOT_PURCHASED_S = "is not pruchased";

    /**
     * 购买凭证异常
     */
    public static final int RECEIPT_DATA_IS_NOT_VALID = 5004;
    /**
     * 购买凭证异常
     */
    public static final String RECEIPT_DATA_IS_NOT_VALID_S = "receipt data is not valid";

    /**
     * 参数 data为空
     */
    public static final int PARAMETER_DATA_IS_EMPTY = 7001;
    /**
     * 参数 data为空
     */
    public static final String PARAMETER_DATA_IS_EMPTY_S = "parameter 'data' is empty";
    /**
     * 交易异常或签名过期
     */
    public static final int RECEIPT_IS_NOT_VALID = 7002;
    /**
     * 交易异常或签名过期
     */
    public static final String RECEIPT_IS_NOT_VALID_S = "receipt is not valid";

    /**
     * 签名异常
     */
    public static final int SIGNATURE_IS_BROKEN = 8001;
    /**
     * 签名异常
     */
    public static final String SIGNATURE_IS_BROKEN_S = "signature is broken";

    /**
     * GemStore服务条款有效
     */
    public static final int USER_AGREEMENT_COMPLETED = 9001;
    /**
     * GemStore服务条款有效
     */
    public static final String USER_AGREEMENT_COMPLETED_S = "user agreement completed";

    /**
     * GemStore服务条款失败
     */
    public static final int USER_AGREEMENT_FAILED = 9002;
    /**
     * GemStore服务条款失败
     */
    public static final String USER_AGREEMENT_FAILED_S = "user agreement failed";

    /**
     * 曾经已上传过服务条款
     */
    public static final int USER_AGREEMENT_ALREADY = 9003;
    /**
     * 曾经已上传过服务条款
     */
    public static final String USER_AGREEMENT_ALREADY_S = "user agreement already";

    /**
     * 登录成功
     */
    public static final int LOGIN_SUCCESS = 3001;
    /**
     * 登录成功
     */
    public static final String LOGIN_SUCCESS_S = "login success";

    /**
     * 登录失败
     */
    public static final int LOGIN_FAILED = 3002;
    /**
     * 登录失败
     */
    public static final String LOGIN_FAILED_S = "login failed";

    /**
     * 已经登录过
     */
    public static final int LOGIN_ALREADY = 3003;
    /**
     * 已经登录过
     */
    public static final String LOGIN_ALREADY_S = "login already";

    /**
     * 登录用户认证通过
     */
    public static final int USER_TO_APP_AUTHENTICATED = 4001;
    /**
     * 登录用户认证通过
     */
    public static final String USER_TO_APP_AUTHENTICATED_S = "user to app authenticated";

    /**
     * 登录用户认证未通过
     */
    public static final int USER_TO_APP_UNAUTHENTICATED = 4002;
    /**
     * 登录用户认证未通过
     */
    public static final String USER_TO_APP_UNAUTHENTICATED_S = "user to app unauthenticated";

    /**
     * 真机运行
     */
    public static final int NOT_RUN_EMULATOR = 11004;

    /**
     * 模拟器运行
     */
    public static final int RUN_EMULATOR = 11003;

    /**
     * 购买未完成
     */
    public static final int FORCE_TRANSACTION_CLOSE_FAILE = 11002;

    /**
     * 购买未完成
     */
    public static final String FORCE_TRANSACTION_CLOSE_FAILE_S = "An error has occurred in the middle of payment. Try again after a while";

    /**
     * Iab_request_code
     */
    public static final int IAB_REQUEST_CODE = 38261;

    /**
     * Iab_result_code_completed
     */
    public static final int IAB_RESULT_CODE_COMPLETED = 38262;

    /**
     * Iab_result_code_failed
     */
    public static final int IAB_RESULT_CODE_FAILED = 38263;

    /**
     * Iab_result_code_canceled
     */
    public static final int IAB_RESULT_CODE_CANCELED = 38264;

    /**
     * 曾经已购买过
     */
    public static final int IAB_RESULT_CODE_PURCHASED_ALREADY = 38265;

	/**
	 * IABresultIntentData
	 */
	public static final String IAB_RESULT_INTENT_DATA = "data";

	/**
	 * IABresultIntentSignature
	 */
	public static final String IAB_RESULT_INTENT_SIGNATURE = "signature";

	/**
	 * developerPayload
	 */
	public static final String IAB_RESULT_INTENT_DEVELOPER_PAYLOAD = "developerPayload";

    /**
     * 没有返回结果
     */
    public int returnCode = UNDEFINED;
    /**
     * 返回结果的说明
     */
    public String returnMessage = null;
    /**
     * 返回结果的数据
     */
    public Object value = null;

    /**
     * Leaves every field at its default: returnCode is UNDEFINED (-1) and returnMessage and value
     * are null, so a response that nobody fills in reads as an undefined outcome instead of
     * success, because 0 is HTTP_CONNECTION_COMPLETED.
     */
    public GSResponse() {

    }

    /**
     * Sets all three fields in one call, for example new GSResponse(LOGIN_SUCCESS,
     * LOGIN_SUCCESS_S, null). Nothing checks that the message matches the code or that value has a
     * particular type, so callers pick the matching _S string and anyone reading value must check
     * its type and cast it.
     */
    public GSResponse(int returnCode, String returnMessage, Object value) {
        this.returnCode = returnCode;
        this.returnMessage = returnMessage;
        // value is typed Object, so the same carrier can return results of any kind.
        this.value = value;
    }

}
