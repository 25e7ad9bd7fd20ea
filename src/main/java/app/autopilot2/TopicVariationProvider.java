/*
 * Looks up one variation value of a topic and returns it in a bundle. The parcelled
 * AutopilotConfig names the topic, the variation key and the expected value type. The session is
 * chosen by account id, using the global ApSdk instance when the id is empty. The session's module
 * for the topic is then fetched and its getConfig is called with the matching class. The value is
 * stored under EXTRA_KEY_TOPIC_CONFIG with the Bundle method for its type, and lookup errors are
 * logged rather than thrown to the caller.
 */
package app.autopilot2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.briverex.alliance.core.AutopilotConfig;
import com.briverex.alliance.facade.ApMembers;
import com.briverex.alliance.facade.ApResource;

import ads.scar.registry.BaseCallHandler;
import ads.scar.registry.LazySdkProvider;
import app.config.json.StringUtils;
import app.init.ApSdk;
import app.init.Module;
import app.init.SdkDelegate;
import logging.Logger2;

public class TopicVariationProvider extends LazySdkProvider<BaseCallHandler> {

    /**
     * Called when getConfig throws; only the exception's message goes to the log, not the
     * exception object itself.
     */
    private static void logVariationError(String topicId, String variationKey, Exception e) {
        Logger2.error("getVariation error: variation '%s' from topic '%s' occur exception. "
                + "Exception msg = '%s'", variationKey, topicId, e.getMessage());
    }

    /**
     * Used when the session has no module for the topic id, so a whole missing topic is reported
     * in the same way as a missing variation.
     */
    private static void logVariationNotFound(String topicId, String variationKey) {
        Logger2.error("getVariation error: variation '%s' is not found in topic '%s'.", variationKey,
                topicId);
    }

    @Override public BaseCallHandler create(final Context context) {
        return new BaseCallHandler(context) {
            @Override public Bundle handle(Bundle data) {
                Bundle reply = new Bundle();

                if (data != null) {
                    // Set before getParcelable so the bundle unparcels AutopilotConfig with the
                    // class loader that holds that class.
                    data.setClassLoader(AutopilotConfig.class.getClassLoader());

                    String accountId = data.getString("EXTRA_KEY_ACCOUNT_ID");
                    SdkDelegate sessionDelegate = null;

                    if (StringUtils.isEmpty(accountId)) {
                        sessionDelegate = ApSdk.getInstance();
                    } else {
                        sessionDelegate = ApSdk.getInstance().openSession(accountId);
                    }

                    if (sessionDelegate == null) {
                        return null;
                    }

                    AutopilotConfig apConfig = data.getParcelable("EXTRA_KEY_TOPIC_CONFIG");
                    
                    // A null session or config returns null, whereas a missing module, an
                    // unmatched type or a lookup error returns the reply bundle without a value.
                    if (apConfig == null) {
                        return null;
                    }

                    Module module = sessionDelegate.getModule(apConfig.getTopicId());
                    if (module == null) {
                        logVariationNotFound(apConfig.getTopicId(), apConfig.getVariationKey());
                        return null;
                    }

                    // Compared with equals against five supported classes. Any other type,
                    // including null, matches no branch, and the reply stays empty.
                    Class type = apConfig.getValueType();

                    try {
                        if (String.class.equals(type)) {
                            String result = module.getConfig(apConfig.getVariationKey(), String.class);

                            // An empty string is treated as no value, so a caller cannot tell an
                            // empty variation from a missing one.
                            if (!TextUtils.isEmpty(result)) {
                                reply.putString("EXTRA_KEY_TOPIC_CONFIG", result);
                            }                          
                        } else if (Boolean.class.equals(type)) {
                            Boolean result = module.getConfig(apConfig.getVariationKey(), Boolean.class);

                            // putBoolean takes a primitive, so the null check keeps the unboxing
                            // from throwing.
                            if (result != null) {
                                reply.putBoolean("EXTRA_KEY_TOPIC_CONFIG", result);
                            }
                        } else if (Double.class.equals(type)) {
                            Double result = module.getConfig(apConfig.getVariationKey(), Double.class);

                            if (result != null) {
                                // Same unboxing guard as the Boolean branch, for putDouble.
                                reply.putDouble("EXTRA_KEY_TOPIC_CONFIG", result);
                            }
                        } else if (ApMembers.class.equals(type)) {
                            ApMembers result =  module.getConfig(apConfig.getVariationKey(), ApMembers.class);

                            if (result != null) {
                                // ApMembers goes into the bundle as a parcelable, so the receiver
                                // needs its class available to read it back.
                                reply.putParcelable("EXTRA_KEY_TOPIC_CONFIG", result);
                            }
                        } else if (ApResource.class.equals(type)) {
                            ApResource result = module.getConfig(apConfig.getVariationKey(), ApResource.class);

                            if (result != null) {
                                // Stored under the same key as every other type; the receiver has
                                // to know which type it asked for in order to read the value back.
                                reply.putParcelable("EXTRA_KEY_TOPIC_CONFIG", result);
                            }
                        }
                    } catch (Exception e) {
                        // Catches anything thrown in the branches above, logs it with the topic
                        // and variation key, and falls through to return the reply without a
                        // value.
                        logVariationError(apConfig.getTopicId(), apConfig.getVariationKey(), e);
                    }
                }

                return reply;
            }
        };
    }

}
