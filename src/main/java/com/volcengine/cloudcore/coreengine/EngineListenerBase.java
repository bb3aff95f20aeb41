/*
 * Abstract IEngineListener base with no members; EngineEventAdapter extends it.
 */
package com.volcengine.cloudcore.coreengine;

import com.volcengine.cloudcore.bytertcengine.IEngineListener;

public abstract class EngineListenerBase implements IEngineListener {
}
