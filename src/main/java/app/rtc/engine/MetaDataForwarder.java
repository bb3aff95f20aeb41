/*
 * Adapts the engine's MetadataListener callbacks to MetaDataDispatcher. Each callback logs its
 * arguments and posts a lambda that replays the call on every ISeiObserver on the dispatcher's
 * worker thread. Auto-remove is off, so observers persist across events. The engine's thread only
 * logs and posts; it never waits for observers.
 */
package app.rtc.engine;

import com.ss.bytertc.engine.MetadataListener;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.bytertcengine.ISeiObserver;

/** Forwards raw RTC engine metadata callbacks onto the dispatcher's worker thread. */
class MetaDataForwarder implements MetadataListener {
    final MetaDataDispatcher dispatcher;


    MetaDataForwarder(MetaDataDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onMetadataReceived(byte[] metadata, String uid, long timestampUs) {
        AcLog.d(
                "MetaDataDispatcher",
                "onMetadataReceived bytes size " + metadata.length + " s " + uid + " l " + timestampUs);
        // The lambda keeps the same metadata array reference, and observers receive it later on
        // the worker thread.
        dispatcher.post(observer -> deliverMetadata(metadata, uid, timestampUs, observer), false);
    }

    @Override
    public byte[] onReadyToSendMetadata(long timestampUs) {
        AcLog.d("MetaDataDispatcher", "onReadyToSendMetadata l " + timestampUs);
        dispatcher.post(observer -> deliverReadyToSend(timestampUs, observer), false);
        // The engine always gets an empty array back; the observers run only after this method has
        // returned.
        return new byte[0];
    }

    private static void deliverReadyToSend(
            long timestampUs, ISeiObserver observer) {
        observer.onReadyToSendMetadata(timestampUs);
    }

    private static void deliverMetadata(
            byte[] metadata, String uid, long timestampUs, ISeiObserver observer) {
        observer.onMetadataReceived(metadata, uid, timestampUs);
    }
}
