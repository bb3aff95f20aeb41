/*
 * Generic response envelope holding a payload, a message and a status code, with getters and
 * setters whose snake_case names follow the status_code key.
 */
package com.volcengine.cloudphone.bean;

public class BaseMsg<T> {
    /**
     * Marks success. An envelope whose status_code was never set also reads 0 and so matches it.
     */
    public static final int STATUS_OK = 0;


    /**
     * data : {}
     * msg :
     * status_code : 0
     */

    private T data;
    private String msg;
    private int status_code;

    public T getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus_code() {
        return status_code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    @Override
    public String toString() {
        // Uses data's own toString, and prints null when no payload is set.
        return "BaseMsg{" +
                "data=" + data +
                ", msg='" + msg + '\'' +
                ", status_code=" + status_code +
                '}';
    }
}
