package com.kwai.opensdk.pay;

import java.util.ArrayList;
import java.util.List;

public class PayListenerManager {

  /**
   * The code {@link #notify(int, String)} takes for a paid order, as in the SDK's other results.
   */
  public static final int PAY_SUCCESS = 1;

  private static final List<IPayListener> listeners = new ArrayList<>(1);

  /**
   * Null and already-present listeners are ignored, so each listener is kept once.
   */
  public static synchronized void addListener(IPayListener listener) {
    if (listener == null || listeners.contains(listener)) {
      return;
    }
    listeners.add(listener);
  }

  public static synchronized void removeListener(IPayListener listener) {
    listeners.remove(listener);
  }

  /**
   * Tells every registered listener once. A listener may unregister itself while being told.
   */
  public static void notify(int code, String msg) {
    List<IPayListener> copy;
    synchronized (PayListenerManager.class) {
      copy = new ArrayList<>(listeners);
    }
    for (IPayListener listener : copy) {
      if (code == PAY_SUCCESS) {
        listener.onSuccess();
      } else {
        listener.onFail(code, msg);
      }
    }
  }
}
