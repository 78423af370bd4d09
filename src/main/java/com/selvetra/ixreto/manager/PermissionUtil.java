package com.selvetra.ixreto.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtil {

    /**
     * True when at least one of the permissions is not granted.
     */
    public static boolean lacksPermissions(Context context, String[] permissions) {
        // An empty array returns false, since nothing is lacking.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the system would show a rationale for at least one of the permissions, i.e. the
     * user has denied it before without choosing "don't ask again".
     */
    public static boolean shouldShowRequest(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            // Also false before the first request and after "don't ask again", so false alone
            // cannot tell those cases apart.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
