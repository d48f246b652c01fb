package com.zalsavel.trumpet.Pojo;

/**
 * Every backend reply, {status, msg, data}, as Gson reads it. data stays a plain Object, so Gson
 * gives a LinkedTreeMap for an object, an ArrayList for an array and a Double for a number.
 */
public class ServiceResponse {

    private String status;
    private String msg;
    private Object data;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
