/*
 * Empty namespace class: zero fields, and its private constructor blocks instances.
 */
package com.mitaza.jewelpuzzle.launcher;

public final class R$font {
    private R$font() {
    }
}
