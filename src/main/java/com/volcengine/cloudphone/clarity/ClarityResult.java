/*
 * The pod's reply to a clarity switch: ClarityService treats a result of 0 as success, and from
 * and current as the old and new profiles.
 */
package com.volcengine.cloudphone.clarity;

public class ClarityResult {
    public int result;
    public int from;
    public int current;

    public ClarityResult() {
    }

    public ClarityResult(int result, int from, int current) {
        this.result = result;
        this.from = from;
        this.current = current;
    }
}
