/*
 * Creates one BaseFragment per tab and stores it in the caller's map under the tab number. The map
 * key and each fragment's KEY_TAB argument therefore always agree.
 */
package com.talvetra.gamesdk.fragment;

import android.os.Bundle;

import java.util.Map;

/**
 * Fills the share screen's page map: 0 = friends list, 1 = groups list.
 */
public class FragmentProvider {
	private Map<Integer, BaseFragment> fragments;

	public FragmentProvider(Map<Integer, BaseFragment> fragments) {
		this.fragments = fragments;
	}

	public void addFragment() {
		// Covers TAB_FRIEND through TAB_GROUP, that is 0 and 1. An existing entry under either key
		// is replaced.
		for (int tab = BaseFragment.TAB_FRIEND; tab <= BaseFragment.TAB_GROUP; tab++) {
			BaseFragment fragment = new BaseFragment();
			Bundle args = new Bundle();
			args.putInt(BaseFragment.KEY_TAB, tab);
			fragment.setArguments(args);
			fragments.put(tab, fragment);
		}
	}
}
