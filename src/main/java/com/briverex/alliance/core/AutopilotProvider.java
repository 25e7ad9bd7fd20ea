package com.briverex.alliance.core;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ads.scar.registry.BaseCallHandler;
import ads.scar.registry.SdkRegistry;
import app.init.ApSdk;
import app.init.InitOption;
import app.init.SessionNotifier;
import app.session3.StorageHelper;
import app.session3.TopicRouter;

/**
 * The SDK side of the client calls. It starts the SDK once, when the provider is created, and
 * hands each ContentResolver.call to the handler SdkRegistry keeps for the call's method.
 */
public class AutopilotProvider extends ContentProvider {

    @Nullable
    private static volatile AutopilotProvider instance;

    /**
     * Set by reset(); the SDK starts in upgrade mode when it is set before the start.
     */
    private static volatile boolean upgradeUser = false;

    /**
     * The SDK's session events, one for the process like the SDK. Once the SDK is up, ApSdk
     * attaches the session timer to it.
     */
    private static final SessionNotifier notifier = new SessionNotifier() {
    };

    /**
     * The provider of this process, or null before the provider is created.
     */
    public static AutopilotProvider getInstance() {
        return instance;
    }

    @NonNull
    public static String getAuthority(@NonNull Context context) {
        return context.getPackageName() + ".AutopilotProvider";
    }

    @NonNull
    public static Uri createContentUri(@NonNull Context context) {
        return Uri.parse("content://" + getAuthority(context));
    }

    /**
     * Marks the user as an upgrade user for the SDK start.
     */
    public static void reset() {
        upgradeUser = true;
    }

    @Override
    public boolean onCreate() {
        instance = this;
        Context context = getContext();
        StorageHelper.initialize(context);
        TopicRouter.getInstance().init(context.getApplicationContext());
        // Old stores and preferences move to the current ones before the SDK reads them.
        UpgradeHelper.upgrade(context);
        InitOption.Builder builder = new InitOption.Builder((Application) context.getApplicationContext(), notifier)
                .setAppId(context.getPackageName())
                .setVersion(getVersionName(context));
        if (upgradeUser) {
            builder.enableUpgradeMode();
        }
        ApSdk.getInstance().init(builder.build(), null);
        return true;
    }

    /**
     * CALL_SESSION_START: a session begins.
     */
    public void notifySessionStart() {
        notifier.notifySessionStart();
    }

    /**
     * CALL_SESSION_END: the session ends after the given time.
     */
    public void notifySessionEnd(long durationMillis) {
        notifier.notifySessionEnd(durationMillis);
    }

    /**
     * CALL_SESSION_ENTER_FOREGROUND.
     */
    public void notifyEnterForeground() {
        notifier.notifyEnterForeground();
    }

    /**
     * CALL_SESSION_ENTER_BACKGROUND.
     */
    public void notifyEnterBackground() {
        notifier.notifyEnterBackground();
    }

    /**
     * Answers null for a method no handler is registered for. A handler's null answer goes back
     * as an empty Bundle: the clients (ContentProviderUtils.call) repeat a call answered null, and
     * each event, refresh or property must reach the SDK once.
     */
    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        BaseCallHandler handler = SdkRegistry.getSdk(getContext(), method);
        if (handler == null) {
            return null;
        }
        Bundle reply = handler.handle(extras);
        return reply == null ? new Bundle() : reply;
    }

    @NonNull
    private static String getVersionName(@NonNull Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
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
