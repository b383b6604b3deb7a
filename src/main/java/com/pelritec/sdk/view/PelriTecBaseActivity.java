package com.pelritec.sdk.view;

import android.app.Activity;
import android.widget.Toast;

/**
 * Base of the SDK's own screens.
 */
public class PelriTecBaseActivity extends Activity {

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
