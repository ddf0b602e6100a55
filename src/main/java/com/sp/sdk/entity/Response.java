/*
 * Holds the server's common reply. A new instance has status 0 and msg null until the setters fill
 * them.
 */
package com.sp.sdk.entity;

/**
 * 服务端通用应答 {status, msg}: status 0 = 成功.
 */
public class Response {
    /**
     * A primitive int, so a reply whose status was never set reads as 0.
     */
    private int status;
    private String msg;

    public Response() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
