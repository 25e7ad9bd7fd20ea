/*
 * Keeps one component per account tag plus a root component, and moves between a signed-out
 * default component (keyed by Tag.EMPTY) and one signed-in account. init must run first: it sets
 * up the root, restores the saved account or loads the default component, and records start and
 * version details. The lookup, login and logout methods throw until init has completed. login and
 * logout swap components under a shared lock, persist the account id through the root's
 * ClockModule, and may post an ACCOUNT_SWITCHED event to the main thread.
 */
package app.session3;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.EventType;
import app.startup.DependencyProvider;
import app.startup.Tag;
import clock.ClockModule;
import component.Component;
import component.ComponentManager;
import component.LoginResult;
import events.BaseEventHandler;
import logging.Logger2;
import app.platform.AppExecutors;
import model.AppSettings;
import network.NetworkState;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceManager extends ComponentManager {

    /**
     * This is static, so the value set by the last init call is shared by every instance and read
     * through isDebug.
     */
    private static boolean debugMode = false;

    private Context context;

    /**
     * Guards loggedInAccount and the check-then-change steps on componentsByAccount. The map is
     * concurrent itself, so single reads such as getComponents skip the lock.
     */
    private final Object lock = new Object();

    /**
     * Tag.EMPTY maps to the default component, and every other key is an account tag.
     */
    private Map<Tag, Component> componentsByAccount = new ConcurrentHashMap<>();

    @Nullable
    private Tag loggedInAccount = null;

    /**
     * Only a successfully initialised component is stored, so a failed load leaves the map
     * unchanged and returns false.
     */
    private boolean loadComponent(Tag tag) {
        Component component = new LoggedInComponent();
        if (!component.init(context, tag, rootComponent)) {
            return false;
        }
        componentsByAccount.put(tag, component);
        return true;
    }

    @Override
    @Nullable
    public LoginResult login(@NonNull Tag tag) {
        if (!initialized) {
            throw new RuntimeException("ServiceManager is not init!");
        }
        synchronized (lock) {
            // A second login is refused and nothing changes. A different tag gets
            // OTHER_ACCOUNT_LOGGED_IN, and the same tag value gets ALREADY_LOGGED_IN.
            if (loggedInAccount != null) {
                if (!TextUtils.equals(loggedInAccount.getValue(), tag.getValue())) {
                    return LoginResult.OTHER_ACCOUNT_LOGGED_IN;
                }
                return LoginResult.ALREADY_LOGGED_IN;
            }
            Component component;
            // The default component is destroyed before the account's component is loaded. If that
            // load fails, the default component is created again and INIT_FAILED is returned.
            component = componentsByAccount.remove(Tag.EMPTY);
            if (component != null) {
                component.destroy();
            }
            // A component already stored for this tag is reused rather than rebuilt.
            component = componentsByAccount.get(tag);
            if (component == null) {
                if (!loadComponent(tag)) {
                    loadComponent(Tag.EMPTY);
                    return LoginResult.INIT_FAILED;
                }
            }
            Logger2.info("Ap_Account", "accountLogin login accountId = '%s'", tag.getValue());
            // Saving the id lets the next init restore this account.
            accountConfig.edit().setAccountId(tag.getValue()).apply();
            loggedInAccount = tag;
            // The event is sent later on the main thread. The component is looked up again when
            // the task runs, so if it is gone by then no event is sent.
            AppExecutors.postToMain(new Runnable() {
                @Override
                public void run() {
                    DependencyProvider cmp = getComponent(Tag.of(tag.getValue()));
                    if (null != cmp) {
                        BaseEventHandler eventHandler = cmp.getDependency(BaseEventHandler.class);
                        if (null != eventHandler) {
                            eventHandler.handleEvent(EventType.ACCOUNT_SWITCHED);
                        }
                    }
                }
            });
            // Null signals success; every LoginResult value returned here is a refusal or a
            // failure.
            return null;
        }
    }

    @Override
    @Nullable
    public LoginResult logout(@NonNull Tag tag) {
        if (!initialized) {
            throw new RuntimeException("ServiceManager is not init!");
        }
        synchronized (lock) {
            // With no account logged in, any tag passes this check, and its component, if stored,
            // is still removed.
            if (loggedInAccount != null) {
                if (!TextUtils.equals(tag.getValue(), loggedInAccount.getValue())) {
                    return LoginResult.ACCOUNT_MISMATCH;
                }
            }
            Component component;
            component = componentsByAccount.remove(tag);
            if (component != null) {
                component.destroy();
            }
            // The default component is loaded only if it is missing, and ACCOUNT_SWITCHED is
            // posted only in that case. A logout that finds the default already present sends no
            // event.
            component = componentsByAccount.get(Tag.EMPTY);
            if (component == null) {
                if (!loadComponent(Tag.EMPTY)) {
                    return LoginResult.INIT_FAILED;
                }
                AppExecutors.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        DependencyProvider cmp = getComponent(Tag.EMPTY);
                        if (null != cmp) {
                            BaseEventHandler eventHandler = cmp.getDependency(BaseEventHandler.class);
                            if (null != eventHandler) {
                                eventHandler.handleEvent(EventType.ACCOUNT_SWITCHED);
                            }
                        }
                    }
                });
            }
            Logger2.info("Ap_Account", "accountLogout logout accountIds = '%s'", tag.getValue());
            // Clearing the saved id makes the next init load the default component.
            accountConfig.edit().setAccountId(null).apply();
            loggedInAccount = null;
            return null;
        }
    }

    @Override
    @NonNull
    public Collection<Component> getComponents() {
        if (!initialized) {
            throw new RuntimeException("ServiceManager is not init!");
        }
        // Returns the map's live values view without locking. Later logins and logouts show
        // through, and iteration does not fail under concurrent change.
        return componentsByAccount.values();
    }

    @Override
    @Nullable
    public Component getCurrentComponent() {
        if (!initialized) {
            throw new RuntimeException("ServiceManager is not init!");
        }
        synchronized (lock) {
            // For example, after login(tagA) this returns the component for tagA, and after logout
            // it returns the default one.
            if (loggedInAccount == null) {
                return getDefaultComponent();
            }
            return getComponent(loggedInAccount);
        }
    }

    @Override
    @NonNull
    public Component getDefaultComponent() {
        if (!initialized) {
            throw new RuntimeException("ServiceManager is not init!");
        }
        synchronized (lock) {
            return getComponent(Tag.EMPTY);
        }
    }

    @Override
    @Nullable
    public Component getComponent(@NonNull Tag tag) {
        if (!initialized) {
            throw new RuntimeException("ServiceManager is not init!");
        }
        synchronized (lock) {
            Component component = componentsByAccount.get(tag);
            // A missing component is only logged, and null is returned. The message depends on
            // whether the default or an account was asked for, and on whether anyone is logged in.
            if (component == null) {
                if (tag.equals(Tag.EMPTY)) {
                    Logger2.warn("err: call api with AutopilotSDK.getInstance(), but the current login account is '%s'.", loggedInAccount);
                } else {
                    if (loggedInAccount == null) {
                        Logger2.warn("err: call api with AutopilotSDK.getInstance().getAccount(\"%s\")，but there is no login account.", tag.getValue());
                    } else {
                        Logger2.warn("err: call api with AutopilotSDK.getInstance().getAccount(\"%s\")，but the current login account is '%s'.", tag.getValue(), loggedInAccount);
                    }
                }
            }
            return component;
        }
    }

    @Override
    @NonNull
    public Component getRootComponent() {
        if (!initialized) {
            throw new RuntimeException("ServiceManager is not init!");
        }
        return rootComponent;
    }

    private final RootComponent rootComponent = new RootComponent();

    private boolean initialized = false;

    public ServiceManager() {
    }

    @Override
    public boolean init(@NonNull Context context, boolean forDebug) {
        // A second call returns false without changing anything. The flag is checked before the
        // lock is taken.
        if (initialized) {
            return false;
        }
        synchronized (lock) {
            this.context = context;
            debugMode = forDebug;

            if (!rootComponent.init(context, Tag.EMPTY)) {
                return false;
            }
            // The root's ClockModule holds the saved account id and the start and version details
            // written below.
            accountConfig = rootComponent.getDependency(ClockModule.class);
            if (accountConfig == null) {
                return false;
            }
            String accountId = accountConfig.getSavedAccountId();
            // A null or empty saved id means no account was logged in, so the default component is
            // loaded instead. For example, a saved "42" loads the component for Tag.of("42") and
            // sets loggedInAccount.
            if (accountId != null && accountId.length() > 0) {
                Tag tag = Tag.of(accountId);
                if (!loadComponent(tag)) {
                    return false;
                }
                loggedInAccount = tag;
            } else {
                if (!loadComponent(Tag.EMPTY)) {
                    return false;
                }
            }

            // The flag is set before the version details are written. If a dependency below is
            // missing, init returns false while the manager already accepts calls, and a repeat
            // init is refused.
            initialized = true;

            // ClockModule is fetched again here together with NetworkState and AppSettings, and
            // all three must exist for the details to be written.
            accountConfig = getRootComponent().getDependency(ClockModule.class);
            NetworkState networkState = getRootComponent().getDependency(NetworkState.class);
            AppSettings appInfo = getRootComponent().getDependency(AppSettings.class);
            if (accountConfig == null || networkState == null || appInfo == null) {
                return false;
            }
            ClockModule.Builder builder = accountConfig.edit();
            // Start time and name are written only on the first run. The last app version,
            // version code and SDK version are refreshed on every init.
            if (accountConfig.getStartTime() == null) {
                builder.setStartTime(System.currentTimeMillis()).setTitle(appInfo.getName());
            }
            builder.setLastAppVersion(networkState.getName())
                    .setLastVersionCode(networkState.getType())
                    .setLastSdkVersion(appInfo.getName())
                    .setAndroidId(networkState.getId())
                    .apply();
            return true;
        }
    }

    private ClockModule accountConfig;

    public static boolean isDebug() {
        return debugMode;
    }
}
