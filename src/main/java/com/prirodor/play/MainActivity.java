/*
 * Hosts the React Native UI for component "WATCHED" inside a gesture-handler root view. D-pad
 * center and a fixed set of media keys are forwarded to KeyEventModule before normal key handling.
 */
package com.prirodor.play;

import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.github.kevinejohn.keyevent.KeyEventModule;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

public class MainActivity extends ReactActivity {

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "WATCHED";
  }

  /**
   * Returns the instance of the {@link ReactActivityDelegate}, which encapsulates the logic for
   * setting up and configuring React Native.
   */
  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegate(this, getMainComponentName()) {
      @Override
      protected ReactRootView createRootView() {
        // Replaces the default ReactRootView with the gesture-handler root view, which the
        // gesture-handler library uses to receive touch events.
        return new RNGestureHandlerEnabledRootView(MainActivity.this);
      }
    };
  }

  @Override
  protected void onCreate(Bundle savedInstanceState){
    // Passes null instead of savedInstanceState, so no saved state is restored when the system
    // recreates the activity.
    super.onCreate(null);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The listed keys go to KeyEventModule first and then still reach the default handling. Other
    // keys go only to the default handler. Both paths return super's result.
    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK:
      case KeyEvent.KEYCODE_MEDIA_TOP_MENU:
      case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
      case KeyEvent.KEYCODE_MEDIA_STOP:
      case KeyEvent.KEYCODE_MEDIA_NEXT:
      case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
      case KeyEvent.KEYCODE_MEDIA_REWIND:
      case KeyEvent.KEYCODE_MEDIA_PLAY:
      case KeyEvent.KEYCODE_MEDIA_PAUSE:
      case KeyEvent.KEYCODE_MEDIA_CLOSE:
      case KeyEvent.KEYCODE_MEDIA_EJECT:
      case KeyEvent.KEYCODE_MEDIA_RECORD:
      case KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD:
      case KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD:
      case KeyEvent.KEYCODE_MEDIA_STEP_FORWARD:
      case KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD:
        KeyEventModule.getInstance()
                .onKeyDownEvent(keyCode, event);
        break;
      default:
        return super.onKeyDown(keyCode, event);
    }
    return super.onKeyDown(keyCode, event);
  }
}
