/*
 * List preference whose entries are filled on demand: a ListPopulator set through setListener is
 * asked to populate the list each time the preference is clicked.
 */
package com.zenvifen.snaptimelite;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class MyDynamicListPreference extends ListPreference {

    public MyDynamicListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
     }

	public void setListener(ListPopulator lst) {
		listener = lst;
	}
 
	private ListPopulator listener;
 
	// Let the listener fill the list before it is shown.
	@Override
	protected void onClick() {
		if (listener != null) listener.populate(this);
		super.onClick();
	}

}
