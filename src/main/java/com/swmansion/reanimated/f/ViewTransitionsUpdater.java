package com.swmansion.reanimated.f;

import a.q.z;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.g;
import com.facebook.react.uimanager.m;
import com.facebook.react.uimanager.n0;

public class ViewTransitionsUpdater {
  private final UIManagerModule uiManager;

  public ViewTransitionsUpdater(UIManagerModule uiManager) {
    this.uiManager = uiManager;
  }

  /**
   * Queued with prependUIBlock so the transitions are registered before the UI blocks already
   * pending, and therefore before the layout changes they are meant to animate.
   */
  public void animateNextTransition(final int tag, final ReadableMap params) {
    this.uiManager.prependUIBlock(
        new n0() {
          @Override
          public void a(m viewResolver) {
            try {
              View view = viewResolver.b(tag);
              if (view instanceof ViewGroup) {
                ReadableArray transitions = params.getArray("transitions");
                int transitionsCount = transitions.size();
                for (int i = 0; i < transitionsCount; i++) {
                  // One call per entry in "transitions". A missing "transitions" key is not caught
                  // here, because only g is swallowed.
                  z.a((ViewGroup) view, d_2.a(transitions.getMap(i)));
                }
              }
            } catch (g e) {
            }
          }
        });
  }
}
