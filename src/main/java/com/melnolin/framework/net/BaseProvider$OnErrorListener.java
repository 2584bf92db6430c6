package com.melnolin.framework.net;

public interface BaseProvider$OnErrorListener {

    /**
     * Receives the failing provider, an error code and a further code.
     */
    public void onError(BaseProvider http, int errorCode, int code);
}
