/*
 * Callback pair that receives either a typed result or an error message string.
 */
package com.bradedor.net.pension.net.subscribers;

public interface SubscriberOnNextListener<T> {

  void onNext(T t);
  void onError(String message);
}
