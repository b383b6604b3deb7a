/*
 * Robolectric tests of the floating button and some host MainActivity calls. The first test
 * follows FloatView in the window manager: a second show click adds nothing, a drag snaps it to
 * the left edge, a tap opens the account screen, a delay changes its picture and hide removes it.
 * The second test drives FloatView1 directly, checking that it follows the finger with no snapping
 * and that only a tap fires its click listener. The third covers the back key, version, restart
 * and finish. drag feeds each gesture as a down, move and up.
 */
package com.pelbera.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.pelritec.sdk.PelriTecGameSDK;
import com.pelritec.sdk.view.activity.PelriTecMainActivity;
import com.pelritec.sdk.weight.FloatView;
import com.pelritec.sdk.weight.FloatView1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatTest {

    @Test
    public void floatButtonDragsSnapsOpensUserCenterDimsAndHides() throws Exception {
        MainActivity activity = Host.launch();
        activity.click(Host.button(activity, "btn_show_float_menu"));
        // Clicking show twice must still leave exactly one FloatView in the window.
        activity.click(Host.button(activity, "btn_show_float_menu"));
        List<View> views = windowViews(activity);
        assertEquals(1, views.size());
        FloatView floatView = (FloatView) views.get(0);

        // Down at (10, 20), up at (210, 420): y becomes 400, the finger's vertical travel 420 -
        // 20, while x snaps to 0 instead of following to 200.
        drag(floatView, 210, 420);
        assertEquals(0, PelriTecGameSDK.windowParams.x);
        assertEquals(400, PelriTecGameSDK.windowParams.y);
        // Down and up at the same point count as a tap, which starts the account screen.
        drag(floatView, 10, 20);
        assertEquals(PelriTecMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Sleeping past five seconds lets the delayed change come due, and pumping runs it on the
        // main looper.
        Thread.sleep(5500);
        Host.pump();
        assertEquals(R.drawable.cx_user_center_hide, shadowOf(floatView.getDrawable()).getCreatedFromResId());

        // Hiding removes the FloatView from the window manager.
        activity.click(Host.button(activity, "btn_hide_float_menu"));
        assertEquals(0, windowViews(activity).size());
    }

    @Test
    public void plainFloatButtonFollowsFingerAndTaps() {
        MainActivity activity = Host.launch();
        // Fresh params starting at 0, so the moves below land in a known object.
        PelriTecGameSDK.windowParams = new WindowManager.LayoutParams();
        FloatView1 floatView = new FloatView1(activity);
        boolean[] tapped = new boolean[1];
        floatView.setOnClickListener(v -> tapped[0] = true);
        activity.getWindowManager().addView(floatView, PelriTecGameSDK.windowParams);
        // x becomes 200 = 210 - 10, the plain finger travel, and a drag does not count as a click.
        drag(floatView, 210, 420);
        assertEquals(200, PelriTecGameSDK.windowParams.x);
        assertFalse(tapped[0]);
        // The same-point gesture fires the click listener.
        drag(floatView, 10, 20);
        assertTrue(tapped[0]);
    }

    @Test
    public void backKeyFinishRestartAndVersion() {
        MainActivity activity = Host.launch();
        // The back key returns false and sends the game an empty OnBack message.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("", Host.message("OnBack"));
        assertEquals("2.1.9", activity.GetVersion());

        // Restart starts MainActivity again with FLAG_ACTIVITY_CLEAR_TOP set.
        activity.RestartApplication();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The data report click leaves the activity running; only the finish click finishes it.
        activity.click(Host.button(activity, "btn_data_report"));
        assertFalse(activity.isFinishing());
        activity.click(Host.button(activity, "btn_finish"));
        assertTrue(activity.isFinishing());
    }

    /** Down at (10, 20), up at (x, y): a drag, or a tap when they are the same point. */
    private static void drag(View view, float x, float y) {
        // All events use time 0 and meta state 0; move and up share the end point, so a tap has
        // zero movement.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static List<View> windowViews(MainActivity activity) {
        // Copied so removeIf leaves the shadow's list untouched; only FloatView instances remain,
        // dropping the activity's own window views.
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews());
        views.removeIf(view -> !(view instanceof FloatView));
        return views;
    }
}
