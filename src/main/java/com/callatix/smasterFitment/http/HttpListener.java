/*
 * Callback contract that delivers either a string result or an int error code.
 */
package com.callatix.smasterFitment.http;

interface HttpListener {
    void onScuueed(String data);

    void onFailure(int errcode);
}
