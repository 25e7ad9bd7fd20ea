/*
 * Exercises GdprConsentManager and GdprConsentReadActivity under Robolectric. Without qualifiers
 * the device sits outside the EEA and no choice is needed; the "de-rDE" qualifier makes the user
 * an EEA user whose consent starts unconfirmed. The manager's state is written as integers to the
 * "BFGdprConsent" preferences on a background thread, so the tests poll it through waitForStored
 * while running the main looper. Its listener list is static, which is why tearDown empties it
 * through FreshStart.
 */
package com.pelvinia.app.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.pelvinia.R$id;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.prefs.PreferenceStore;

/**
 * GDPR consent: the EEA decision at start, the stored choice with its listeners, and the consent
 * screen that records the user's choice.
 */
@RunWith(RobolectricTestRunner.class)
public class GdprConsentTest {
    /**
     * The screen receives this in its intent; one test checks the web view loaded exactly this
     * address.
     */
    private static final String URL = "https://example.com/privacy";

    @After
    public void tearDown() throws Exception {
        FreshStart.reset();
    }

    @Test
    public void userOutsideTheEeaNeedsNoConsent() {
        assertFalse(GdprConsentManager.isGdprUser());
        // Outside the EEA the state is ACCEPTED without the user choosing anything, and
        // GdprUserState is stored as 2.
        assertEquals(GdprConsentManager.ConsentState.ACCEPTED, GdprConsentManager.getConsentState());
        assertEquals(2, waitForStored("GdprUserState", 2));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void eeaUserChoiceIsStoredAndListenersAreTold() {
        assertTrue(GdprConsentManager.isGdprUser());
        // An EEA user starts unconfirmed until setGranted is called.
        assertEquals(GdprConsentManager.ConsentState.TO_BE_CONFIRMED, GdprConsentManager.getConsentState());
        List<String> changes = new ArrayList<>();
        // Each transition is recorded as "old>new", so the list shows both order and count of
        // notifications.
        GdprConsentManager.addGdprStateListener((oldState, newState) -> changes.add(oldState + ">" + newState));

        GdprConsentManager.setGranted(false);
        // Declining is stored as 2 in GrantedState; accepting is stored as 1, as checked at the
        // end.
        assertEquals(2, waitForStored("GrantedState", 2));
        // Declining again changes nothing, and the expected list has only two entries, so an
        // unchanged state reaches no listener.
        GdprConsentManager.setGranted(false);
        GdprConsentManager.setGranted(true);

        assertEquals(GdprConsentManager.ConsentState.ACCEPTED, GdprConsentManager.getConsentState());
        assertEquals(Arrays.asList("TO_BE_CONFIRMED>DECLINED", "DECLINED>ACCEPTED"), changes);
        assertEquals(1, waitForStored("GrantedState", 1));
    }

    @Test
    public void consentScreenShowsTheDocumentAndHidesDeclineInContinueStyle() {
        // Style 0 shows only the continue button; the decline button is hidden.
        GdprConsentReadActivity activity = Robolectric.buildActivity(GdprConsentReadActivity.class,
                screen(0)).setup().get();

        WebView webView = activity.findViewById(R$id.webView);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R$id.tvDoNotAgree).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R$id.tvAgreeContinue).getVisibility());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void agreeOnTheConsentScreenGrantsAndCloses() {
        GdprConsentReadActivity activity = Robolectric.buildActivity(GdprConsentReadActivity.class,
                screen(1)).setup().get();

        // In style 1 agreeing grants consent and finishes the activity.
        activity.findViewById(R$id.tvAgreeContinue).performClick();

        assertEquals(GdprConsentManager.ConsentState.ACCEPTED, GdprConsentManager.getConsentState());
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void declineOnTheConsentScreenRefusesAndCloses() {
        GdprConsentReadActivity activity = Robolectric.buildActivity(GdprConsentReadActivity.class,
                screen(1)).setup().get();

        // Style 1 shows the decline button, unlike style 0.
        assertEquals(View.VISIBLE, activity.findViewById(R$id.tvDoNotAgree).getVisibility());
        activity.findViewById(R$id.tvDoNotAgree).performClick();

        assertEquals(GdprConsentManager.ConsentState.DECLINED, GdprConsentManager.getConsentState());
        assertTrue(activity.isFinishing());
    }

    private static Intent screen(int alertStyle) {
        // The activity reads the document address from "url" and the button layout from
        // "alertStyle".
        return new Intent(RuntimeEnvironment.getApplication(), GdprConsentReadActivity.class)
                .putExtra("url", URL).putExtra("alertStyle", alertStyle);
    }

    /** The state is written on a background thread; waits up to 5 s for the expected value. */
    private static int waitForStored(String key, int expected) {
        PreferenceStore prefs = PreferenceStore.open(RuntimeEnvironment.getApplication(), "BFGdprConsent");
        // Five seconds from now; past this the loop gives up and returns the last value read.
        long end = System.currentTimeMillis() + 5000;
        int stored = 0;
        do {
            try {
                // Each round waits 20 ms for the background write before reading.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // On interrupt the loop stops and the last value read is returned.
                break;
            }
            // delivers the change notification the write posts to the main thread
            shadowOf(Looper.getMainLooper()).idle();
            // 0 is read while nothing is stored yet.
            stored = prefs.getInt(key, 0);
        } while (stored != expected && System.currentTimeMillis() < end);
        // Returning the value actually seen lets the caller's assertEquals report it when the wait
        // timed out.
        return stored;
    }
}
