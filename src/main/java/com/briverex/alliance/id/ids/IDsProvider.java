/*
 * Keeps three device identifiers in memory under one lock inside a content provider: a client ID
 * with its source type, the Google advertising ID, and an install ID. onCreate loads them from
 * app-private preferences and queues a background refresh. The refresh fetches the advertising ID
 * and fills a missing client or install ID, preferring the advertising ID and otherwise using a
 * random UUID. The static helpers reach the provider through the ContentResolver, so callers read
 * its in-memory copy. updateIds passes the results to three callbacks, and enableGaid clears the
 * disable flag and reruns the refresh.
 */
package com.briverex.alliance.id.ids;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class IDsProvider extends ContentProvider {
    /**
     * Placeholder words that isValid rejects, compared without regard to case.
     */
    private static final List<String> INVALID_VALUES = Collections.unmodifiableList(Arrays.asList("", "null", "others", "unknown", "none"));
    private static final int MAX_RE_SIZE = 5;
    /**
     * isValid builds patterns from this pair: "0+" followed by zero to MAX_RE_SIZE copies of
     * "-0+". An all-zero UUID in standard five-group form therefore matches at i = 4.
     */
    private static final Pair<String, String> INVALID_RE = new Pair<>("0+", "-0+");
    @NonNull
    static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    @Nullable
    private static Boolean disableGaid;
    @Nullable
    private SharedPreferences sp;
    /******************************* 数据区域 *******************************/
    @NonNull
    private final Object lock = new Object();
    @NonNull
    private String cuid = "";
    @NonNull
    private CUIDType cuidType = CUIDType.NULL;
    @NonNull
    private String gaid = "";
    @NonNull
    private String appInstallId = "";
    @Nullable
    private static Uri uri;

    @NonNull
    public static Uri createContentUri(@NonNull Context context) {
        if (uri != null) return uri;
        uri = Uri.parse("content://" + context.getPackageName() + ".IDsProvider");
        return uri;
    }

    /**
     * Reads the boolean meta-data "<package>.disableGaid" once and caches it. If the meta-data
     * bundle is null, getBoolean throws a NullPointerException, which is caught, and the flag ends
     * up false.
     */
    @WorkerThread
    public static boolean disableGoogleAdId(@NonNull Context context) {
        if (disableGaid != null) return disableGaid;
        try {
            disableGaid = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean(context.getPackageName() + ".disableGaid");
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            e.printStackTrace();
        }
        if (disableGaid == null) disableGaid = false;
        return disableGaid;
    }

    /**
     * Blocking lookup of the advertising ID, so it must run off the main thread. Any Throwable,
     * such as a missing Play services class, or a null ID yields "".
     */
    @NonNull
    @WorkerThread
    private static String doGetGoogleAdId(@NonNull Context context) {
        if (disableGoogleAdId(context)) return "";
        try {
            @Nullable final String adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            return adId != null ? adId : "";
        } catch (Throwable ignore) {
            return "";
        }
    }

    /**
     * Only the provider's in-memory flag changes; the manifest value is untouched.
     */
    public static void enableGaid(@NonNull Context context) {
        call(context, IDsProvider.METHOD_ENABLE_GAID, null);
    }

    /**
     * 可重复调用
     */
    @NonNull
    private SharedPreferences getSp(@NonNull Context context) {
        if (sp != null) return sp;
        sp = context.getSharedPreferences(context.getPackageName() + ".IDs", Context.MODE_PRIVATE);
        return sp;
    }

    /**
     * Rejects null, placeholder words in any case, and dash-joined runs of zeros. For example,
     * "Unknown" and "000-00" fail, while any other string passes.
     */
    private static boolean isValid(@Nullable String id) {
        if (id == null) return false;

        for (String s : INVALID_VALUES) {
            if (s.equalsIgnoreCase(id)) {
                return false;
            }
        }

        // The inclusive bound tests six patterns, from "0+" alone up to five "-0+" groups.
        for (int i = 0; i <= MAX_RE_SIZE; i++) {
            final StringBuilder reBuilder = new StringBuilder(INVALID_RE.first);
            for (int c = 0; c < i; c++) {
                reBuilder.append(INVALID_RE.second);
            }
            if (id.matches(reBuilder.toString())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs on the executor so the blocking ad-ID lookup never stalls onCreate or call. Holding the
     * lock stops call from returning a half-updated set.
     */
    private void updateID(@NonNull Context context, @NonNull SharedPreferences sp) {
        executor.schedule(() -> {
            synchronized (lock) {
                gaid = doGetGoogleAdId(context);
                final SharedPreferences.Editor editor = sp.edit();
                final boolean hasGoogleId = isValid(gaid);
                // An invalid ad ID is blanked in memory, but any previously stored value stays in
                // preferences.
                if (hasGoogleId) {
                    editor.putString(KEY_GAID, gaid);
                } else {
                    gaid = "";
                }
                // A valid client ID is kept even if an ad ID appears later; only a missing one is
                // replaced.
                if (!isValid(cuid)) {
                    if (hasGoogleId) {
                        cuid = gaid;
                        cuidType = CUIDType.GAID;
                    } else {
                        cuid = UUID.randomUUID().toString();
                        cuidType = CUIDType.UUID;
                    }
                    editor.putString(KEY_CUID, cuid).putString(KEY_CUID_TYPE, cuidType.name());
                }
                // The install ID is generated once, then only reloaded from preferences.
                if (TextUtils.isEmpty(appInstallId)) {
                    appInstallId = UUID.randomUUID().toString();
                    editor.putString(KEY_APP_INSTALL_ID, appInstallId);
                }
                // apply writes asynchronously; the fields are already current for call.
                editor.apply();
            }
        }, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns at once. Each callback fires later on the executor thread, in the order ad ID,
     * client ID, install ID. A valid upgradeCuid overwrites the provider's client ID as type UUID.
     * If the provider is unreachable, the callbacks receive "" and NULL.
     */
    public static void updateIds(@NonNull Context context,
                                 @Nullable String upgradeCuid,
                                 @NonNull Callback<String> gaidCB,
                                 @NonNull Callback<Pair<String, CUIDType>> cuidCB,
                                 @NonNull Callback<String> aiidCB) {
        executor.schedule(() -> {
            final Bundle req = new Bundle();
            if (isValid(upgradeCuid)) {
                req.putString(KEY_CUID, upgradeCuid);
            }
            Bundle resp = call(context, METHOD_GET, req);
            final String cuid = resp.getString(KEY_CUID, "");
            final CUIDType cuidType = CUIDType.valueOf(resp.getString(KEY_CUID_TYPE, CUIDType.NULL.name()));
            final String gaid = resp.getString(KEY_GAID, "");
            final String aiid = resp.getString(KEY_APP_INSTALL_ID, "");
            gaidCB.onComplete(gaid);
            cuidCB.onComplete(new Pair<>(cuid, cuidType));
            aiidCB.onComplete(aiid);
        }, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * Tries the resolver call three times with 5 ms pauses, then once more, returning the first
     * non-null Bundle. Any of the three caught exceptions ends retrying at once. A failure or four
     * null results gives an empty Bundle, so callers never see null.
     */
    @NonNull
    private static Bundle call(@NonNull Context context,
                               @NonNull String method,
                               @Nullable Bundle req) {
        final Uri uri = createContentUri(context);
        Bundle res = null;
        try {
            for (int i = 0; i < FORCE_CALL_MAX_COUNT; i++) {
                res = context.getContentResolver().call(uri, method, null, req);
                if (res != null) return res;
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            res = context.getContentResolver().call(uri, method, null, req);
        } catch (SecurityException ignored) {
            // provider not reachable; fall back to an empty result
        } catch (IllegalStateException ignored) {
        } catch (IllegalArgumentException ignored) {
        }
        if (res == null) {
            res = new Bundle();
        }
        return res;
    }
    /**************************** provider方法区域 ****************************/
    private static final String METHOD_GET = "m_get";
    /**
     * Method names dispatched by the overridden call.
     */
    private static final String METHOD_ENABLE_GAID = "m_enable_gaid";
    /**
     * Keys shared by the call Bundles and the preferences file.
     */
    private static final String KEY_CUID = "cuid";
    private static final String KEY_CUID_TYPE = "cuid_t";
    private static final String KEY_GAID = "gaid";
    private static final String KEY_APP_INSTALL_ID = "app_install_id";
    /**
     * Counts the retry rounds before the final attempt, so there are four attempts in all.
     */
    private static final int FORCE_CALL_MAX_COUNT = 3;

    /**
     * Serves both method names under the lock and passes unknown names to the base implementation.
     * For METHOD_GET, the reply reflects any upgrade applied just before it.
     */
    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        if (method.equals(METHOD_GET)) {
            //如果是外部传入旧设备的cuid,则强制更新本地cuid且修改类型为uuid
            synchronized (lock) {
                final Context context = getContext();
                if (extras != null && context != null) {
                    final String upCuid = extras.getString(KEY_CUID, null);
                    // Any non-null string, even an empty one, replaces the ID; the static helper
                    // only sends values that isValid accepts.
                    if (upCuid != null) {
                        final SharedPreferences sp = getSp(context);
                        cuid = upCuid;
                        cuidType = CUIDType.UUID;
                        sp.edit().putString(KEY_CUID, cuid).putString(KEY_CUID_TYPE, cuidType.name()).apply();
                    }
                }
                final Bundle result = new Bundle();
                result.putString(KEY_CUID, cuid);
                result.putString(KEY_CUID_TYPE, cuidType.name());
                result.putString(KEY_GAID, gaid);
                result.putString(KEY_APP_INSTALL_ID, appInstallId);
                return result;
            }
        } else if (method.equals(METHOD_ENABLE_GAID)) {
            synchronized (lock) {
                // Only the static flag changes, so a new process rereads the manifest value.
                disableGaid = false;
                final Context context = getContext();
                if (context != null) {
                    final SharedPreferences sp = getSp(context);
                    // The refetch is asynchronous, so this returns before gaid changes.
                    updateID(context, sp);
                }
                return new Bundle();
            }
        }
        return super.call(method, arg, extras);
    }

    /**
     * Table operations are inert: delete and update report zero rows, and insert, getType and
     * query return null.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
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

    /**
     * Loads stored IDs synchronously so an early call sees persisted values, then queues the
     * refresh. cuidType is NULL when nothing is stored.
     */
    @Override
    public boolean onCreate() {
        final Context context = getContext();
        if (context == null) {
            return false;
        }
        final SharedPreferences sp = getSp(context);
        cuid = sp.getString(KEY_CUID, "");
        cuidType = CUIDType.valueOf(sp.getString(KEY_CUID_TYPE, CUIDType.NULL.name()));
        gaid = sp.getString(KEY_GAID, "");
        appInstallId = sp.getString(KEY_APP_INSTALL_ID, "");
        updateID(context, sp);
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
