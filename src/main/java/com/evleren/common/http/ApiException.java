/*
 * Unchecked exception that carries an integer error code; its message is picked from the code,
 * with two codes mapped to fixed user-facing texts and every other code shown as the given detail
 * followed by the code.
 */
package com.evleren.common.http;

public class ApiException extends RuntimeException {
    /**该用户不存在*/
    public static final int USER_NOT_EXIST = 100;
    /** 密码错误*/
    public static final int WRONG_PASSWORD = 201;


    private int code;

    public ApiException(int resultCode) {
        this(resultCode, "");
    }

    public ApiException(String detailMessage) {
        this(0, detailMessage);
    }

    public ApiException(int code, String detailMessage) {
        super(getApiExceptionMessage(code, detailMessage));
        this.code = code;
    }

    /**
     * 根据错误码对错误信息进行转换，再显示给用户
     */
    public static String getApiExceptionMessage(int code, String detail){
        String message = "";
        switch(code){
            case USER_NOT_EXIST:
                message = "该用户不存在";
                break;
            case WRONG_PASSWORD:
                message = "秘密错误";
                break;
            // Any other code, e.g. 500 with detail "timeout", gives "timeout, code:500"; the
            // String-only constructor always lands here with code 0.
            default:
                message = detail+", code:" + code;
                break;
        }
        return message;
    }
}
