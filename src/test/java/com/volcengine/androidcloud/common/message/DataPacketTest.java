/*
 * Checks the pooled life cycle of DataPacket. Releasing a packet through ObjectPool resets its
 * op_type to 0 and its event_data to null. The next obtain returns that same instance, set to the
 * new type and holding none of its earlier data.
 */
package com.volcengine.androidcloud.common.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.volcengine.androidcloud.common.model.ObjectPool;

import org.junit.Test;

public class DataPacketTest {

    @Test
    public void releasedPacketIsClearedAndReusedByTheNextObtain() {
        DataPacket<String> first = DataPacket.obtain(DataPacket.TYPE_MESSAGE_CHANNEL, "hello");
        assertEquals(DataPacket.TYPE_MESSAGE_CHANNEL, first.op_type);

        ObjectPool.release(first);
        assertEquals(0, first.op_type);
        assertNull(first.event_data);

        DataPacket<String> second = DataPacket.obtain(DataPacket.TYPE_CLARITY_INDEX);
        assertSame(first, second);
        assertEquals(DataPacket.TYPE_CLARITY_INDEX, second.op_type);
        assertNull(second.event_data);
    }
}
