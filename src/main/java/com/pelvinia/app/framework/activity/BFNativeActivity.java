/*
 * NativeActivity base that forwards lifecycle events to AppLifecycle and holds at most one
 * AlertDialog for DialogHost. The SuppressLint annotation turns off lint's newer-API check for the
 * whole class. Each stop is reported with a flag that tells whether back was handled after the
 * latest fresh back key-down.
 */
package com.pelvinia.app.framework.activity;

import android.app.AlertDialog;
import android.app.NativeActivity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.pelvinia.app.framework.AppLifecycle;
import com.pelvinia.common.analytics.AnalyticsLogger;

@android.annotation.SuppressLint("NewApi")
public class BFNativeActivity extends NativeActivity
    implements DialogHost {
    protected AlertDialog dialog;

    private boolean backPressed = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLifecycle.onActivityCreated(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();

        AppLifecycle.onActivityStarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Reported after the superclass has stopped. A held back key clears the flag only on its
        // first event, when the repeat count is 0.
        AppLifecycle.onActivityStopped(this, backPressed);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        dismissAlertDialog();

        AppLifecycle.onActivityDestroyed(this);
    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch( Exception e ) {
            AnalyticsLogger.logEvent( "onBackPressedCrash" );
            e.printStackTrace();
        }

        // This is set even when super.onBackPressed threw and the exception was caught above.
        backPressed = true;
    }
    
    // A fresh back key press clears the flag until onBackPressed sets it again.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        
        if( keyCode == KeyEvent.KEYCODE_BACK
                &&  event.getRepeatCount() == 0 ) {
            backPressed = false;
        }

        return isHandled || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean showAlertDialog( AlertDialog newDialog ) {
        // The earlier dialog is dismissed first, so replacing one never leaves two on screen. The
        // result is always true.
        dismissAlertDialog();

        dialog = newDialog;
        dialog.show();
        return true;
    }

    @Override
    public void dismissAlertDialog() {
        // When no dialog is tracked nothing happens, so repeated calls do nothing.
        if( dialog != null ) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
