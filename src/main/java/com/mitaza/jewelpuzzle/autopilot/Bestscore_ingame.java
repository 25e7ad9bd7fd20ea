/*
 * Holds a list of integer modes and a repeat count. The setter stores the given list reference as
 * is and does no validation.
 */
package com.mitaza.jewelpuzzle.autopilot;

import java.util.List;

public class Bestscore_ingame {

    private List<Integer> mode;
    private int repeat;

    public List<Integer> getMode() {
        return mode;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setMode(List<Integer> mode) {
        this.mode = mode;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

}
