/*
 * Stand-in for Unity's UnityPlayerActivity: a plain Activity, as Unity's player view is not rebuilt.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
