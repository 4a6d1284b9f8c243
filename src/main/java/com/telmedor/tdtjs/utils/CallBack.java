package com.telmedor.tdtjs.utils;

public class CallBack {
    /**
     * Called on completion; override to react
     */
    public void complete(){;};
}
