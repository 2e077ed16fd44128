/*
 * Plain holder for the reply envelope, with getters, setters and a toString that prints all three
 * fields.
 */
package com.evleren.common.http.entity;

/**
 * The server's reply: {"code":0,"message":"..","data":..}. Code 0 means success.
 */
public class HttpData<T> {

    private int code;
    private String message;
    /**
     * Payload of type T; null when the reply carries none.
     */
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // The data is printed through its own toString, or as "null".
        return "HttpData{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
