// Stand-in for React Native's UIBlock: code that runs on the native views when a batch ends.
package com.facebook.react.uimanager;

public interface n0 {
  void a(m nativeViewHierarchyManager);
}
