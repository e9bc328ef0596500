package com.belrito.zsdk.gui;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;

/**
 * Stand-in for the publisher's SDK: the float button that is dragged over the game. It keeps its
 * place within the movable area and reports each move through onMove.
 */
public class MobileNotiFloatGestureView {
    private static final String TAG = "MobileNotiFloatGesture";

    public interface EventListener {
        void onTouchDown(MotionEvent motionEvent);

        void onClick(MotionEvent motionEvent);

        void onTouchMove(MotionEvent motionEvent);

        void onTouchUp(MotionEvent motionEvent);

        void onMove(int x, int y);
    }

    private final int mSize;
    private int mMovableWidth;
    private int mMovableHeight;
    private int mX;
    private int mY;
    private EventListener mListener;

    public MobileNotiFloatGestureView(Activity activity, String imageUrl, String direction) {
        mSize = (int) (50 * activity.getResources().getDisplayMetrics().density);
        Log.i(TAG, "image " + imageUrl + ", direction " + direction);
    }

    public void setMovableWidth(int width) {
        mMovableWidth = width;
    }

    public void setMovableHeight(int height) {
        mMovableHeight = height;
    }

    public void setEventListener(EventListener listener) {
        mListener = listener;
    }

    public int getSizeInPixels() {
        return mSize;
    }

    public void moveTo(int x, int y) {
        mX = x;
        mY = y;
        if (mListener != null) {
            mListener.onMove(x, y);
        }
    }

    /** Goes to the nearer side of the movable area. */
    public void moveToEdge(boolean animate) {
        moveTo(mX + mSize / 2 < mMovableWidth / 2 ? 0 : mMovableWidth - mSize, mY);
    }

    public void show() {
        Log.i(TAG, "show");
    }

    public void hide() {
        Log.i(TAG, "hide");
    }

    public void dismiss() {
        Log.i(TAG, "dismiss");
    }
}
