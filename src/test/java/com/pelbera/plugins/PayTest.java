package com.pelbera.plugins;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;

import com.android.billingclient.api.PlayStore;
import com.pelritec.sdk.model.PelriTecConfig;
import com.pelritec.sdk.model.PelriTecGoogleBean;
import com.pelritec.sdk.model.PelriTecPayInfo;
import com.pelritec.sdk.utils.PelriTecDaoManager;
import com.pelritec.sdk.view.activity.PelriTecGooglePayActivity;
import com.pelritec.sdk.view.activity.PelriTecPayActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Test
    public void paidPurchasesSettleThroughBothPathsAndBindDialogShowsOncePerDay() throws Exception {
        MainActivity activity = AccountTest.startLoggedIn();
        // The store now pays every purchase.
        PlayStore.reset(true);
        activity.PayFixed("Gem", "gem_100", 499, 0, "A1");
        // The first payment shows the bind dialog, and cancelling it lets the payment go on.
        Host.await(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_pay_bind_cancel).performClick();
        // Waits for both the game's answer and the emptied store, so the local record is gone as
        // well.
        Host.await(() -> Host.message("OnPayBack") != null && records().isEmpty());
        assertEquals("0", Host.message("OnPayBack"));
        // SO1 is the server's first order, created for A1.
        assertEquals("true", Host.server.orders.get("SO1").get("settled"));

        UnityPlayer.messages.clear();
        // The unfixed-price path, which becomes order SO2.
        activity.PayUnFixed("Gem", "gem_100", 499, 0, "A2");
        Host.await(() -> Host.message("OnPayBack") != null && records().isEmpty());
        assertEquals("0", Host.message("OnPayBack"));
        assertEquals("true", Host.server.orders.get("SO2").get("settled"));
        // Still one dialog in all: the second payment on the same day shows none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void cancelRetriesAndOwnedItemRecovery() throws Exception {
        MainActivity activity = AccountTest.startLoggedIn();
        // The store does not pay, and the game hears "Payment cancelled".
        PlayStore.reset(false);
        activity.PayFixed("Gem", "gem_100", 499, 0, "A1");
        Host.await(() -> Host.message("OnPayBack") != null);
        assertEquals("Payment cancelled", Host.message("OnPayBack"));

        // SO1 is for gem_100, so a gem_200 purchase under it is refused with a code under 1000.
        PlayStore.reset(true);
        // Starts the purchase screen under the order id left by A1.
        startGooglePay("gem_200");
        // An order id the server does not know, for the gem_300 purchase.
        PelriTecPayActivity.mLastLyOrderId = "SO-unknown";
        startGooglePay("gem_300");
        Host.await(() -> records().size() == 1);
        // The one-second wait and extra pump let scheduled work run before checking that the
        // gem_200 record is the one left.
        Thread.sleep(1000);
        Host.pump();
        assertEquals("gem_200", records().get(0).getGSku());

        // gem_300 was never consumed: buying it again finds it owned and reports it from history.
        UnityPlayer.messages.clear();
        // Waits until SO2, the order for A3, is settled on the server.
        activity.PayFixed("Gem", "gem_300", 299, 0, "A3");
        Host.await(() -> "true".equals(Host.server.orders.getOrDefault("SO2", Map.of()).get("settled")));
        assertEquals("Payment cancelled", Host.message("OnPayBack"));
        Host.await(() -> records().size() == 1);
    }

    private static void startGooglePay(String sku) throws Exception {
        // Counted first so the await needs exactly one new record.
        int before = records().size();
        // Opens the purchase screen directly, without PelriTecPayActivity; the order id is
        // whatever mLastLyOrderId holds.
        PelriTecConfig.s_Activity.startActivity(new Intent(PelriTecConfig.s_Activity, PelriTecGooglePayActivity.class)
                .putExtra("payinfo", new PelriTecPayInfo(sku, 199)));
        Host.await(() -> records().size() == before + 1);
    }

    private static List<PelriTecGoogleBean> records() {
        // Opens the store through the manager and closes it right after, as the manager expects
        // after each step.
        List<PelriTecGoogleBean> list = PelriTecDaoManager.getInstance(PelriTecConfig.s_Activity).getDaoSession().loadAll(PelriTecGoogleBean.class);
        PelriTecDaoManager.getInstance(PelriTecConfig.s_Activity).closeConnection();
        return list;
    }
}
