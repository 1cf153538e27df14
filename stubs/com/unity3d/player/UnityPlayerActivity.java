// A plain stand-in for the game engine's UnityPlayerActivity, which the engine's own Android export
// supplies; the engine is not rebuilt here.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
