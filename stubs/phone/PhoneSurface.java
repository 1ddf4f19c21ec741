/*
 * Stands in for the phone's display, which Robolectric lacks. The holder hands the drawing thread a
 * canvas over a bitmap of the view's size and keeps each posted bitmap as the frame shown. The surface
 * is created when the view's activity is shown and destroyed when it is hidden, as a phone does.
 */
package phone;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class PhoneSurface extends ShadowSurfaceView implements Application.ActivityLifecycleCallbacks {
  @RealObject SurfaceView view;
  private volatile boolean created;
  private final Surface surface = new Surface() {
    @Override public boolean isValid() { return created; }
  };
  private Bitmap drawing;
  private Bitmap shown;
  private int frames;

  private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
    @Override public Surface getSurface() { return surface; }
    @Override public Canvas lockCanvas() {
      if (!created) return null;
      int w = Math.max(1, view.getWidth()), h = Math.max(1, view.getHeight());
      if (drawing == null || drawing.getWidth() != w || drawing.getHeight() != h) {
        drawing = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      }
      return new Canvas(drawing);
    }
    // The canvas argument is not checked here. Android throws IllegalArgumentException when it is
    // not the canvas lockCanvas returned.
    @Override public void unlockCanvasAndPost(Canvas canvas) {
      Bitmap frame = drawing.copy(Bitmap.Config.ARGB_8888, false);
      synchronized (PhoneSurface.this) {
        shown = frame;
        frames++;
        PhoneSurface.this.notifyAll();
      }
    }
  };

  public static PhoneSurface of(SurfaceView view) {
    return org.robolectric.shadow.api.Shadow.extract(view);
  }

  /** The last frame posted, or null before the first. */
  public synchronized Bitmap frame() { return shown; }

  /** How many frames have been posted so far. */
  public synchronized int frames() { return frames; }

  /** Waits until count more frames are posted; false when none came within a few seconds. */
  public synchronized boolean awaitFrames(int count) throws InterruptedException {
    long end = System.currentTimeMillis() + 5000;
    for (int goal = frames + count; frames < goal; wait(100)) {
      if (System.currentTimeMillis() > end) return false;
    }
    return true;
  }

  @Override @Implementation protected SurfaceHolder getHolder() { return holder; }

  @Override @Implementation protected void onAttachedToWindow() {
    ((Activity) view.getContext()).getApplication().registerActivityLifecycleCallbacks(this);
    view.post(this::create); // once laid out, as the window is first shown
  }

  @Implementation protected void onDetachedFromWindow() {
    ((Activity) view.getContext()).getApplication().unregisterActivityLifecycleCallbacks(this);
    destroy();
  }

  private void create() {
    if (created) return;
    created = true;
    for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
    for (SurfaceHolder.Callback c : holder.getCallbacks()) {
      c.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
    }
  }

  private void destroy() {
    if (!created) return;
    for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceDestroyed(holder);
    created = false; // once the callbacks are done with it, as on a phone
  }

  @Override public void onActivityResumed(Activity a) { if (a == view.getContext()) view.post(this::create); }
  @Override public void onActivityStopped(Activity a) { if (a == view.getContext()) destroy(); }
  @Override public void onActivityCreated(Activity a, Bundle b) {}
  @Override public void onActivityStarted(Activity a) {}
  @Override public void onActivityPaused(Activity a) {}
  @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
  @Override public void onActivityDestroyed(Activity a) {}
}
