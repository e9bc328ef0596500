/*
 * Puts a full-screen system overlay window over the screen and places a floating view inside it,
 * with the drag gestures and visibility driven through a MobileNotiFloatGestureView. The
 * constructor keeps the activity in a static field, builds the gesture view, reads the density and
 * the status bar height, adds the overlay, wires the listener and then hides everything. After the
 * overlay's first layout, its size becomes the movable bounds of the gesture view and its top
 * offset on screen is recorded. onMove clamps each reported position into those bounds and applies
 * it to layoutFloat. dismiss removes the window and clears rootView.
 */
package com.belrito.zsdk.gui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.belrito.zsdk.R;
import com.belrito.zsdk.utils.DeviceUtils;

public class MobileNotiOverlayView {
  private static final String TAG = "MobileNotiOverlayView";
  @SuppressLint("StaticFieldLeak")
  private static Activity activity = null;
  private float density;
  private View rootView;
  private View layoutFloat;
  private MobileNotiFloatGestureView floatArea;
  private int relativePositionOnScreen;
  private int statusBarHeight;
  private String imageUrl = "";

  private int boundWidth;
  private int boundHeight;
  private boolean isOutsideBottomArea;



  /**
   * The order of these calls matters. initView looks up layoutFloat inside rootView, so attachView
   * must run first. hide runs last so the overlay starts invisible. If attachView fails, rootView
   * stays null and the later calls fail inside their own catch blocks.
   */
  public MobileNotiOverlayView(Activity act, String url, String direction) {
    activity = act;
    imageUrl = url;
    floatArea = new MobileNotiFloatGestureView(activity, imageUrl, direction);
    density = DeviceUtils.getDensity(act);
    statusBarHeight = DeviceUtils.getStatusBarHeightInPixels(activity);
    attachView();
    initView();
    hide();
  }

  private void attachView() {
    try {
      rootView = LayoutInflater.from(activity).inflate(R.layout.noti_float_overlay_view, null);
      WindowManager wm = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

      // Overlay window type depends on the platform version
      WindowManager.LayoutParams params;
      // TYPE_PHONE is not accepted for app overlays from Android O on, so newer devices use
      // TYPE_APPLICATION_OVERLAY instead.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        params = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSPARENT);
      } else {
        params = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSPARENT);
      }
      params.gravity = Gravity.TOP | Gravity.LEFT;
      // This assignment replaces the constructor's flags. FLAG_NOT_TOUCHABLE makes the overlay
      // window pass every touch through to the windows beneath it.
      params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
          | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
          | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
          | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
      wm.addView(rootView, params);
      // The overlay's width and height read as 0 until it is laid out, so the bounds are captured
      // in the first layout pass. The listener then removes itself so this runs once.
      rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        @SuppressLint("NewApi")
        public void onGlobalLayout() {
          if (rootView != null) {
            boundWidth = rootView.getWidth();
            boundHeight = rootView.getHeight();
            floatArea.setMovableWidth(boundWidth);
            floatArea.setMovableHeight(boundHeight);
            Log.e(TAG,"boundWidth:"+boundWidth+ "||" +
                "boundHeight"+boundHeight+ "||");

            int[] location = new int[2];
            rootView.getLocationOnScreen(location);
            // location[1] is the overlay's top edge in screen coordinates. onMove subtracts it so
            // the floating view cannot be pushed below the visible area.
            relativePositionOnScreen = location[1];

            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          }
        }
      });

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void initView() {
    try {
      layoutFloat = rootView.findViewById(R.id.layout_float_noti);
      floatArea.setEventListener(mButtonEventListener);
      floatArea.moveTo(0, 0);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private MobileNotiFloatGestureView.EventListener mButtonEventListener = new MobileNotiFloatGestureView.EventListener() {
    @Override
    public void onTouchDown(MotionEvent motionEvent) {
      // This flag is raised on every touch down and is never cleared in this class.
      isOutsideBottomArea = true;
    }

    @Override
    public void onClick(MotionEvent motionEvent) {
    }

    @Override
    public void onTouchMove(MotionEvent motionEvent) {

    }

    @Override
    public void onTouchUp(MotionEvent motionEvent) {

      try {
        // On release, snapping the view to an edge is left to floatArea.
        floatArea.moveToEdge(true);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onMove(int x, int y) {
      try {
        // Keep the floating view inside the overlay bounds
        float newX = Math.max(0, Math.min(boundWidth - floatArea.getSizeInPixels(), x));
        float newY = Math.max(0, Math.min(boundHeight - relativePositionOnScreen - floatArea.getSizeInPixels(), y));
        layoutFloat.setX(newX);
        layoutFloat.setY(newY);

      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  private boolean isInBottomArea(float x, float y) {
    try {
      // The bottom band is the last 100 dp of the overlay. With density 3 and boundHeight 2340,
      // any y of 2040 or more counts.
      return (y >= (int) (boundHeight - (100 * density))) || isInDismissArea(x, y);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  private boolean isInDismissArea(float x, float y) {
    try {
      // The dismiss target is centred horizontally, 50 dp above the bottom. With density 3 and
      // width 1080, the radius is min(210, 216) = 210. Any point below the centre and within that
      // radius horizontally also counts as a hit.
      int dismissX = (boundWidth / 2);
      int dismissY = (int) (boundHeight - (50 * density));
      double distance = Math.sqrt(Math.pow((x - dismissX), 2) + Math.pow((y - dismissY), 2));
      double radius = Math.min(70 * density, boundWidth / 5);
      return distance <= radius || (y >= dismissY && x >= (dismissX - radius) && x <= (dismissX + radius));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  public void show() {
    try {
      layoutFloat.setVisibility(View.VISIBLE);
      floatArea.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void hide() {
    try {
      layoutFloat.setVisibility(View.GONE);
      floatArea.hide();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public boolean isShowing() {

    try {
      // This reports only the visibility of layoutFloat, not the state of floatArea.
      return layoutFloat.getVisibility() == View.VISIBLE;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  public void dismiss() {
    try {
      rootView.setVisibility(View.GONE);
      WindowManager wm = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
      wm.removeView(rootView);
      if (floatArea != null) {
        floatArea.dismiss();
      }
      // Clearing rootView makes the layout callback's null check skip any late layout pass.
      rootView = null;

    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
