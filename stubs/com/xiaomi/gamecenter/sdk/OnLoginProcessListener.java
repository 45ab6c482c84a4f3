/*
 * Stand-in for Xiaomi's game center SDK (sign-in and billing are not rebuilt here); only the members
 * that com.syverio.client calls.
 */
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {

    void finishLoginProcess(int code, MiAccountInfo accountInfo);
}
