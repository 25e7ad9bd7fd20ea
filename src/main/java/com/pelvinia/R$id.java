/*
 * View ids the consent screen looks up to reach its web view and its two buttons.
 */
package com.pelvinia;

public final class R$id {
    public static final int tvAgreeContinue = 2131361977;
    public static final int tvDoNotAgree = 2131361979;
    public static final int webView = 2131362592;

    private R$id() {
    }
}
