package com.mci.play;

/**
 * Stand-in for the streaming SDK's player handle (see PlaySdkManager); the callers only pass it on.
 */
public class SWPlayer {
}
