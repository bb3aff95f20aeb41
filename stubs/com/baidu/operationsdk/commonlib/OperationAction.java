package com.baidu.operationsdk.commonlib;

/**
 * Stand-in for the cloud operation SDK's message actions (not served anywhere): the actions that the
 * game-box SDK sends to, and reads from, the game on its cloud device.
 */
public enum OperationAction {
    CUSTOM_DATA,
    CLOUD_LOGIN,
    CLIENT_AUTH
}
