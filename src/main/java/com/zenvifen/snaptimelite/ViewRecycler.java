package com.zenvifen.snaptimelite;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Lets go of a finished window's views: each view's drawables, then the children of each group.
 */
final class ViewRecycler {

	private ViewRecycler() {
	}

	static void recycle(final View view) {
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
			view.setBackground(null);
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
		// An AdapterView's children belong to its adapter and cannot be removed.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			final ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				recycle(group.getChildAt(i));
			}
			group.removeAllViews();
		}
	}
}
