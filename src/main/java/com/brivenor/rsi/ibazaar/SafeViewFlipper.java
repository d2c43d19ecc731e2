/*
 * Only detach differs from ViewFlipper, and there is only a Context constructor, so this view is
 * built in code; LayoutInflater needs a constructor that also takes an AttributeSet.
 */
package com.brivenor.rsi.ibazaar;

import android.content.Context;
import android.widget.ViewFlipper;

/**
 * ViewFlipper that survives being detached after its receiver is already gone: some Android
 * versions throw IllegalArgumentException there, and the flipper then only stops.
 */
public class SafeViewFlipper extends ViewFlipper {

	public SafeViewFlipper(Context context) {
		super(context);
	}

	@Override
	protected void onDetachedFromWindow() {
		try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException e) {
			// Stopping here keeps the flipper from going on flipping after the detach call failed.
			stopFlipping();
		}
	}
}
