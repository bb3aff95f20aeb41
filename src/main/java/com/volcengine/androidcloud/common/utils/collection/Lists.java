/*
 * Creates a mutable ArrayList holding the given varargs items in argument order.
 */
package com.volcengine.androidcloud.common.utils.collection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Lists {

  public static <T> List<T> listOf(T... items) {
    List<T> list = new ArrayList<T>();
    Collections.addAll(list, items);
    return list;
  }

}
