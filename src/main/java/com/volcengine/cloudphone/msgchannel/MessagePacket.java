/*
 * Generic envelope for the message channel. Its type decides which fields matter: both message
 * types carry a message, TYPE_ACK carries ack_id, and a sniffer carries only user_id. M is
 * VeMessage when decoded through MessagePacketType.
 */
package com.volcengine.cloudphone.msgchannel;

public class MessagePacket<M> {
    /**
     * A TYPE_MSG packet is answered with a TYPE_ACK whose ack_id equals the message's mid.
     */
    public static final int TYPE_MSG = 0;
    public static final int TYPE_ACK = 1;
    /**
     * Carries a message like TYPE_MSG, but no ack is sent back.
     */
    public static final int TYPE_MSG_DO_NOT_NEED_ACK = 3;
    public static final int TYPE_MSG_SNIFFER = 4;

    private int type;
    public String user_id;
    /**
     * Decoded as VeMessage only on the second parse pass. A raw parse leaves its type unspecified.
     */
    private M message;
    private String ack_id;

    public MessagePacket(int type) {
        this.type = type;
    }

    public String getAck_id() {
        return ack_id;
    }

    public M getMessage() {
        return message;
    }

    public int getType() {
        return type;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setAck_id(String ack_id) {
        this.ack_id = ack_id;
    }

    public void setMessage(M message) {
        this.message = message;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    @Override
    public String toString() {
        return "MessagePacket{" +
                "type=" + type +
                ", userId=" + user_id +
                ", message=" + message +
                ", ackId='" + ack_id + '\'' +
                '}';
    }
}
