/*
 * Creates AutopilotProvider through the content resolver and idles the main looper so the SDK it
 * starts is built. It then exercises each job with ContentResolver.call, passing a method name and
 * an extras Bundle. Results are read from the reply Bundle or, for jobs with no reply, from
 * ShadowLog messages under the SDK's tags, which the tests clear right before the call they check.
 * The call helper idles after every call, so main-thread work the job posted has run before the
 * assertions.
 */
package com.briverex.alliance.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The SDK jobs as the client reaches them: ContentResolver.call on the provider the manifest
 * declares.
 */
@RunWith(RobolectricTestRunner.class)
public class AutopilotProviderTest {

    private Context context;
    /**
     * Content URI from the provider's own builder, the target of every call.
     */
    private Uri uri;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        uri = AutopilotProvider.createContentUri(context);
        // Creating the provider starts the SDK, whose core is built on the main thread.
        context.getContentResolver().acquireContentProviderClient(uri).close();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call is followed by an idle, so replies and log lines from posted work are in place. A
     * null reply is returned as is.
     */
    private Bundle call(String method, Bundle extras) {
        Bundle reply = context.getContentResolver().call(uri, method, null, extras);
        idle();
        return reply;
    }

    /** The messages logged under the tag since the last clear. */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Matches a substring of any message under the tag, so callers pass only the fixed part of a
     * log line.
     */
    private static boolean logged(String tag, String part) {
        for (String message : logs(tag)) {
            if (message.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static Bundle account(String accountId) {
        Bundle extras = new Bundle();
        // Each login and logout call carries only the account id.
        extras.putString("EXTRA_KEY_ACCOUNT_ID", accountId);
        return extras;
    }

    /**
     * Asks for one variation of game_difficulty by parcelling an AutopilotConfig of topic, key and
     * type. The answer comes back under the same extra key, typed as asked.
     */
    private Bundle topicConfig(String key, Class<?> type) {
        Bundle extras = new Bundle();
        extras.putParcelable("EXTRA_KEY_TOPIC_CONFIG", new AutopilotConfig("game_difficulty", key, type));
        return call("CALL_GET_TOPIC_CONFIG", extras);
    }

    @Test
    public void topicConfigAnswersTheBundledVariation() {
        assertTrue(topicConfig("hint_enabled", Boolean.class).getBoolean("EXTRA_KEY_TOPIC_CONFIG"));
        assertEquals(5.0, topicConfig("move_bonus", Double.class).getDouble("EXTRA_KEY_TOPIC_CONFIG"), 0);
        assertEquals("classic", topicConfig("board_theme", String.class).getString("EXTRA_KEY_TOPIC_CONFIG"));
        // An unknown variation answers nothing under the key.
        assertFalse(topicConfig("no_such_key", String.class).containsKey("EXTRA_KEY_TOPIC_CONFIG"));
    }

    @Test
    public void topicStatusIsAnswered() {
        Bundle extras = new Bundle();
        extras.putString("EXTRA_KEY_TOPIC_ID", "game_difficulty");
        Bundle reply = call("CALL_GET_TOPIC_STATUS", extras);
        // The reply's class loader must be set to one that knows TopicStatusImpl, or getParcelable
        // cannot rebuild the status from the Bundle.
        reply.setClassLoader(TopicStatusImpl.class.getClassLoader());
        assertNotNull(reply.getParcelable("CALL_GET_TOPIC_STATUS"));
    }

    @Test
    public void loginAndLogoutAnswerAModeOnlyOnFailure() {
        // An empty account id fails with mode "a", while a successful login answers no mode at
        // all.
        assertEquals("a", call("CALL_ACTION_ACCOUNT_LOGIN", account("")).getString("EXTRA_KEY_LOGIN_RESULT"));
        assertNull(call("CALL_ACTION_ACCOUNT_LOGIN", account("alice")).getString("EXTRA_KEY_LOGIN_RESULT"));
        // Another account while alice is logged in, then the same one again.
        assertEquals("b", call("CALL_ACTION_ACCOUNT_LOGIN", account("bob")).getString("EXTRA_KEY_LOGIN_RESULT"));
        assertEquals("c", call("CALL_ACTION_ACCOUNT_LOGIN", account("alice")).getString("EXTRA_KEY_LOGIN_RESULT"));
        // Only the logged-in account can log out.
        assertEquals("e", call("CALL_ACTION_ACCOUNT_LOGOUT", account("bob")).getString("EXTRA_KEY_LOGIN_RESULT"));
        assertNull(call("CALL_ACTION_ACCOUNT_LOGOUT", account("alice")).getString("EXTRA_KEY_LOGIN_RESULT"));
        // After the logout the other account can log in and then log out, and each call answers
        // null.
        assertNull(call("CALL_ACTION_ACCOUNT_LOGIN", account("bob")).getString("EXTRA_KEY_LOGIN_RESULT"));
        assertNull(call("CALL_ACTION_ACCOUNT_LOGOUT", account("bob")).getString("EXTRA_KEY_LOGIN_RESULT"));
    }

    @Test
    public void sessionEndDelayIsTheStoredDelayInMillis() {
        // The delay is stored as a whole number of seconds and answered in milliseconds, so 7
        // becomes 7000. commit writes it before the call reads it.
        context.getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE).edit()
                .putInt("prefs_key_session_end_delay", 7).commit();
        assertEquals(7000L, call("CALL_GET_SESSION_END_DELAY", null).getLong("EXTRA_GET_SESSION_END_DELAY"));
    }

    @Test
    public void sessionCallsStartAndEndTheSdkSession() {
        Bundle end = new Bundle();
        end.putLong("EXTRA_KEY_SESSION_DURATION_IN_MILLIS", 1500L);
        call("CALL_SESSION_START", null);
        ShadowLog.clear();
        // With a session already running from the first start, a second start is logged as a
        // duplicate.
        call("CALL_SESSION_START", null);
        assertTrue(logged("AP_App_Session", "Duplicated session start!"));
        call("CALL_SESSION_END", end);
        // The end logs the duration passed in the extras, here 1500 ms.
        assertTrue(logged("AP_App_Session", "Session end, duration = 1500 ms"));
        ShadowLog.clear();
        // After an end, a start is logged as a plain start again.
        call("CALL_SESSION_START", null);
        assertTrue(logged("AP_App_Session", "Session start!"));
        call("CALL_SESSION_END", end);
    }

    /** An app-wide metric (type 0), as the provider receives it. */
    private static AutopilotEvent appEvent(String name, Double value) {
        return event(0, null, name, value);
    }

    /** An event of the given type (0 app-wide, 1 of a topic), as the provider receives it. */
    private static AutopilotEvent event(int type, String topicId, String name, Double value) {
        // Writes the fields in the order AutopilotEvent.CREATOR reads them back: type, topic id,
        // name, then the value through writeValue, which also carries null. setDataPosition(0)
        // rewinds the parcel for reading, and recycle returns it to the pool once the event is
        // built.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(type);
        parcel.writeString(topicId);
        parcel.writeString(name);
        parcel.writeValue(value);
        parcel.setDataPosition(0);
        AutopilotEvent event = AutopilotEvent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return event;
    }

    @Test
    public void appEventOfANewUserIsLogged() {
        Bundle extras = new Bundle();
        extras.putParcelable("EXTRA_KEY_EVENT", appEvent("level_complete", 1.0));
        ShadowLog.clear();
        call("CALL_LOG_EVENT", extras);
        // A first install is a new user, whose events go to the new-user store.
        assertTrue(logged("AP_Sdk_Event", "eventName = 'level_complete', value = '1.0', isNewUser = true"));
    }

    @Test
    public void topicEventIsLoggedUnderTheCaseReadBeforeIt() {
        Bundle extras = new Bundle();
        extras.putParcelable("EXTRA_KEY_EVENT", event(1, "game_difficulty", "level_start", null));
        // The variation read comes first. The event logged after it is expected to name the topic
        // and event and to count as a new user's.
        topicConfig("hint_enabled", Boolean.class);
        ShadowLog.clear();
        call("CALL_LOG_EVENT", extras);
        assertTrue(logged("AP_Sdk_Event", "topicId = 'game_difficulty', eventName = 'level_start', isNewUser = true"));
    }

    @Test
    public void refreshCallsAskForAFetch() {
        ShadowLog.clear();
        // Each of the three refresh calls logs a fetch with reason b, whether it comes with empty
        // extras, without extras, or through the framework method.
        call("CALL_REFRESH_CONFIG", new Bundle());
        assertTrue(logged("AP_Sdk_Network_Fetch", "requestReason = 'b'"));
        // Without extras, as the SDK-wide refresh.
        ShadowLog.clear();
        call("CALL_REFRESH_CONFIG", null);
        assertTrue(logged("AP_Sdk_Network_Fetch", "requestReason = 'b'"));
        ShadowLog.clear();
        call("CALL_REQUEST_REMOTE_CONFIG_FRAMEWORK", null);
        assertTrue(logged("AP_Sdk_Network_Fetch", "requestReason = 'b'"));
        // The scheduled refresh first ticks after 20 seconds, as a periodic fetch.
        ShadowLog.clear();
        call("CALL_ENABLE_SCHEDULE_REFRESH_CONFIG", null);
        // Right after enabling, no periodic fetch is logged. idleFor then moves the looper's clock
        // forward 20 seconds, so the delayed tick runs.
        assertFalse(logged("AP_Sdk_Network_Fetch", "requestReason = 'f'"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(logged("AP_Sdk_Network_Fetch", "requestReason = 'f'"));
    }

    @Test
    public void customAudienceChangeIsReportedWhenAnyValueIsAccepted() {
        Bundle doubles = new Bundle();
        doubles.putDouble("player_level", 3);
        Bundle levels = new Bundle();
        // Not defined in the config, and set after the accepted value.
        levels.putInt("no_such_property", 1);
        Bundle extras = new Bundle();
        extras.putBundle("EXTRA_KEY_DOUBLE_PROPERTIES", doubles);
        extras.putBundle("EXTRA_KEY_LEVEL_PROPERTIES", levels);
        ShadowLog.clear();
        // One accepted double value is enough to log the fetch with reason g, even though the
        // unknown level property is rejected and logged.
        call("CALL_EDIT_CUSTOM_AUDIENCE", extras);
        assertTrue(logged("AP_Sdk", "user property 'no_such_property' is not found"));
        assertTrue(logged("AP_Sdk_Network_Fetch", "requestReason = 'g'"));
    }

    @Test
    public void customAudienceValueOfTheWrongTypeChangesNothing() {
        Bundle strings = new Bundle();
        strings.putString("player_level", "high");
        Bundle extras = new Bundle();
        extras.putBundle("EXTRA_KEY_STRING_PROPERTIES", strings);
        ShadowLog.clear();
        // A string for player_level is refused with a type message, and with nothing accepted no
        // fetch is logged.
        call("CALL_EDIT_CUSTOM_AUDIENCE", extras);
        assertTrue(logged("AP_Sdk", "set user property 'player_level' with a value of type"));
        assertFalse(logged("AP_Sdk_Network_Fetch", "requestReason = 'g'"));
    }

    @Test
    public void identityPropertyIsKeptAndReportedOnlyWhenChanged() {
        Bundle extras = new Bundle();
        extras.putString("EXTRA_KEY_CUSTOMER_USERID_VALUE", "customer-1");
        ShadowLog.clear();
        // A new customer user id is logged and triggers a fetch with reason h.
        call("CALL_EDIT_USER_PROPERTY", extras);
        assertTrue(logged("AP_App_UserProperty", "Set customerUserId = 'customer-1'"));
        assertTrue(logged("AP_Sdk_Network_Fetch", "requestReason = 'h'"));
        // The same value again changes nothing.
        ShadowLog.clear();
        call("CALL_EDIT_USER_PROPERTY", extras);
        assertFalse(logged("AP_Sdk_Network_Fetch", "requestReason = 'h'"));
    }

    @Test
    public void unknownMethodAnswersNull() {
        // A method name the provider does not handle gets a null Bundle back.
        assertNull(call("CALL_NO_SUCH_METHOD", null));
    }
}
