/*
 * Declares callbacks for received metadata bytes and for metadata to send.
 */
package com.volcengine.cloudcore.bytertcengine;

public interface ISeiObserver {

    void onMetadataReceived(byte[] metadata, String uid, long pts);
    byte[] onReadyToSendMetadata(long timestamp);

}
