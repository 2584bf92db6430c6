package com.melnolin.framework.net;

public interface BaseProvider$OnCompletionListener {

    /**
     * Receives the finished provider, its result value and a status code.
     */
    public void onCompletion(BaseProvider http, int nRet, int code);
}
