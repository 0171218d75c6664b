/*
 * Starts view transitions for React Native views. animateNextTransition queues a UI block that
 * resolves the view tag, inflates each entry of the "transitions" array through TransitionUtils,
 * and begins a delayed transition on that view group. Prepending puts the block ahead of the UI
 * operations already queued, so the transition begins before the pending view changes are applied.
 */
package com.swmansion.reanimated.transitions;

import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;

public class ViewTransitionsUpdater {
  private final UIManagerModule uiManager;

  public ViewTransitionsUpdater(UIManagerModule uiManager) {
    this.uiManager = uiManager;
  }

  public void animateNextTransition(final int tag, final ReadableMap params) {
    this.uiManager.prependUIBlock(
        new UIBlock() {
          @Override
          public void execute(NativeViewHierarchyManager viewResolver) {
            try {
              // An unknown or removed tag throws IllegalViewOperationException, which the empty
              // catch below swallows, so the call has no effect.
              View view = viewResolver.resolveView(tag);
              // Views that are not ViewGroups are skipped, because beginDelayedTransition needs a
              // view group as its scene root.
              if (view instanceof ViewGroup) {
                ReadableArray transitions = params.getArray("transitions");
                int transitionsCount = transitions.size();
                for (int i = 0; i < transitionsCount; i++) {
                  // One call per entry in "transitions". A missing "transitions" key is not caught
                  // here, because only IllegalViewOperationException is swallowed.
                  TransitionManager.beginDelayedTransition((ViewGroup) view,
                      TransitionUtils.inflate(transitions.getMap(i)));
                }
              }
            } catch (IllegalViewOperationException e) {
            }
          }
        });
  }
}
