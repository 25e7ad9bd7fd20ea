/*
 * Dialog screen that shows the web page named by the url extra, with an agree button and, in agree
 * style, a decline button. A tap stores the choice through GdprConsentManager.setGranted and
 * closes the screen.
 */
package com.pelvinia.app.framework;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.pelvinia.R$id;
import com.pelvinia.R$layout;

import ui.DialogActivity;

public class GdprConsentReadActivity extends DialogActivity {
    // Records the user's choice in GdprConsentManager.
    private GdprConsentManager.ConsentActionListener actionListener = new GdprConsentManager.ConsentActionListener() {
        @Override
        public void onAccept() {
            GdprConsentManager.setGranted(true);
        }

        @Override
        public void onDecline() {
            GdprConsentManager.setGranted(false);
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        setContentView(R$layout.bf_activity_gdpr_consent_read);
        // A missing alertStyle extra reads as 0, which is CONTINUE_STYLE; that style hides the
        // decline button, so only agreeing is offered.
        if (GdprConsentManager.ConsentStyle.fromValue(intent.getIntExtra("alertStyle", 0)) == GdprConsentManager.ConsentStyle.CONTINUE_STYLE) {
            findViewById(R$id.tvDoNotAgree).setVisibility(View.GONE);
        }
        String url = intent.getStringExtra("url");
        WebView webView = findViewById(R$id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        findViewById(R$id.tvAgreeContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onAccept();
                }
                // The screen closes after either choice. setGranted has already updated the
                // in-memory state by then, though its stored write may still be pending.
                finish();
            }
        });
        findViewById(R$id.tvDoNotAgree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onDecline();
                }
                finish();
            }
        });
    }
}
