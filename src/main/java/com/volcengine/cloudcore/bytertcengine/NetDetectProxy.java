/*
 * Runs a request-reply network probe over the engine's message channel. sendDetectMsg queues a
 * send on a private HandlerThread. There sendDetectData serializes a NetDetectEventData with the
 * next sequence number and passes it to ICoreEngine.sendMessage. Each received detect packet
 * queues another send, and its timings go to MonitorHelper when check_seq is non-negative. After
 * maxTimes rounds the sequence sent becomes -1, and stop() ends the thread so later sends do
 * nothing.
 */
package com.volcengine.cloudcore.bytertcengine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.log.MonitorHelper;
import com.volcengine.androidcloud.common.manager.JsonConverterHolder;
import com.volcengine.androidcloud.common.message.DataPacket;
import com.volcengine.cloudcore.coreengine.ICoreEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class NetDetectProxy implements ISeiObserver {
    private final String tag = "NetDetectProxy";
    private HandlerThread detectThread;

    private Handler handler;
    private int detectCount = 0;
    private final int maxTimes;

    /**
     * maxTimes is the round limit; the field detectCount counts the rounds sent, starting at 0.
     */
    public NetDetectProxy(int maxTimes, ICoreEngine coreEngine) {
        this.maxTimes = maxTimes;
        detectThread = new HandlerThread(tag);
        detectThread.start();
        // Every message on this looper triggers one send, whatever its what; returning false lets
        // Handler.handleMessage run too, which does nothing here.
        handler = new Handler(detectThread.getLooper(), message -> {
            sendDetectData(coreEngine, message);
            return false;
        });
    }

    private boolean sendDetectData(ICoreEngine coreEngine, Message message) {
        String eventDataStr;
        // Example with maxTimes 3: the sends carry 0, 1 and 2, then -1 on every later call.
        if (detectCount < maxTimes) {
            eventDataStr = JsonConverterHolder.getInstance().getConverter().toJson(new NetDetectEventData(
                    detectCount));
            // Incremented only here, on the detect thread.
            detectCount++;

        } else {
            eventDataStr = JsonConverterHolder.getInstance().getConverter().toJson(new NetDetectEventData(-1));
        }
        AcLog.d(tag, "sendData " + eventDataStr);
        coreEngine.sendMessage(eventDataStr);
        return false;
    }

    public void sendDetectMsg() {
        AcLog.d(tag, "sendDetectMsg mTimes " + detectCount);
        if (handler != null) {
            // The callback never inspects the what value 1.
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onMetadataReceived(byte[] metadata, String uid, long pts) {
        // trim() drops leading and trailing whitespace and control characters before parsing.
        String detectInfo = new String(metadata).trim();
        try {

            JSONObject jsonObject = new JSONObject(detectInfo);
            // getInt throws JSONException when the key is missing, so such packets end in the
            // catch without a send or a report.
            int opType = jsonObject.getInt("op_type");
            if (opType != DataPacket.TYPE_NET_DETECT) {
                return;
            }
            // The reply is queued before check_seq is checked, so every detect packet, even one
            // with a negative sequence, triggers another send.
            sendDetectMsg();

            AcLog.d(tag, tag + " metadata size " + metadata.length + " detectInfo " + detectInfo + "\nuid " + uid + " timeStampMs " + pts);
            int checkSeq = jsonObject.getInt("check_seq");
            if (checkSeq < 0) {
                return;
            }
            int captureElapse = jsonObject.getInt("capture_elapse");
            int yuvConvertElapse = jsonObject.getInt("yuv_convert_elapse");
            int encodeElapse = jsonObject.getInt("encode_elapse");
            MonitorHelper.reportNetDetection(checkSeq, captureElapse, yuvConvertElapse, encodeElapse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] onReadyToSendMetadata(long timeStampMs) {
        AcLog.d(tag, tag +" onReadyToSendMetadata " + timeStampMs);
        return new byte[0];
    }

    private static class NetDetectEventData {
        /**
         * Named like the op_type and check_seq keys parsed in onMetadataReceived.
         */
        private final Integer op_type = DataPacket.TYPE_NET_DETECT;
        private EventDataBean event_data;

        public NetDetectEventData(int checkSeq) {
            this.event_data = new EventDataBean(checkSeq);
        }

        public static class EventDataBean {
            private Integer check_seq;

            public EventDataBean(Integer checkSeq) {
                this.check_seq = checkSeq;
            }
        }
    }

    public void stop() {
        if (detectThread != null) {
            // quit() drops pending sends, and with handler null sendDetectMsg does nothing;
            // nothing here creates a new thread.
            detectThread.quit();
            handler = null;
            detectThread = null;
        }
    }
}
