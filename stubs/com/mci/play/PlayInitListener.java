package com.mci.play;

/**
 * Stand-in for the streaming SDK's init callback (see PlaySdkManager): state 0 is success.
 */
public interface PlayInitListener {
    void initCallBack(int state, String err);
}
