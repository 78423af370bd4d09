/*
 * Empty Activity that adds no behavior of its own to Activity.
 */
package com.selvetra.ixreto;

import android.app.Activity;

public class WBShareActivity extends Activity {

}
