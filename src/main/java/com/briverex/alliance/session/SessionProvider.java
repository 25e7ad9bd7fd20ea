/*
 * ContentProvider whose only working entry is call, which routes three session methods to the
 * DefaultSessionController and passes on the activity name from the extras. The data-access
 * methods answer null or 0. createContentUri builds the URI from the package name on its first
 * call and returns that same Uri afterwards, whatever context is given.
 */
package com.briverex.alliance.session;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Hosts the DefaultSessionController that counts the activities of every process of the app. The
 * process holding it is the session process: it ends and starts the sessions and broadcasts them
 * to the others.
 */
public class SessionProvider extends ContentProvider {

    /**
     * Built on first use and reused afterwards; two threads racing on the first call each build an
     * equal Uri for the same package.
     */
    @Nullable
    private static Uri uri;

    @NonNull
    public static Uri createContentUri(@NonNull Context context) {
        if (uri == null) {
            uri = Uri.parse("content://" + context.getPackageName() + ".SessionProvider");
        }
        return uri;
    }

    @Override
    public boolean onCreate() {
        // Nothing is set up here; the controller is looked up on each call.
        return true;
    }

    /**
     * Answers an empty Bundle for each session call, so the caller does not retry it.
     */
    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        Context context = getContext();
        // getContext is null until the provider is attached. Answering null then, unlike the empty
        // Bundle below, reports that nothing was handled.
        if (context == null) {
            return null;
        }
        DefaultSessionController controller = DefaultSessionController.getDefault(context);
        // Null when no extras arrive or the key is absent. PROVIDER_INIT ignores it, while start
        // and stop pass it on as it is.
        String activity = extras == null ? null : extras.getString("EXTRA_SESSION_ACTIVITY_CLASS_UNIQUE_NAME");
        switch (method) {
            case "CALL_SESSION_PROVIDER_INIT":
                // Makes the process that receives this call the session process.
                controller.setSessionProcess();
                break;
            case "CALL_SESSION_ON_ACTIVITY_START":
                controller.onActivityStart(activity);
                break;
            case "CALL_SESSION_ON_ACTIVITY_STOP":
                controller.onActivityStop(activity);
                break;
            // Unknown methods fall through to ContentProvider.call, which returns null by default,
            // so they do not get the empty Bundle.
            default:
                return super.call(method, arg, extras);
        }
        return new Bundle();
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return 0;
    }
}
