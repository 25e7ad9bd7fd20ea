/*
 * Loads a MAX ad view on demand for one ad unit by reaching into the Unity plugin's private static
 * ad manager through reflection. A single static call reads the manager, asks it for the unit's ad
 * format and current activity, then hands a runnable to the plugin's UI-thread helper. That
 * runnable fetches the unit's ad view from the manager and calls loadAd on it; if no view comes
 * back, it returns without loading.
 */
package ads.manualload;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.unity.MaxUnityAdManager;
import com.applovin.mediation.unity.MaxUnityPlugin;
import com.applovin.mediation.unity.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class RoasManualLoadPlugin extends MaxUnityPlugin {
    public static void loadAdViewManually(final String adUnitId) {
        try {
            // Fetch sAdManager private static field :)
            Field sAdManagerField = MaxUnityPlugin.class.getDeclaredField("sAdManager");
            sAdManagerField.setAccessible(true);
            // The field is static, so the argument passed to get is ignored; if the field is still
            // null, the getClass call below throws and the outer catch only prints the trace.
            final MaxUnityAdManager sAdManager = (MaxUnityAdManager) sAdManagerField.get(MaxUnityPlugin.class);

            // Fetch getAdViewAdFormat private method :)
            Class<?> adManagerClass = sAdManager.getClass();
            // getDeclaredMethod searches only the manager's runtime class, not its superclasses,
            // so a lookup miss throws NoSuchMethodException into the outer catch.
            Method getAdViewAdFormatMethod = adManagerClass.getDeclaredMethod("getAdViewAdFormat", String.class);
            getAdViewAdFormatMethod.setAccessible(true);
            final MaxAdFormat adFormat = (MaxAdFormat) getAdViewAdFormatMethod.invoke(sAdManager, adUnitId);

            // Fetch getCurrentActivity private method :)
            Method getCurrentActivityMethod = adManagerClass.getDeclaredMethod("getCurrentActivity");
            getCurrentActivityMethod.setAccessible(true);
            final Activity currentActivity = (Activity) getCurrentActivityMethod.invoke(sAdManager);

            // Fetch retrieveAdView private method :)
            final Method retrieveAdViewMethod = adManagerClass.getDeclaredMethod("retrieveAdView", String.class, MaxAdFormat.class);
            retrieveAdViewMethod.setAccessible(true);

            // Format and activity are resolved now on the calling thread; only the view lookup and
            // the load are deferred into this runnable.
            Runnable adLoadRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    MaxAdView adView;
                    try {
                        // Any reflection failure here is handled the same way as a missing view.
                        adView = (MaxAdView) retrieveAdViewMethod.invoke(sAdManager, adUnitId, adFormat);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        adView = null;
                    }

                    if ( adView == null )
                    {
                        new StringBuilder().append( adFormat.getLabel() ).append( " does not exist for ad unit identifier \"" )
                                .append( adUnitId ).append( "\"" );
                        return;
                    }

                    adView.loadAd();
                    new StringBuilder().append( "Starting roas " ).append( adFormat.getLabel() )
                            .append( " manual load for ad unit identifier \"" ).append( adUnitId ).append( "\"" );
                }
            };

            // Run the load through Utils.runSafelyOnUiThread
            Method method = Utils.class.getDeclaredMethod( "runSafelyOnUiThread", Activity.class, Runnable.class );
            method.setAccessible( true );
            // The helper is static, so the receiver is null; failures reach the catch below and
            // are printed, giving the caller no error signal.
            method.invoke( null, currentActivity, adLoadRunnable );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
