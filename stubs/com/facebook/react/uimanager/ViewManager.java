// Stand-in for React Native's ViewManager: makes the native views of one JS component.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
