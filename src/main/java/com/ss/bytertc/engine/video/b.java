/*
 * Callback contract that receives video frames and reports a render elapse value.
 */
package com.ss.bytertc.engine.video;

public interface b {
  void onFrame(com.ss.bytertc.engine.c.d videoFrame);
  int getRenderElapse();
}
