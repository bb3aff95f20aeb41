/*
 * Bit-mask helpers over int flags: set bits, clear bits, and test that every given mask is fully
 * present.
 */
package com.volcengine.cloudcore.coreengine.bitops;

public class BitOps {
    public static int orAll(int value, int... values) {
        for (int val : values) {
            value = or(value, val);
        }
        return value;
    }

    public static int andNotAll(int value, int... values) {
        for (int val : values) {
            value = andNot(value, val);
        }
        return value;
    }

    /**
     * Returns true when values is empty and stops at the first mask not fully set; for example,
     * value 0b0101 holds 0b0001 and 0b0100 but not 0b0011.
     */
    public static boolean containsAll(int value, int... values) {
        boolean ret = true;
        for (int val : values) {
            ret = contains(value, val);
            if (!ret) {
                break;
            }
        }
        return ret;
    }

    public static int or(int value, int mask) {
        return value | mask;
    }

    public static int andNot(int value, int mask) {
        return value & ~mask;
    }

    private static boolean contains(int value, int mask) {
        return (value & mask) == mask;
    }
}
