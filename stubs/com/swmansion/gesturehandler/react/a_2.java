// Stand-in for the gesture handler's root view.
package com.swmansion.gesturehandler.react;

import android.content.Context;

import com.facebook.react.x;

public class a_2 extends x {
  public a_2(Context context) {
    super(context);
  }
}
