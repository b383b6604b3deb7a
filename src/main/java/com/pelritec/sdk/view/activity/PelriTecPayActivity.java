package com.pelritec.sdk.view.activity;

import android.content.Intent;
import android.os.Bundle;

import com.pelritec.sdk.interfaces.IPelriTecCallBack;
import com.pelritec.sdk.utils.PelriTecResourceUtil;
import com.pelritec.sdk.view.PelriTecBaseActivity;

/**
 * Runs the Google Play purchase screen for its result and hands the outcome to callBack.
 */
public class PelriTecPayActivity extends PelriTecBaseActivity {

    /**
     * The SDK server's id of the order being paid; the purchase screen stores it with the purchase.
     */
    public static String mLastLyOrderId = "";

    /**
     * Hears the outcome of a purchase: code 4 is success, 5 failure with its message.
     */
    public static IPelriTecCallBack callBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, PelriTecGooglePayActivity.class);
        intent.putExtras(getIntent());
        startActivityForResult(intent, PelriTecGooglePayActivity.REQUESTCODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PelriTecGooglePayActivity.REQUESTCODE) {
            return;
        }
        // The purchase screen's codes -1 to -4, as its own callback path maps them.
        int code = data == null ? -2 : data.getIntExtra("code", -2);
        String[] names = {"ok", "fail", "connectfail", "cancel"};
        String name = "cx_pay_gg_result_" + (code <= -1 && code >= -4 ? names[-code - 1] : "error");
        callBack.callBack(code == -1 ? 4 : 5, getString(PelriTecResourceUtil.getString(this, name)));
        finish();
    }
}
