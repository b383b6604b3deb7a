package com.pelbera.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/**
 * Plays the Android host's part under Robolectric: launches each SDK screen the app starts, hands
 * results back to the screen that asked, and runs the SDK server stand-in on its setting's port.
 */
public class Host {

    public static SdkServer server;

    private static final List<Activity> stack = new ArrayList<>();

    /** Screens started for a result, each with the activity that asked and its intent. */
    private static final Map<Activity, Object[]> forResult = new HashMap<>();

    public static SdkServer startServer(String productId, String latestVersion) throws Exception {
        if (server != null) {
            server.stop();
        }
        String url = RuntimeEnvironment.getApplication().getString(R.string.pelritec_server_url);
        server = new SdkServer(Uri.parse(url).getPort(), productId, latestVersion, "market://details?id=com.pelbera.plugins");
        return server;
    }

    public static MainActivity launch() {
        stack.clear();
        forResult.clear();
        UnityPlayer.messages.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        stack.add(activity);
        return activity;
    }

    public static void pump() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(stack.get(0)).getNextStartedActivityForResult()) != null) {
            ComponentName component = started.intent.getComponent();
            if (component == null || !component.getClassName().startsWith("com.pelritec")) {
                continue;
            }
            Activity requester = stack.get(stack.size() - 1);
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, started.intent).setup().get();
            stack.add(activity);
            if (started.requestCode >= 0) {
                forResult.put(activity, new Object[]{requester, started.intent});
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Activity activity : new ArrayList<>(forResult.keySet())) {
            if (activity.isFinishing()) {
                Object[] request = forResult.remove(activity);
                shadowOf((Activity) request[0]).receiveResult((android.content.Intent) request[1],
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
        }
    }

    /** Pumps until done holds; fails after 30 s. */
    public static void await(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            pump();
            Thread.sleep(20);
        }
    }

    /** The newest live screen of the given type. */
    public static <T extends Activity> T top(Class<T> type) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (type.isInstance(stack.get(i)) && !stack.get(i).isFinishing()) {
                return type.cast(stack.get(i));
            }
        }
        return null;
    }

    /** The text of the newest message sent to the game under method, or null. */
    public static String message(String method) {
        for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
            if (UnityPlayer.messages.get(i)[1].equals(method)) {
                return UnityPlayer.messages.get(i)[2];
            }
        }
        return null;
    }

    /** A view with the resource id name, as a button with that id would be. */
    public static View button(Activity activity, String name) {
        View view = new View(activity);
        view.setId(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
        return view;
    }
}
