package com.pelbera.plugins;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/**
 * The game's part, outside the test run: starts the SDK server stand-in, launches MainActivity and
 * calls its public methods by name, as a Unity script does, from -Dcalls="Name arg ...; ...".
 * "click NAME" clicks a view whose id is the resource id NAME.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameRun {

    @Test
    public void run() throws Exception {
        Host.startServer(System.getProperty("productId", "YOUR_PRODUCT_ID"), System.getProperty("latestVersion", "2.1.9"));
        MainActivity activity = Host.launch();
        for (String call : System.getProperty("calls", "InitSdk; Login; GetVersion").split(";")) {
            String[] words = call.trim().split("\\s+");
            Object returned = null;
            if (words[0].equals("click")) {
                activity.click(Host.button(activity, words[1]));
            } else {
                Method method = find(words[0], words.length - 1);
                Object[] args = new Object[words.length - 1];
                for (int i = 0; i < args.length; i++) {
                    args[i] = method.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(words[i + 1]) : words[i + 1];
                }
                returned = method.invoke(activity, args);
            }
            // Waits until the SDK's asynchronous work has gone quiet for 2 s.
            int count = -1;
            long quietSince = System.currentTimeMillis();
            while (System.currentTimeMillis() - quietSince < 2000) {
                Host.pump();
                Thread.sleep(50);
                if (UnityPlayer.messages.size() != count) {
                    count = UnityPlayer.messages.size();
                    quietSince = System.currentTimeMillis();
                }
            }
            System.out.println(">> " + call.trim() + " returned " + returned);
        }
        System.out.println(">> the game received:");
        for (String[] message : UnityPlayer.messages) {
            System.out.println(">> " + String.join(" ", message));
        }
    }

    private static Method find(String name, int arity) {
        for (Method method : MainActivity.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == arity) {
                return method;
            }
        }
        throw new IllegalArgumentException("no public method " + name + " with " + arity + " arguments");
    }
}
