/*
 * Public callback contract that receives a packet string on success or an int code on failure.
 */
package com.callatix.smasterFitment.http;

public interface PacketListener {
    void onSucceed(String packet);

    void onFail(int errno);

}
