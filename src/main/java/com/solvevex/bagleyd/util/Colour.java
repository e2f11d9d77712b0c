/*
 * Holds an immutable RGB triple. The int constructor takes the red, green and blue of an Android
 * colour and drops its alpha, and getRGB builds an opaque colour int from them.
 */
package com.solvevex.bagleyd.util;

import android.graphics.Color;

// An RGB colour, each part from 0 to 255.
public class Colour {
	private final int red;
	private final int green;
	private final int blue;

	public Colour(int color) {
		this(Color.red(color), Color.green(color), Color.blue(color));
	}

	public Colour(int red, int green, int blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public int getRed() {
		return red;
	}

	public int getGreen() {
		return green;
	}

	public int getBlue() {
		return blue;
	}

	// the Android colour int, to paint with
	public int getRGB() {
		return Color.rgb(red, green, blue);
	}
}
