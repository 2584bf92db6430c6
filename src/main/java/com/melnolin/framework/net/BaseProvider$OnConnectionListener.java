package com.melnolin.framework.net;

public interface BaseProvider$OnConnectionListener {

    public void onConnected(BaseProvider http);

    /**
     * Lets the listener decide, from the given code, whether the request is repeated.
     */
    public boolean shouldRetry(BaseProvider http, int code);

    public void onDisconnected(BaseProvider http);

    public void onClosed(BaseProvider http);
}
