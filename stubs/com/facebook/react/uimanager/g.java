// Stand-in for React Native's IllegalViewOperationException.
package com.facebook.react.uimanager;

public class g extends RuntimeException {
  public g(String message) {
    super(message);
  }
}
