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
    public void onMetadataReceived(byte[] bytes, String s, long l) {
        AcLog.d(
                "MetaDataDispatcher",
                "onMetadataReceived bytes size " + bytes.length + " s " + s + " l " + l);
        // Runs on the engine's callback thread. The byte array is handed over by reference and
        // delivered to observers later on the worker thread.
        dispatcher.post(observer -> deliverMetadata(bytes, s, l, observer), false);
    }

    @Override
    public byte[] onReadyToSendMetadata(long l) {
        AcLog.d("MetaDataDispatcher", "onReadyToSendMetadata l " + l);
        dispatcher.post(observer -> deliverReadyToSend(l, observer), false);
        // Observers run only after this returns, so the engine always receives an empty array.
        return new byte[0];
    }

    private static void deliverReadyToSend(
            long l, ISeiObserver observer) {
        observer.onReadyToSendMetadata(l);
    }

    private static void deliverMetadata(
            byte[] bytes, String s, long l, ISeiObserver observer) {
        observer.onMetadataReceived(bytes, s, l);
    }
}
