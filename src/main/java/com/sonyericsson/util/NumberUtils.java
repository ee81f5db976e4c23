/*
 * Stateless static helpers for clamping numbers to a range and for lenient integer parsing.
 */
package com.sonyericsson.util;

/**
 * Clamping and parsing helpers.
 */
public final class NumberUtils {

    private NumberUtils() {
    }

    /**
     * Clamps a value to the range 0..max.
     */
    public static float clampFloat(float value, float max) {
        // The max check runs last, so a negative max wins: clampFloat(3, -1) gives -1. A NaN value
        // stays NaN, because Math.max and Math.min pass NaN through.
        return Math.min(Math.max(value, 0.0f), max);
    }

    /**
     * Clamps a value to the range min..max.
     */
    public static int clampInt(int value, int min, int max) {
        // If min > max, the result is always max: clampInt(5, 10, 2) gives 2.
        return Math.min(Math.max(value, min), max);
    }

    /**
     * Parses a decimal int, giving defaultValue for null or unparsable text.
     */
    public static int parseIntOrDefault(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }

        try {
            // trim lets " 42 " parse as 42; text such as "4.2" or "0x2A" still falls to the
            // default.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
