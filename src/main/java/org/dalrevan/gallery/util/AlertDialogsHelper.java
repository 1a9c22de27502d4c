package org.dalrevan.gallery.util;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

public class AlertDialogsHelper {

    /**
     * A dialog that shows the given title and message, with a button that closes it.
     */
    public static AlertDialog getTextInfoDialog(Activity activity, int title, int message) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
