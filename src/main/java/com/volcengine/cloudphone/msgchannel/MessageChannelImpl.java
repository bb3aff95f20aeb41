/*
 * Carries app text messages over the core engine in both directions. Outgoing payloads become a
 * MessagePacket, which is serialized to JSON, wrapped in a DataPacket and serialized again before
 * coreEngine.sendMessage. Messages that need an ack are kept in pendingMessages under their mid. A
 * main-looper Handler message reports failure through onSentResult(false) if no ack arrives within
 * 30 s. handleReceivedMessage decodes incoming packets, acks and delivers messages, resolves acks
 * and answers sniffer packets. The first sniffer packet marks the channel ready.
 */
package com.volcengine.cloudphone.msgchannel;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.volcengine.androidcloud.common.ErrorCode;
import com.volcengine.androidcloud.common.api.IJsonConverter;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.manager.JsonConverterHolder;
import com.volcengine.androidcloud.common.message.DataPacket;
import com.volcengine.androidcloud.common.model.ObjectPool;
import com.volcengine.cloudcore.coreengine.ICoreEngine;
import com.volcengine.cloudphone.apiservice.IMessageChannel;

import app.phoneview.api.PlayerContext;
import app.phoneview.api.PlayerModule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide singleton carrying app messages over the core engine. init must run before
 * anything is sent. release clears all state, so init can run again.
 */
public class MessageChannelImpl implements IMessageChannel, PlayerModule, Handler.Callback {
    private final String TAG = "ChannelMessageChannelImpl";
    /**
     * The one Handler what-code, used for ack timeouts. handleMessage declines every other code.
     */
    private final int msgWhat = 0;
    /**
     * 30000 ms, so an unacked message is reported failed 30 s after it was sent.
     */
    private final long ackTimeoutMillis = 30000;
    /**
     * Becomes true only when the first sniffer packet arrives. release resets it to false.
     */
    private boolean ready = false;

    private static class InstanceHolder {
        /**
         * Created on the first getInstance call. JVM class initialization makes that creation
         * happen once, even across threads.
         */
        static MessageChannelImpl INSTANCE = new MessageChannelImpl();
    }

    public static MessageChannelImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private MessageChannelImpl() {
    }


    private ICoreEngine coreEngine;
    private Handler handler;
    private IMessageChannel.IMessageReceiver receiver;
    /**
     * Keyed by mid. Entries are added in sendUserMessage and removed when a matching ack arrives.
     */
    private Map<String, VeMessage> pendingMessages;
    private String userId;

    private IJsonConverter jsonConverter;

    /**
     * 发送窥探消息
     */
    private void sendSniffer() {
        // Silently skipped before init or after release.
        if (null == coreEngine || null == jsonConverter) return;
        // A sniffer packet carries only the type and this side's user id, with no message.
        MessagePacket<Object> packet = new MessagePacket<>(MessagePacket.TYPE_MSG_SNIFFER);
        packet.setUser_id(this.userId);
        DataPacket data = DataPacket.obtain(DataPacket.TYPE_MESSAGE_CHANNEL, jsonConverter.toJson(packet));
        String json = jsonConverter.toJson(data);
        coreEngine.sendMessage(json);
        AcLog.d(TAG, "---sendSniffer: " + json);
        // The DataPacket goes back to the pool only after its JSON has been built and sent.
        ObjectPool.release(data);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false for other codes lets the Handler process them itself.
        if (msg.what != msgWhat) return false;
        String mid = (String) msg.obj;
        if (receiver != null) {
            try {
                AcLog.d(TAG, "+++mid:" + mid);
                // Reaching here means the 30 s timer for this mid fired without an ack.
                receiver.onSentResult(false, mid);
            } catch (NullPointerException e) {
                AcLog.e(TAG, e.getMessage());
            }
        }
        return true;
    }

