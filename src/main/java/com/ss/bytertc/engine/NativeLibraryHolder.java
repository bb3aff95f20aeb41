/*
 * Shares one static, non-final library loader with subclasses, initialized to a default loader.
 */
package com.ss.bytertc.engine;

import com.ss.bytertc.engine.loader.DefaultLibraryLoader;
import com.ss.bytertc.engine.loader.LibraryLoader;

/**
 * 持有底层Library的基类，做了初始化的工作
 *
 */
public abstract class NativeLibraryHolder {
    protected static LibraryLoader loader = new DefaultLibraryLoader();
}
