/*
 * Hosts a two-tab pager for sharing, with a friends tab (0) and a groups tab (1), plus a tab bar
 * of two LinearLayouts. initViews fills the shared fragments map through FragmentProvider, hands
 * the map to TabPagerAdapter and picks the starting page from the "share_type" extra. initEvents
 * then wires the tab clicks and highlights that page's tab. Swipes and tab clicks both go through
 * setCurrentTab and selectTab, which keep currentTab, the pager page, the tab highlight and the
 * activity title in step.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talvetra.gamesdk.fragment.BaseFragment;
import com.talvetra.gamesdk.fragment.FragmentProvider;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.widget.ScrollViewPager;

import java.util.HashMap;
import java.util.Map;

public class MDKShareActivity extends FragmentActivity implements View.OnClickListener{
	private ScrollViewPager viewPager;
	private boolean touchScrollEnabled = true;
	private int currentTab = -1;
	/**
	 * Zero is passed to setOffscreenPageLimit. ViewPager raises limits below 1 to 1, so one
	 * neighbouring page stays loaded on each side.
	 */
	private int pageLimit = 0;
	
	private FragmentProvider fragmentProvider = null;
	@SuppressLint("UseSparseArrays")
	private Map<Integer, BaseFragment> fragments = new HashMap<Integer, BaseFragment>();
	
	Log4Android log = new Log4Android(this);
	private LinearLayout contactTabBoth = null;
	private LinearLayout contactTabGroup = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout",
				"mdk_activity_share_tabs"));

		initViews();
		initEvents();
	}

	private void initViews() {
		viewPager = (ScrollViewPager) findViewById(MResource.getIdByName(
				this, "id", "pagertabcontent"));
		viewPager.setEnableTouchScroll(touchScrollEnabled);
		viewPager.setOffscreenPageLimit(pageLimit);

		// add fragments
		fragmentProvider = new FragmentProvider(fragments);
		fragmentProvider.addFragment();

		log.d("fragments size = " + fragments.size());
		viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(),
				fragments));
		viewPager.setOnPageChangeListener(pageChangeListener);

		// 好友，群组
		contactTabBoth = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "contact_tab_both"));
		contactTabGroup = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "contact_tab_group"));
		
		// A missing extra yields -1. Both -1 and 2 open tab 0, and any other value is used
		// directly as the page index, so 1 opens the groups page.
		currentTab = getIntent().getIntExtra("share_type", -1);
		if (currentTab == -1 || currentTab == 2) {
			setCurrentTab(0);
		} else {
			setCurrentTab(currentTab);
		}
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	public void initEvents() {
		contactTabBoth.setOnClickListener(this);
		contactTabGroup.setOnClickListener(this);
		// This runs after initViews has set currentTab, so the highlight matches the starting
		// page.
		selectTab(currentTab);
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			Fragment fragment = fragments.get(position);
			// The tabs and currentTab follow a swipe only when the map holds a fragment for that
			// position.
			if (fragment != null) {
				selectTab(position);
				currentTab = position;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	

	class TabPagerAdapter extends FragmentPagerAdapter {

		private Map<Integer, BaseFragment> fragments;

		public TabPagerAdapter(FragmentManager fm,
				Map<Integer, BaseFragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			// When the map is null or empty, every position returns null.
			return fragments == null || fragments.size() == 0 ? null
					: fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments == null ? 0 : fragments.size();
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The fragment the manager actually attaches, possibly one it restored, is written
			// back into the map. This way fragments.get in onPageSelected sees the live instance.
			Object object = super.instantiateItem(container, position);
			fragments.put(position, (BaseFragment) object);
			return object;
		}
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (viewPager != null) {
			// Stores the visible page index under "tab".
			outState.putInt("tab", viewPager.getCurrentItem());
		}
		super.onSaveInstanceState(outState);
	}

	public void setCurrentTab(int currentTab) {
		if (viewPager != null) {
			viewPager.setCurrentItem(currentTab);
		}
		this.currentTab = currentTab;
	}

	@Override
	public void onClick(View v) {
		// A click moves the pager to that page and then refreshes the highlight and title through
		// switchTab.
		if (v == contactTabBoth) {
			setCurrentTab(0);
			switchTab(0);
		} else if (v == contactTabGroup) {
			setCurrentTab(1);
			switchTab(1);
		}
	}
	
	/**
	 * 选中好友、群组之一
	 */
	private void selectTab(int pos) {
		// Positions other than 0 and 1 leave the tab selection and the title as they are.
		switch (pos) {
		case 0:
			contactTabBoth.setSelected(true);
			contactTabGroup.setSelected(false);
			setTitle("好友列表");
			break;
		case 1:
			contactTabBoth.setSelected(false);
			contactTabGroup.setSelected(true);
			setTitle("群组列表");
			break;
		}
	}
	
	/**
	 * 切换
	 */
	private void switchTab(int pos) {
		// Both branches set the page and the highlight; only the order of the two calls differs.
		switch (pos) {
		case 0:
			setCurrentTab(0);
			selectTab(0);
			break;
		case 1:
			selectTab(1);
			setCurrentTab(1);
			break;
		}
	}
}
