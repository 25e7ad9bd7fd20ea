/*
 * No menu constants are declared; instances are blocked by the private constructor.
 */
package com.mitaza.jewelpuzzle.launcher;

public final class R$menu {
    private R$menu() {
    }
}
