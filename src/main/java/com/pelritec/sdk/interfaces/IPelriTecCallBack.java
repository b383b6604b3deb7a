package com.pelritec.sdk.interfaces;

public interface IPelriTecCallBack {
    /**
     * code 4 is success, 5 failure with msg.
     */
    void callBack(int code, String msg);
}
