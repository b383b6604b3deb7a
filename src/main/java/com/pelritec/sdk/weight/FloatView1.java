/*
 * Draggable floating button in its own window that follows the finger through the shared
 * PelriTecGameSDK.windowParams and WindowManager.updateViewLayout, and reports a press that barely
 * moves to the stored click listener. It has no idle dimming and no edge snapping, so release
 * leaves the window where the finger let go.
 */
package com.pelritec.sdk.weight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;

import com.pelritec.sdk.PelriTecGameSDK;

public class FloatView1 extends AppCompatImageView {

    /**
     * 中间悬浮按钮的点击事件
     */
    private OnClickListener mClickListener;
    /**
     * 创建浮动窗口设置布局参数的对象
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowManagerParams;
    /**
     * 手指按下屏幕时在控件内的坐标偏移值
     */
    private float mTouchX;
    private float mTouchY;
    /**
     * 手指按下去的时候X坐标
     */
    private float mStartX;
    private float mStartY;
    /**
     * 手指当前在屏幕上的坐标（Y已减去状态栏高度）
     */
    private float x;
    private float y;

    public FloatView1(Context context) {
        super(context);
        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManagerParams = PelriTecGameSDK.windowParams;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect frame = new Rect();
        getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        // Logs the status bar height on every touch event, not just on press.
        System.out.println("statusBarHeight:" + statusBarHeight);
        x = event.getRawX();
        y = event.getRawY() - statusBarHeight;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchX = event.getX();
                mTouchY = event.getY();
                mStartX = x;
                mStartY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                // Applies the final finger position before the tap test, so a release after a fast
                // move still places the window under the finger.
                updateViewPosition();
                // Clears the offsets until the next ACTION_DOWN sets them; the tap test below uses
                // only x, y and the start point, so it is unaffected.
                mTouchX = mTouchY = 0;
                // The threshold is under 10 pixels on each axis, so a 9 by 9 shift still counts as
                // a tap while a 10 pixel shift on either axis does not.
                if (Math.abs(x - mStartX) < 10 && Math.abs(y - mStartY) < 10) {   // 判断是否为点击事件
                    if (mClickListener != null) {
                        mClickListener.onClick(this);
                    }
                }
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Kept here rather than in the base class, so View's own click handling never fires it.
        mClickListener = l;
    }

    private void updateViewPosition() {
        windowManagerParams.x = (int) (x - mTouchX);
        windowManagerParams.y = (int) (y - mTouchY);
        windowManager.updateViewLayout(this, windowManagerParams);
    }
}
