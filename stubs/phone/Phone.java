/*
 * Stands in for the phone's launcher and activity manager, which Robolectric lacks: it opens the app's
 * launcher activity from the manifest, presses keys and taps views, and moves between the activities
 * as Android does when the one shown starts another, finishes, or sends its task to the back.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import java.util.ArrayDeque;
import java.util.Deque;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class Phone {
  private final Deque<ActivityController<? extends Activity>> task = new ArrayDeque<>();
  private boolean home;

  /** Opens the app as the launcher does. */
  public Phone launch() throws ClassNotFoundException {
    Context app = RuntimeEnvironment.getApplication();
    open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    return this;
  }

  private void open(Intent intent) throws ClassNotFoundException {
    Class<?> type = Class.forName(intent.getComponent().getClassName());
    task.push(Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup());
  }

  /** The activity shown, or null once the task is in the back. */
  public Activity shown() { return home ? null : task.peek().get(); }

  /** The activity the app was launched with. */
  public Activity first() { return task.peekLast().get(); }

  /** Taps the view with this id name on the screen shown. */
  public void tap(String id) throws ClassNotFoundException {
    Activity a = task.peek().get();
    a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName())).performClick();
    settle();
  }

  /** Presses and releases the Back key. */
  public void back() throws ClassNotFoundException {
    task.peek().get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    task.peek().get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    settle();
  }

  /**
   * Follows one move per action. An activity that both starts another and finishes stays on the
   * task here, but Android would remove it.
   */
  private void settle() throws ClassNotFoundException {
    shadowOf(Looper.getMainLooper()).idle();
    ActivityController<? extends Activity> shown = task.peek();
    Intent next = shadowOf(shown.get()).getNextStartedActivity();
    if (next != null) {
      shown.pause();
      open(next);
      shown.stop();
    } else if (shown.get().isFinishing() && task.size() > 1) {
      shown.pause();
      task.pop();
      task.peek().restart().resume();
      shown.stop().destroy();
    } else if (shadowOf(shown.get()).isTaskMovedToBack() && !home) {
      shown.pause().stop();
      home = true;
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** A dialog of the system comes over the screen shown: it pauses and stays visible behind. */
  public void cover() {
    task.peek().pause();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The dialog goes: the screen shown resumes. */
  public void uncover() {
    task.peek().resume();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Leaves the app: pauses the activity shown. */
  public void close() {
    // Only pauses, whereas Android also stops an activity the user leaves.
    if (!home) task.peek().pause();
  }
}
