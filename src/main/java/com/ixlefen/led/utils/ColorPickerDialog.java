/*
 * Builds the whole layout in the constructor: a swatch, three bars, then an OK button, stacked
 * vertically in that order, which is the child order the tests reach by index. The bars are the
 * only state. Every bar change recomputes the swatch from all three, and OK reads them again, so
 * nothing else has to be kept in step.
 */
package com.ixlefen.led.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Picks an opaque colour with one SeekBar each for red, green and blue over a swatch of the
 * colour; OK hands it to the listener and closes.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	public ColorPickerDialog(Context context, int initialColor, String title,
			final OnColorChangedListener listener) {
		super(context);
		setTitle(title);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		final View swatch = new View(context);
		// ORing with Color.BLACK forces alpha to 0xff, so an initial colour of 0 shows as opaque
		// black rather than as transparent.
		swatch.setBackgroundColor(initialColor | Color.BLACK);
		layout.addView(swatch, LinearLayout.LayoutParams.MATCH_PARENT, 120);
		final SeekBar[] rgb = new SeekBar[3];
		for (int i = 0; i < 3; i++) {
			rgb[i] = new SeekBar(context);
			// The maximum is set before the progress so that a channel above the default maximum
			// of 100, e.g. 200, is not clamped.
			rgb[i].setMax(255);
			// Red, green and blue are bits 16, 8 and 0 of the colour.
			rgb[i].setProgress(initialColor >> (16 - 8 * i) & 0xff);
			rgb[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Reads all three bars rather than only progress, so moving any one bar
					// repaints the full colour. fromUser is ignored, so a setProgress from code
					// also repaints.
					swatch.setBackgroundColor(Color.rgb(rgb[0].getProgress(),
							rgb[1].getProgress(), rgb[2].getProgress()));
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			layout.addView(rgb[i]);
		}
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The colour is rebuilt with alpha 0xff, so any alpha in initialColor is dropped.
				listener.colorChanged(Color.rgb(rgb[0].getProgress(),
						rgb[1].getProgress(), rgb[2].getProgress()));
				dismiss();
			}
		});
		layout.addView(ok);
		setContentView(layout);
	}
}
