/*
 * Each static method forwards its arguments unchanged to the same-named MathBase method and
 * returns its result, so min, max, clamp and the sequence and pair factories behave exactly as in
 * MathBase.
 */
package app.math;

import source.IntSource;

public final class MathUtil extends MathBase {
    public static int min(int a, int b) {
        return MathBase.min(a, b);
    }

    public static long min(long a, long b) {
        return MathBase.min(a, b);
    }

    public static int max(int a, int b) {
        return MathBase.max(a, b);
    }

    public static long max(long a, long b) {
        return MathBase.max(a, b);
    }

    /**
     * Arguments pass in value, lower, upper order, matching MathBase.clamp.
     */
    public static int clamp(int d, int min, int max) {
        return MathBase.clamp(d, min, max);
    }

    public static long clamp(long d, long min, long max) {
        return MathBase.clamp(d, min, max);
    }

    public static IntSequence create(int startInclusive, int stopExclusive) {
        return MathBase.create(startInclusive, stopExclusive);
    }

    /**
     * Returns whatever MathBase.apply computes from the pair and the source.
     */
    public static int apply(IntPair arr, IntSource l) {
        return MathBase.apply(arr, l);
    }

    public static IntSequence withIndex(IntSequence iter, int limit) {
        return MathBase.withIndex(iter, limit);
    }

    public static IntPair createPair(int first, int second) {
        return MathBase.createPair(first, second);
    }
}
