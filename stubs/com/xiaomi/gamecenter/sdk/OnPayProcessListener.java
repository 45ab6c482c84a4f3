/*
 * Stand-in for Xiaomi's game center SDK (sign-in and billing are not rebuilt here); only the members
 * that com.syverio.client calls.
 */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {

    void finishPayProcess(int code);
}
