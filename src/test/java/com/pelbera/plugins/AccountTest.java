package com.pelbera.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.pelritec.sdk.view.activity.PelriTecMainActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void deviceIdIsLowercaseAndStable() {
        MainActivity activity = Host.launch();
        String id = activity.InitDeviceId();
        // Lowercasing changes nothing only when the id holds no capitals; the second call must
        // give back the same string.
        assertEquals(id.toLowerCase(), id);
        assertEquals(id, activity.InitDeviceId());
    }

    @Test
    public void initAnswersChannelOrEmptyWhenRefused() throws Exception {
        // With this product id the server accepts the init, and InitComplete carries the channel
        // "google".
        Host.startServer("YOUR_PRODUCT_ID", "2.1.9");
        MainActivity activity = Host.launch();
        activity.InitSdk();
        Host.await(() -> Host.message("InitComplete") != null);
        assertEquals("google", Host.message("InitComplete"));

        // A server with another product id refuses, and InitComplete then carries an empty string.
        Host.startServer("ANOTHER_PRODUCT", "2.1.9");
        // Cleared so the await below cannot see the first run's answer.
        UnityPlayer.messages.clear();
        activity.InitSdk();
        Host.await(() -> Host.message("InitComplete") != null);
        assertEquals("", Host.message("InitComplete"));
    }

    @Test
    public void loginThenLogoutThenLogoutFails() throws Exception {
        MainActivity activity = startLoggedIn();
        // A successful login message is JSON with a non-empty token.
        assertTrue(new JSONObject(Host.message("OnLoginBack")).getString("token").length() > 0);
        activity.Logout();
        assertEquals("", Host.message("LogoutBack"));
        // Cleared so the null below shows the second Logout sent no LogoutBack at all.
        UnityPlayer.messages.clear();
        activity.Logout();
        assertNull(Host.message("LogoutBack"));
    }

    @Test
    public void bindRefusesTakenAccountAndChangeAccountLogsIntoBoundOne() throws Exception {
        MainActivity activity = startLoggedIn();
        // Kept to compare with the uid that the final login reports.
        String firstUid = new JSONObject(Host.message("OnLoginBack")).getString("uid");
        // Opens the account screen with role 1001 / Hero; submit then fills and sends it.
        activity.BindAccount("1001", "Hero");
        submit("hero@mail", "secret");
        // The server's success message becomes the latest toast.
        Host.await(() -> "ok".equals(ShadowToast.getTextOfLatestToast()));

        // A second device: a new guest, whose bind of the same account is refused.
        activity.getSharedPreferences("pelritec_device", 0).edit().clear().commit();
        UnityPlayer.messages.clear();
        activity.Login();
        Host.await(() -> Host.message("OnLoginBack") != null);
        activity.BindAccount("1002", "Other");
        submit("hero@mail", "secret");
        // The second guest's bind of the same account answers with the refusal as a toast.
        Host.await(() -> "account already bound".equals(ShadowToast.getTextOfLatestToast()));

        UnityPlayer.messages.clear();
        // The fake view only carries the id, which is enough for click to pick change-account.
        activity.click(Host.button(activity, "btn_change_account"));
        submit("hero@mail", "secret");
        Host.await(() -> Host.message("OnLoginBack") != null);
        // Changing account first logs the guest out, then the login reports the first guest's uid,
        // the one bound to hero@mail.
        assertEquals("", Host.message("LogoutBack"));
        assertEquals(firstUid, new JSONObject(Host.message("OnLoginBack")).getString("uid"));
    }

    /**
     * Starts a fresh server and activity, inits and logs in as a guest, returning once OnLoginBack
     * arrives.
     */
    static MainActivity startLoggedIn() throws Exception {
        Host.startServer("YOUR_PRODUCT_ID", "2.1.9");
        MainActivity activity = Host.launch();
        activity.InitSdk();
        activity.Login();
        Host.await(() -> Host.message("OnLoginBack") != null);
        return activity;
    }

    private static void submit(String account, String password) throws Exception {
        // Pumping launches the account screen the last call started, so top can find it.
        Host.pump();
        PelriTecMainActivity screen = Host.top(PelriTecMainActivity.class);
        ((EditText) screen.findViewById(R.id.cx_main_account)).setText(account);
        ((EditText) screen.findViewById(R.id.cx_main_password)).setText(password);
        // The click runs the screen's submit with the typed values.
        screen.findViewById(R.id.cx_main_submit).performClick();
    }
}
