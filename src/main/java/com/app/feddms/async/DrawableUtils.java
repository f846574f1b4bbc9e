/*
 * Builds drawables in code: a filled GradientDrawable with a given shape, color and corner radius,
 * and a StateListDrawable assembled from parallel arrays.
 */
package com.app.feddms.async;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtils {

	public static GradientDrawable createRoundedShape(int shape,
			int cornerRadius, int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(shape);
		drawable.setColor(color);
		drawable.setCornerRadius(cornerRadius);

		return drawable;
	}

	public static StateListDrawable createStateListDrawable(int[] states,
			Drawable[] drawables) {

		StateListDrawable drawable = new StateListDrawable();
		// Pairs by index up to the shorter array, so 3 states with 2 drawables adds 2 entries;
		// each state becomes a one-state set.
		for (int i = 0; i < Math.min(states.length, drawables.length); i++) {

			drawable.addState(new int[] { states[i] }, drawables[i]);
		}

		return drawable;
	}

}
