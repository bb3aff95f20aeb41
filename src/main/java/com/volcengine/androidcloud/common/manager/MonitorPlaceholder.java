/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.volcengine.androidcloud.common.manager;

class MonitorPlaceholder {
}
