// Stand-in for React Native's UIManagerModule.
package com.facebook.react.uimanager;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class UIManagerModule {
  private final NativeViewHierarchyManager mNativeViewHierarchyManager = new NativeViewHierarchyManager();
  private final List<UIBlock> mUIBlocks = new ArrayList<>();
  private int mNextRootViewTag = 1;

  public int addRootView(View rootView) {
    int tag = mNextRootViewTag;
    mNextRootViewTag += 10;
    mNativeViewHierarchyManager.addRootView(tag, rootView);
    return tag;
  }

  public void prependUIBlock(UIBlock block) {
    mUIBlocks.add(0, block);
  }

  /**
   * Runs blocks synchronously here; React Native executes them later on the UI thread.
   */
  public void onBatchComplete() {
    for (UIBlock block : mUIBlocks) {
      block.execute(mNativeViewHierarchyManager);
    }
    mUIBlocks.clear();
  }
}
