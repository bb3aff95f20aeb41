/*
 * Holds two final references of independent types; toString labels them f and s.
 */
package com.volcengine.androidcloud.common.utils.collection;

public class Pair<F,S> {

  public final F first;
  public final S second;

  public Pair(F f, S s) {
    this.first = f;
    this.second = s;
  }

  @Override
  public String toString() {
    return "Pair{" +
        "f=" + first +
        ", s=" + second +
        '}';
  }
}
