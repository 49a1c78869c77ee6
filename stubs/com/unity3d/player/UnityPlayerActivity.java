/*
 * Stand-in for the Unity engine's activity, which the engine ships and no registry serves. It is a
 * plain Activity: the engine's view and player are not rebuilt here.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
