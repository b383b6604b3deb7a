/*
 * Floating button in its own window that the user drags around the screen, which reacts to taps
 * and dims itself when idle. Touch events move the shared PelriTecGameSDK.windowParams layout and
 * push it through WindowManager.updateViewLayout. On release the window is moved to x 0 at the
 * finger's height. A one-shot timer, started at construction and after each release, posts to a
 * main-thread handler that swaps in the hide drawable unless a finger is down, and pressing swaps
 * the normal drawable back in.
 */
package com.pelritec.sdk.weight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;

import com.pelritec.sdk.PelriTecGameSDK;
import com.pelritec.sdk.utils.PelriTecResourceUtil;
import com.pelritec.sdk.utils.PelriTecThreadUtils;

public class FloatView extends AppCompatImageView {

    /**
     * 中间悬浮按钮的点击事件
     */
    private OnClickListener mClickListener;
    /**
     * 创建浮动窗口设置布局参数的对象
     */
    private WindowManager windowManager;
    /**
     * Same object as PelriTecGameSDK.windowParams, not a copy, so every position written here also
     * changes that shared layout.
     */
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
    /**
     * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; the handler reads it so the
     * button is not dimmed while it is held.
     */
    private boolean isTouch;
    /**
     * True while a timer run is pending, so repeated startTimer calls never queue a second one;
     * the run itself clears it before posting.
     */
    private boolean isSchedule;

    public FloatView(Context context) {
        super(context);
        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManagerParams = PelriTecGameSDK.windowParams;
        // Starts the first idle countdown so the button dims even if it is never touched.
        startTimer();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect frame = new Rect();
        getWindowVisibleDisplayFrame(frame);
        // Top of the visible frame, taken as the status bar height so y is measured in the same
        // space as the window layout.
        int statusBarHeight = frame.top;
        x = event.getRawX();
        y = event.getRawY() - statusBarHeight;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouch = true;
                setImageResource(PelriTecResourceUtil.getDrawable(getContext(), "cx_user_center_nomal"));
                // Offset of the finger inside the view, kept so the view's corner is placed at the
                // finger minus this offset and the view does not jump under the finger.
                mTouchX = event.getX();
                mTouchY = event.getY();
                mStartX = x;
                mStartY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                isTouch = false;
                int distanceX = (int) Math.abs(x - mStartX);
                int distanceY = (int) Math.abs(y - mStartY);
                // Pins the window to x 0 wherever the drag ended; y keeps the finger height minus
                // the touch offset.
                windowManagerParams.x = 0;
                windowManagerParams.y = (int) (y - mTouchY);
                windowManager.updateViewLayout(this, windowManagerParams);
                // Restarts the idle countdown; if an earlier run is still pending this does
                // nothing, and that earlier run dims the button.
                startTimer();
                // A press counts as a tap only if the finger moved under 5 pixels on both axes.
                // For example, down at y 440 and up at y 443 with the same x gives 0 and 3, a tap;
                // up at y 640 gives 200, a drag.
                if (distanceX < 5 && distanceY < 5 && mClickListener != null) {
                    mClickListener.onClick(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // The system took the gesture: let go and restart the idle countdown.
                isTouch = false;
                startTimer();
                break;
            default:
                break;
        }

        // Consumes every event so the view keeps receiving the gesture through ACTION_UP.
        return true;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Stores the listener instead of passing it to the base class, so clicks fire only from
        // the tap test in onTouchEvent.
        mClickListener = l;
    }

    private void updateViewPosition() {
        // Example: raw (400, 700), status bar 60 and touch offset (20, 30) give x 400 - 20 = 380
        // and y 640 - 30 = 610.
        windowManagerParams.x = (int) (x - mTouchX);
        windowManagerParams.y = (int) (y - mTouchY);
        windowManager.updateViewLayout(this, windowManagerParams);
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Skipped while held; the pending flag is already clear, so the next release starts a
            // fresh countdown.
            if (!isTouch) {
                setImageResource(PelriTecResourceUtil.getDrawable(getContext(), "cx_user_center_hide"));
            }
        }
    };

    private void startTimer() {
        if (!isSchedule) {
            isSchedule = true;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    isSchedule = false;
                    handler.sendEmptyMessage(0);
                }
            };
            // The run only posts a message, so the drawable change always happens on the main
            // looper whatever thread the runnable runs on.
            PelriTecThreadUtils.INSTANCE.scheduledExecutorService(5, runnable);
        }
    }

}
