/*
 * Fills a MyDynamicListPreference with entries and values; the size populators implement it.
 */
package com.zenvifen.snaptimelite;

public interface ListPopulator {
	void populate(final MyDynamicListPreference listPreference);
} // interface ListPopulator
