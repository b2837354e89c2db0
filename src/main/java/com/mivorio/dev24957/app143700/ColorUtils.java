/*
 * Color helpers: Android drawable state sets, darkening a color in HSV space, the CIEDE2000
 * difference between two CIELAB colors, and a weighted-brightness test for dark colors. The
 * methods are independent and keep no state.
 */
package com.mivorio.dev24957.app143700;

import android.graphics.Color;

public final class ColorUtils {
	/**
	 * A negative attribute id matches when that state is absent, so this set matches disabled
	 * views.
	 */
	static final int[] DISABLED_STATE_SET = {-android.R.attr.state_enabled};
	static final int[] FOCUSED_STATE_SET = {android.R.attr.state_focused};
	static final int[] ACTIVATED_STATE_SET = {android.R.attr.state_activated};
	static final int[] PRESSED_STATE_SET = {android.R.attr.state_pressed};
	static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
	static final int[] SELECTED_STATE_SET = {android.R.attr.state_selected};
	static final int[] NOT_PRESSED_OR_FOCUSED_STATE_SET =
			{-android.R.attr.state_pressed, -android.R.attr.state_focused};

	/**
	 * An empty set matches any state.
	 */
	static final int[] EMPTY_STATE_SET = new int[0];

	static final int[] PRESSED_ENABLED_STATE_SET =
			{android.R.attr.state_pressed, android.R.attr.state_enabled};
	static final int[] FOCUSED_ENABLED_STATE_SET =
			{android.R.attr.state_focused, android.R.attr.state_enabled};
	static final int[] CHECKED_ENABLED_STATE_SET =
			{android.R.attr.state_checked, android.R.attr.state_enabled};
	static final int[] SELECTED_ENABLED_STATE_SET =
			{android.R.attr.state_selected, android.R.attr.state_enabled};


	public static int darkenColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// Only the value channel is scaled, so V 1.0 becomes 0.8 while hue and saturation stay.
		// HSVToColor without an alpha argument returns a fully opaque color.
		hsv[2] *= 0.8f;
		return Color.HSVToColor(hsv);
	}

	/**
	 * Each array holds L, a and b in its first three slots. Equal inputs give 0 because every
	 * difference term vanishes. The weights kL, kC and kH are fixed at 1.
	 */
	public static double ciede2000Distance(double[] lab1, double[] lab2) {
		double l1 = lab1[0];
		double a1 = lab1[1];
		double b1 = lab1[2];

		double l2 = lab2[0];
		double a2 = lab2[1];
		double b2 = lab2[2];

		// Working values
		double dL = l2 - l1;
		double lAvg = (l1 + l2) / 2;

		double c1 = Math.sqrt(a1 * a1 + b1 * b1);
		double c2 = Math.sqrt(a2 * a2 + b2 * b2);
		double cAvg = (c1 + c2) / 2;

		// G stretches the a axis for low-chroma colors. At mean chroma 0 the seventh-power ratio
		// is 0 and a is scaled by 1.5; at mean chroma 25 the ratio is 0.5 and G is about 0.146.
		double G = (1 - Math.sqrt(Math.pow(cAvg, 7) / (Math.pow(cAvg, 7) + Math.pow(25, 7)))) / 2;
		double aP1 = a1 * (1 + G);
		double aP2 = a2 * (1 + G);
		double c1P = Math.sqrt(aP1 * aP1 + b1 * b1);
		double c2P = Math.sqrt(aP2 * aP2 + b2 * b2);
		double dC = c2P - c1P;
		double cPAvg = (c1P + c2P) / 2;

		// Hues are in radians, shifted from atan2's (-pi, pi] range into [0, 2pi).
		double h1P = Math.atan2(b1, aP1) + (Math.atan2(b1, aP1) < 0 ? Math.PI * 2 : 0);
		double h2P = Math.atan2(b2, aP2) + (Math.atan2(b2, aP2) < 0 ? Math.PI * 2 : 0);
		double dhP = h1P - h2P;
		// When the hues are more than pi apart, the mean wraps around: 350 and 10 degrees average
		// to 360 degrees rather than 180.
		double hPAvg = (Math.abs(dhP) > Math.PI ? h1P + h2P + Math.PI * 2 : h1P + h2P) / 2;
		double dHP = (Math.abs(dhP) <= Math.PI) ?
				(h2P - h1P) : ((h2P <= h1P) ?
					(h2P - h1P + Math.PI * 2) : (h2P - h1P - Math.PI * 2));
		double dHP2 = 2 * Math.sin(dHP / 2) * Math.sqrt(c1P * c2P);
		
		double T = 1 - 0.17 * Math.cos(hPAvg - Math.PI / 6) + 0.24 * Math.cos(2 * hPAvg) +
				0.32 * Math.cos(3 * hPAvg + Math.PI / 30) -
				0.20 * Math.cos(4 * hPAvg - 63 * Math.PI / 180);

		double sL = 1 + ((0.015 * ((lAvg - 50) * (lAvg - 50))) / Math.sqrt(20 + ((lAvg - 50) * (lAvg - 50))));
		double sC = 1 + 0.045 * cPAvg;
		double sH = 1 + 0.015 * cPAvg * T;

		// The rotation angle peaks at pi/6 when the mean hue is 275 degrees and falls off as a
		// Gaussian with a 25-degree width.
		double dTheta = Math.PI / 6 * Math.exp(-1 *
				(((180 / Math.PI) * hPAvg - 275) / 25) * (((180 / Math.PI) * hPAvg - 275) / 25));

		double rc = 2 * Math.sqrt(Math.pow(cPAvg, 7) / (Math.pow(cPAvg, 7) + Math.pow(25, 7)));
		double rt = -rc * Math.sin(2 * dTheta);
		
		double kL = 1, kC = 1, kH = 1;
		
		double dE = Math.sqrt(
				((dL / (kL * sL)) * (dL / (kL * sL))) +
				((dC / (kC * sC)) * (dC / (kC * sC))) +
				((dHP2 / (kH * sH)) * (dHP2 / (kH * sH))) +
				rt * (dC / (kC * sC)) * (dHP2 / (kH * sH)));

		return dE;
	}

	public static boolean isDarkColor(int color) {
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		// Pure red gives 255*255*0.241, about 15671, which is below 16900, so it counts as dark;
		// white sums to 65025 and does not.
		int brightnessSquared = (int)(r * r * 0.241 + g * g * 0.691 + b * b * 0.068);
		return brightnessSquared < 130 * 130;
	}

}
