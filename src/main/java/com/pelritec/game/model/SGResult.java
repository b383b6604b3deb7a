package com.pelritec.game.model;

/**
 * Outcome of an SDK call; code 0 is OK, any other code carries the server's or SDK's message.
 */
public class SGResult {

    private int code;

    private String msg;

    public SGResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public boolean isOK() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return code + ":" + msg;
    }
}
