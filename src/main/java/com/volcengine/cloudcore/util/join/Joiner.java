/*
 * Joins two values into one result through Combiner and hands it to ResultCallback. Only setFirst
 * triggers delivery, while setSecond just stores its value. With waitForBoth, the default, a
 * result comes only when setFirst runs after a setSecond. Delivery clears both flags but keeps the
 * stored values.
 */
package com.volcengine.cloudcore.util.join;

public class Joiner<T1, T2, R> {

  public Combiner<T1, T2, R> combiner;
  public ResultCallback<R> callback;
  private T1 first;
  private T2 second;
  private boolean hasFirst = false;
  private boolean hasSecond = false;
  private boolean waitForBoth = false;

  public Joiner(Combiner<T1, T2, R> combiner, ResultCallback<R> callback) {
    this(combiner, callback, true);
  }

  public Joiner(Combiner<T1, T2, R> combiner, ResultCallback<R> callback, boolean waitForBoth) {
    this.combiner = combiner;
    this.callback = callback;
    this.waitForBoth = waitForBoth;
  }


  public void setFirst(T1 first) {
    this.first = first;
    this.hasFirst = true;
    maybeDeliver();
  }

  public void setSecond(T2 second) {
    this.second = second;
    this.hasSecond = true;
  }


  /**
   * Without waiting, setFirst(a) before any setSecond calls combine(a, null). With waiting,
   * setSecond(b) then setFirst(a) yields combine(a, b). The reverse order delivers nothing until
   * setFirst runs again.
   */
  private void maybeDeliver() {
    if (!waitForBoth) {
      callback.accept(combiner.combine(first, second));
      hasFirst = false;
      hasSecond = false;
    } else if (hasFirst && hasSecond) {
      callback.accept(combiner.combine(first, second));
      hasFirst = false;
      hasSecond = false;
    }
  }


  public interface Combiner<T1, T2, R> {
    R combine(T1 first, T2 second);
  }

  public interface ResultCallback<R> {
    void accept(R r);
  }
}
