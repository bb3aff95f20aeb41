/*
 * Wraps one outgoing message as an integer operation code plus a payload of any type, with
 * constants for the codes, capability bits and key strings. Instances come either from the
 * constructors or from the obtain factories, which draw recycled objects from ObjectPool. reset
 * clears both fields before a packet goes back into the pool, so a packet must not be read after
 * it has been released. The code is a plain int and is never checked against the constants.
 */
package com.volcengine.androidcloud.common.message;

import com.volcengine.androidcloud.common.model.ObjectPool;

public class DataPacket<D> implements ObjectPool.Recyclable {
    /********** 交互数据上报 ***********/
    public static final int TYPE_TOUCH = 0;
    public static final int TYPE_KEY = 1;
    public static final int TYPE_SENSOR = 2;
    public static final int TYPE_TEXT_INPUT = 3;
    public static final int TYPE_SUPPORT_KEYBOARD = 4;
    public static final int TYPE_GAME_MANAGER = 6;
    public static final int TYPE_USEROFFLINE = 7;
    public static final int TYPE_USERPAUSE = 8;
    public static final int TYPE_USERRESUME = 9;
    public static final int TYPE_GDAP_JOYSTICK = 10;
    public static final int TYPE_STARTUP = 11;
    public static final int TYPE_LBS = 12;
    /********** 功能类信息上报 ***********/
    public static final int TYPE_CONTACT = 16;
    public static final int TYPE_CLIP_BOARD = 17;
    /********** 自定义数据上报 ***********/
    public static final int TYPE_COMMON_DATA_CHANNEL = 512;
    public static final int TYPE_MESSAGE_CHANNEL = 21;
    /********** 参数同步 ***********/
    public static final int TYPE_CLARITY_INDEX = 20;
    /********** 探测类 ***********/
    public static final int TYPE_NET_DETECT = 256;
    public static final int TYPE_DELAY_DETECT = 255;
    /**
     * The capability values are distinct bits (1, 2, 4), so several can be combined with bitwise
     * OR; for example, microphone plus clipboard gives 5.
     */
    public static final int CAPABILITY_VIRT_MIC = 1;
    public static final int CAPABILITY_CONTACT_ACCESS = 2;
    public static final int CAPABILITY_CLIPBOARD = 4;
    /**
     * These two key strings spell exactly the names of the public fields below.
     */
    public static final String OP_TYPE = "op_type";
    public static final String EVENT_DATA = "event_data";
    public static final String LOCAL_CAPABILITIES = "local_capabilities";

    public int op_type;
    public D event_data;

    /**
     * The pool hands back a raw DataPacket, so the payload type D is unchecked. If reflective
     * creation fails, a packet is built directly, so one is still returned.
     */
    public static <D> DataPacket<D> obtain() {
        DataPacket<D> dataPacket;
        try {
            dataPacket = ObjectPool.acquire(DataPacket.class);
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
            dataPacket = new DataPacket<>();
        }

        return dataPacket;
    }

    public static <D> DataPacket<D> obtain(int op) {
        DataPacket<D> dataPacket = obtain();
        dataPacket.op_type = op;
        return dataPacket;
    }

    public static <D> DataPacket<D> obtain(int op, D data) {
        DataPacket<D> dataPacket = obtain();
        dataPacket.op_type = op;
        dataPacket.event_data = data;
        return dataPacket;
    }

    public DataPacket() {
    }

    public DataPacket(int op) {
        this.op_type = op;
    }

    public DataPacket(int op, D data) {
        this.op_type = op;
        this.event_data = data;
    }

    @Override
    public void reset() {
        // Zero is also the value of TYPE_TOUCH, so a reset packet reads as a touch packet with no
        // data.
        op_type = 0;
        event_data = null;
    }

    @Override
    public String toString() {
        return "{" +
                "op_type=" + op_type +
                ", event_data=\"" + event_data +
                "\"}";
    }
}
