/*
 * Turns a JS transition config map into an Android Transition, recursing into groups. "group"
 * becomes a TransitionSet of its inflated children, "in" and "out" become fades, and "change"
 * becomes ChangeBounds. The optional timing keys then apply to whichever transition was built.
 */
package com.swmansion.reanimated.transitions;

import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionSet;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

/** Builds one transition from its JS config. */
public class TransitionUtils {
  public static Transition inflate(ReadableMap config) {
    Transition transition;
    switch (config.getString("type")) {
      case "group":
        TransitionSet set = new TransitionSet();
        // Ordering is sequential only when "sequence" is present and true; if it is absent or
        // false, all children run together.
        set.setOrdering(config.hasKey("sequence") && config.getBoolean("sequence")
            ? TransitionSet.ORDERING_SEQUENTIAL : TransitionSet.ORDERING_TOGETHER);
        ReadableArray transitions = config.getArray("transitions");
        for (int i = 0; i < transitions.size(); i++) {
          // Children keep their config order, which matters under sequential ordering.
          set.addTransition(inflate(transitions.getMap(i)));
        }
        transition = set;
        break;
      case "in":
        transition = new Fade(Fade.IN);
        break;
      case "out":
        transition = new Fade(Fade.OUT);
        break;
      case "change":
        transition = new ChangeBounds();
        break;
      default:
        // An unknown type returns null before any timing is applied.
        return null;
    }
    if (config.hasKey("durationMs")) {
      // Millisecond values are read as ints and widened to the long these setters take, so 200.0
      // from JS becomes 200L.
      transition.setDuration(config.getInt("durationMs"));
    }
    if (config.hasKey("delayMs")) {
      transition.setStartDelay(config.getInt("delayMs"));
    }
    return transition;
  }
}
