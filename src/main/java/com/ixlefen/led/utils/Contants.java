/*
 * Constants shared by the LED code: a delay ceiling, default text size and speed, default colors,
 * and two dot-shape codes.
 */
package com.ixlefen.led.utils;

import android.graphics.Color;

public class Contants {
	public static final int MAX_DELAY = 1000;
	
	public static final int DEFAULT_TEXT_SIZE = 16;
	public static final int DEFAULT_SPEED = 90;
	
	/**
	 * Color.rgb packs these into ARGB ints with full alpha.
	 */
	public static final int DEFAULT_DOT_BK_COLOR = Color.rgb(20, 29, 36);
	public static final int DEFAULT_TEXT_COLOR = Color.rgb(252, 254, 229);
	
	public static final int SHAPE_RECT = 1;
	public static final int SHAPE_CIRCLE = 2;
}
