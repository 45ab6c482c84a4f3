/*
 * Stand-in for Xiaomi's game center SDK (sign-in and billing are not rebuilt here); only the members
 * that com.syverio.client calls.
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {

    private final long uid;

    private final String sessionId;

    private final String nikename;

    public MiAccountInfo(long uid, String sessionId, String nikename) {
        this.uid = uid;
        this.sessionId = sessionId;
        this.nikename = nikename;
    }

    public long getUid() {
        return uid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getNikename() {
        return nikename;
    }
}
