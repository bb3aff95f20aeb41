/*
 * Describes the type MessagePacket<VeMessage> at runtime. This lets the JSON converter decode the
 * generic message field as VeMessage.
 */
package com.volcengine.cloudphone.msgchannel;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

class MessagePacketType implements ParameterizedType {
    final MessageChannelImpl channel;
    MessagePacketType(MessageChannelImpl channel) {
        this.channel = channel;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return new Type[]{VeMessage.class};
    }

    @Override
    public Type getOwnerType() {
        // Null because MessagePacket is a top-level class.
        return null;
    }

    @Override
    public Type getRawType() {
        return MessagePacket.class;
    }
}
