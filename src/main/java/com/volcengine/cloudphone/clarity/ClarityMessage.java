/*
 * Payload carrying the clarity value that ClarityService sets and serializes for each switch
 * request.
 */
package com.volcengine.cloudphone.clarity;

public class ClarityMessage {
    public int clarity;

    public ClarityMessage(int clarity) {
        this.clarity = clarity;
    }
}
