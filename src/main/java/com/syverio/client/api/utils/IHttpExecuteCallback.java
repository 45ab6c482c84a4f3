/*
 * Receives an HTTP status and body; -1 with null means an I/O failure.
 */
package com.syverio.client.api.utils;

public interface IHttpExecuteCallback {

    public void callback(int code, String data);
}
