/*
 * Holds one OAuth2 session's token, expiry, user id and code as plain mutable fields. The expiry
 * is stored as an absolute time, so isSessionValid can compare it with the clock directly.
 */
package com.melnolin.library.weibo.sina;

import android.text.TextUtils;

/**
 * A Sina Weibo OAuth2 token: the token, the moment it expires and the user it belongs to.
 */
public class SinaAccessToken {

    /**
     * Starts empty, so isSessionValid is false before setToken is called.
     */
    private String mAccessToken = "";
    /** Milliseconds since the epoch; 0 when no expiry was given. */
    private long mExpiresTime = 0;
    private String mUserId;
    private String mCode;

    public SinaAccessToken() {
    }

    /**
     * @param expiresIn seconds from now, as the platform sends it
     */
    public SinaAccessToken(String accessToken, String expiresIn) {
        // The expiry is counted from this moment, when the object is constructed.
        setToken(accessToken);
        setExpiresIn(expiresIn);
    }

    /** A token that is there and not yet expired. */
    public boolean isSessionValid() {
        // A zero expiry means none was set, and it makes the session invalid rather than endless.
        return !TextUtils.isEmpty(mAccessToken) && mExpiresTime != 0
                && System.currentTimeMillis() < mExpiresTime;
    }

    public String getToken() {
        return mAccessToken;
    }

    public void setToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        mExpiresTime = expiresTime;
    }

    /**
     * Seconds from now; null, "0" or no number leave the expiry as it was.
     */
    public void setExpiresIn(String expiresIn) {
        if (expiresIn != null && !expiresIn.equals("0")) {
            try {
                // Converts to an absolute time: "3600" gives now plus 3,600,000 milliseconds.
                setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
            } catch (NumberFormatException e) {
                // no expiry given
            }
        }
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    /** The authorization code that came with an SSO login, if any. */
    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }
}
