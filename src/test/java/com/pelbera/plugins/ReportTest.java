package com.pelbera.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.adjust.sdk.Adjust;
import com.pelritec.game.SGGameProxy;
import com.pelritec.game.model.SGResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Test
    public void reportsReachServerWithMainActivityKeysAndNeedRoleId() throws Exception {
        MainActivity activity = AccountTest.startLoggedIn();
        // Each report has its own thread, so wait for one before sending the next to keep their order.
        activity.InitRole("1001", "Hero", "3", "S1", "Server1", "1700000000");
        // Host.await polls until the server has stored this report; the reads by index further
        // down depend on these waits.
        Host.await(() -> Host.server.reports.size() == 1);
        activity.CreateRole("1001", "Hero", "S1", "Server1", "1700000000");
        Host.await(() -> Host.server.reports.size() == 2);
        activity.UpgradeRole("1001", "Hero", "S1", "Server1", "1700000000", "4");
        Host.await(() -> Host.server.reports.size() == 3);
        activity.ReportOptData("1001", "Hero", "4", "openShop");
        Host.await(() -> Host.server.reports.size() == 4);
        // The server keeps each accepted report's posted form, so each check reads back one field
        // that the activity sent.
        assertEquals("Server1", Host.server.reports.get(0).get("zoneName"));
        assertEquals("S1", Host.server.reports.get(1).get("serverId"));
        assertEquals("4", Host.server.reports.get(2).get("roleLevel"));
        assertEquals("openShop", Host.server.reports.get(3).get("action"));

        // With one argument null, the SDK's callback must report failure; the one-element array
        // lets the lambda hand its result out to the await.
        SGResult[] result = new SGResult[1];
        SGGameProxy.instance().reportOptData(activity, "Hero", null, "4", "openShop", "", "", r -> result[0] = r);
        Host.await(() -> result[0] != null);
        assertFalse(result[0].isOK());
    }

    @Test
    public void versionCheckOpensUrlOnlyForNewerVersion() throws Exception {
        MainActivity activity = AccountTest.startLoggedIn();
        activity.click(Host.button(activity, "btn_update"));
        // The first click should start nothing, so there is no event to await; the test sleeps and
        // runs Host.pump once before checking.
        Thread.sleep(500);
        Host.pump();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Restarting the server with a newer latest version makes the same click open the store
        // page.
        Host.startServer("YOUR_PRODUCT_ID", "2.2.0");
        activity.click(Host.button(activity, "btn_update"));
        Host.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.pelbera.plugins", intent.getDataString());
    }

    @Test
    public void adjustEventTracksKnownTypesOnly() throws Exception {
        MainActivity activity = AccountTest.startLoggedIn();
        // trackedEvents is static and outlives each test, so it is cleared to make the indexes
        // below start at zero.
        Adjust.trackedEvents.clear();
        // Type 99 matches no known type, so nothing is tracked. Type 1 tracks level_up with the
        // role name as a callback parameter, and it is checked at once with no wait.
        activity.ReportAdjustOptData(99, "1001", "Hero");
        assertEquals(0, Adjust.trackedEvents.size());
        activity.ReportAdjustOptData(1, "1001", "Hero");
        assertEquals("level_up", Adjust.trackedEvents.get(0).eventToken);
        assertEquals("Hero", Adjust.trackedEvents.get(0).callbackParameters.get("roleName"));
    }
}
