// Stand-in for the transition library's TransitionManager.
package a.q;

import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.ViewGroup;

public class z {
  public static void a(ViewGroup sceneRoot, Transition transition) {
    TransitionManager.beginDelayedTransition(sceneRoot, transition);
  }
}
