package com.pelvinia.app.framework.activity;

import android.app.AlertDialog;

/**
 * An activity that holds at most one alert dialog and dismisses it when it goes away.
 */
public interface DialogHost {
    boolean showAlertDialog(AlertDialog dialog);

    void dismissAlertDialog();
}
