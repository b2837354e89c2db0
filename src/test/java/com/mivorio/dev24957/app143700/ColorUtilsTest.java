/*
 * Runs ColorUtils' colour helpers under Robolectric: darkening, the dark or light test and the
 * CIEDE2000 distance between two Lab colours.
 */
package com.mivorio.dev24957.app143700;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorUtilsTest {
    @Test
    public void darkensTellsDarkFromLightAndMeasuresCiede2000() {
        // The input is pure red at half alpha; the result is expected fully opaque with red
        // lowered from 0xFF to 0xCC, that is 255 to 204.
        assertEquals(0xFFCC0000, ColorUtils.darkenColor(0x80FF0000));

        assertTrue(ColorUtils.isDarkColor(Color.BLUE));
        assertFalse(ColorUtils.isDarkColor(Color.GREEN));

        // Pair 1 of Sharma, Wu and Dalal's CIEDE2000 test data.
        assertEquals(2.0425, ColorUtils.ciede2000Distance(new double[] {50, 2.6772, -79.7751}, new double[] {50, 0, -82.7485}), 1e-4);
    }
}