    @Override
    public void release() {
        AcLog.d(TAG, "release");
        if (null != handler) {
            // Cancels every pending ack timer, so no onSentResult(false) arrives after release.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        receiver = null;
        coreEngine = null;
        userId = null;
        ready = false;
        if (pendingMessages != null) {
            pendingMessages.clear();
            pendingMessages = null;
        }
    }

    @Override
    public IChannelMessage sendMessage(String payload, boolean needAck) {
        // The returned ChannelMessage carries the mid that onSentResult later reports for this
        // send.
        ChannelMessage cm = ChannelMessage.createFromPayload(payload);
        VeMessage veMessage = new VeMessage();
        veMessage.text = cm.getPayload();
        veMessage.mid = cm.getMid();
        veMessage.time = cm.getTimeMillis();
        sendUserMessage(this.userId, veMessage, needAck);
        return cm;
    }


    @Override
    public void setMessageListener(IMessageReceiver receiver) {
        this.receiver = receiver;
        // A receiver set after the handshake gets ready() at once. One set before gets it from the
        // sniffer branch, so either way it is told exactly once per registration.
        if(this.ready&& receiver != null) receiver.ready();
    }

    private void sendUserMessage(String userId, VeMessage message, boolean needAck) {
        // Not being ready only raises onError. The send below still goes ahead when an engine and
        // converter exist.
        if(!ready){
            if(receiver != null){
                receiver.onError(ErrorCode.ERROR_NOT_READY.first, ErrorCode.ERROR_NOT_READY.second);
            }
        }
        // Before init or after release nothing is sent, and no timeout is scheduled even with
        // needAck.
        if (null == coreEngine || null == jsonConverter) return;
        // No-ack is the default type. needAck switches it to TYPE_MSG, which the other side must
        // acknowledge.
        MessagePacket<VeMessage> packet = new MessagePacket<>(MessagePacket.TYPE_MSG_DO_NOT_NEED_ACK);
        if (needAck) {
            packet.setType(MessagePacket.TYPE_MSG);
            Message msg = Message.obtain();
            msg.what = msgWhat;
            msg.obj = message.mid;
            // The entry is stored and the timer armed before sending, so an ack that arrives
            // quickly finds both.
            pendingMessages.put((String) msg.obj, message);
            // msg.obj is the same String instance as message.mid. This identity lets
            // removeMessages cancel the timer later.
            handler.sendMessageDelayed(msg, ackTimeoutMillis);
        }
        packet.setUser_id(userId);
        packet.setMessage(message);
        String json = jsonConverter.toJson(packet);
        AcLog.d("chl_tag", json);
        DataPacket data = DataPacket.obtain(DataPacket.TYPE_MESSAGE_CHANNEL, json);
        String sendJson = jsonConverter.toJson(data);
        coreEngine.sendMessage(sendJson);
        AcLog.d(TAG, "---sendUserMessage: " + sendJson);
        ObjectPool.release(data);
    }

    private MessagePacket<VeMessage> parsePacket(String json) {

        // Uses the holder's converter, not the jsonConverter field set by init.
        IJsonConverter jsonConverter = JsonConverterHolder.getInstance().getConverter();
        MessagePacket parse = null;
        if (jsonConverter != null) {
            // The first pass decodes a raw MessagePacket only to learn its type.
            parse = jsonConverter.fromJson(json, MessagePacket.class);
        }
        if (parse == null) {
            return null;
        }
        // TYPE_ACK and TYPE_MSG_SNIFFER packets keep the first-pass result, since they carry no
        // message.
        if (parse.getType() == MessagePacket.TYPE_MSG || parse.getType() == MessagePacket.TYPE_MSG_DO_NOT_NEED_ACK) {
            try {
                // Second pass runs only for message-bearing types and decodes message as
                // VeMessage. If it fails, null is returned, which the caller reports as a parse
                // error, since the first-pass message is no VeMessage.
                parse = jsonConverter.fromJson(json, new MessagePacketType(this));
            } catch (Exception e) {
                AcLog.e(TAG, e.getMessage());
                return null;
            }
        }
        return parse;
    }

    public void handleReceivedMessage(String data) {
        AcLog.d(TAG, "+++handleReceivedMessage data " + data);
        MessagePacket<VeMessage> packet = parsePacket(data);
        if (null != packet) {
            if (packet.getType() == MessagePacket.TYPE_MSG) {
                VeMessage message = packet.getMessage();
                // The ack is sent before delivery to the receiver. It echoes the incoming mid with
                // this side's user id.
                sendUserMessageAck(this.userId, message.mid);
                if (receiver != null) {
                    // The sender's user id comes from the packet, not from this side's userId.
                    ChannelMessage cm = ChannelMessage.create(message.mid,
                            message.time,
                            packet.getUser_id(),
                            message.text);
                    receiver.onReceiveMessage(cm);
                }
            } else if (packet.getType() == MessagePacket.TYPE_MSG_DO_NOT_NEED_ACK) {
                // Same delivery as TYPE_MSG, but no ack is sent back.
                VeMessage message = packet.getMessage();
                if (receiver != null) {
                    ChannelMessage cm = ChannelMessage.create(message.mid,
                            message.time,
                            packet.getUser_id(),
                            message.text);
                    receiver.onReceiveMessage(cm);
                }
            } else if (packet.getType() == MessagePacket.TYPE_ACK) {
                // onSentResult(true) below is reported for the ack id whether or not it was still
                // pending.
                VeMessage message = pendingMessages.remove(packet.getAck_id());
                AcLog.d(TAG, "+++ackid:" + packet.getAck_id());
                if (message != null) {
                    // Handler matches obj by identity. The stored mid is the very String put in
                    // msg.obj, so this cancels that timer.
                    handler.removeMessages(msgWhat, message.mid);
                }
                if (null != receiver) {
                    receiver.onSentResult(true, packet.getAck_id());
                }
            } else if (packet.getType() == MessagePacket.TYPE_MSG_SNIFFER) {
                // Every incoming sniffer is answered with one of ours. Only the first one sets
                // ready and calls receiver.ready().
                sendSniffer();
                if (!ready) {
                    ready = true;
                    if (receiver != null) {
                        receiver.ready();
                    }
                }
            }
        } else if (null != receiver) {
            // Reached when parsePacket returned null: no converter, unreadable JSON or a failed
            // second pass.
            receiver.onError(ErrorCode.ERROR_MESSAGE_FAILED_TO_PARSE_GAME_MSG.first,
                    ErrorCode.ERROR_MESSAGE_FAILED_TO_PARSE_GAME_MSG.second);
        }
    }

    private void sendUserMessageAck(String userId, String mid) {
        AcLog.d(TAG, "sendUserMessageAck userId " + userId + " mid " + mid);
        // Overwrites the converter set in init with the holder's current one; later sends use it
        // too.
        this.jsonConverter = JsonConverterHolder.getInstance().getConverter();
        if (null == coreEngine || null == jsonConverter) {
            return;
        }
        // An ack packet carries the incoming mid as ack_id, with no message.
        MessagePacket<Object> packet = new MessagePacket<>(MessagePacket.TYPE_ACK);
        packet.setUser_id(userId);
        packet.setAck_id(mid);
        DataPacket data = DataPacket.obtain(DataPacket.TYPE_MESSAGE_CHANNEL, jsonConverter.toJson(packet));
        String json = jsonConverter.toJson(data);
        AcLog.d("chl_tag", json);
        coreEngine.sendMessage(json);
        ObjectPool.release(data);
    }


    @Override
    public void init(PlayerContext context) {
        this.coreEngine = context.getCoreEngine();
        // On the main looper, so ack timeouts and handleMessage run on the main thread whatever
        // thread calls init.
        this.handler = new Handler(Looper.getMainLooper(), this);
        this.userId = context.getConfig().getUserId();
        // A fresh map, so entries from before a release never carry over.
        this.pendingMessages = new ConcurrentHashMap<>();
        this.jsonConverter = context.getJsonConverter();
    }
}
