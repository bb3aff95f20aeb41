/*
 * Empty marker type that ObjectPool.Recyclable extends; it declares no methods.
 */
package com.volcengine.androidcloud.common.model;

public interface Poolable {
}
