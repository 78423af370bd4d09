// Stand-in for the aboomy Banner library (not served here): only what this app calls.
package com.to.aboomy.banner;

import android.content.Context;
import android.view.View;

/**
 * Builds the view of one banner page from the page's position and data item.
 */
public interface HolderCreator {
    View createView(Context context, int index, Object data);
}
