package com.fentalix.muscle.view;

import android.app.Activity;

/**
 * Base of the app's screens.
 */
public abstract class AbstractView extends Activity {
}
