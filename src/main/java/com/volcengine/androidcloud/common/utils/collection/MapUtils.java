/*
 * Small helpers that build a fresh mutable HashMap from pairs; nothing is cached or shared between
 * calls.
 */
package com.volcengine.androidcloud.common.utils.collection;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds maps from inline key/value pairs.
 */
public class MapUtils {

  /**
   * Copies pairs into a new HashMap in argument order. When a key repeats, the later pair's value
   * wins.
   */
  @SafeVarargs
  public static <F, T> Map<F, T> mapOf(Pair<F, T> ... pairs) {
    Map<F, T> map = new HashMap<>();
    // With no pairs the loop is skipped and an empty map comes back.
    for (Pair<F, T> pair: pairs) {
      map.put(pair.first, pair.second);
    }
    return map;
  }

  public static <F, T> Map<F, T> emptyMap() {
    return new HashMap<>();
  }

  public static <F, T> Pair<F, T> pair(F f, T t) {
    return new Pair<>(f, t);
  }

}
