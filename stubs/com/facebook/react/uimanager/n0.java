// Stand-in for React Native's UIBlock.
package com.facebook.react.uimanager;

public interface n0 {
  void a(m nativeViewHierarchyManager);
}
