/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.volcengine.cloudcore;

class Placeholder {
}
