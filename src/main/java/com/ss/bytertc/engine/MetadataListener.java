package com.ss.bytertc.engine;

/**
* {@type Base Common}
*/
public interface MetadataListener {
  /**
  * {@type Base Common}
  * Callback for receiving metadata
  * {@chinese
  * 收到 Metadata 回调
  * }
  */
  void onMetadataReceived(byte[] metadata, String uid, long timestampUs);
  /**
  * {@type Base Common}
  * Callback for sending metadata
  * {@chinese
  * 回调发送 Metadata
  * }
  */
  byte[] onReadyToSendMetadata(long timestampUs);
}
