// Stand-in for React Native's Promise: the answer that a module method hands back to JS.
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);

  void reject(String message);
}
