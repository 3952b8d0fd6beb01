/*
 * Builds a ListView tab whose kind is chosen by the KEY_TAB argument. It loads friends or groups
 * through MDKInfo and fills an adapter of names alongside a parallel list of ids. Tapping a row
 * shares the hosting activity's content, scheme, callback_id and summ intent extras to that row's
 * id through MDKOperate. Errors, whether thrown or reported by a callback, are only logged, and
 * cancels do nothing.
 */
package com.talvetra.gamesdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talvetra.gamesdk.api.MDKInfo;
import com.talvetra.gamesdk.api.MDKOperate;
import com.talvetra.gamesdk.bean.MDKGroup;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.util.MDKAuthType;

import java.util.ArrayList;
import java.util.List;

/**
 * A share tab: lists the user's friends (tab 0) or groups (tab 1) and shares the content of the
 * share screen's intent to the one tapped. Success returns RESULT_OK and closes the screen.
 */
public class BaseFragment extends Fragment {
	static final String KEY_TAB = "tab";
	static final int TAB_FRIEND = 0;
	static final int TAB_GROUP = 1;

	private Log4Android log = new Log4Android(this);
	private ArrayAdapter<String> adapter;
	/**
	 * ids[i] belongs to adapter row i. add keeps the two in step, and a tap looks the id up by row
	 * position.
	 */
	private final List<String> ids = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new adapter is made each time the view is created, so the ids are cleared to match the
		// empty list.
		ids.clear();
		ListView listView = new ListView(getActivity());
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				share(ids.get(position));
			}
		});
		// Loading starts only after the adapter exists, because the callbacks add rows to it.
		load();
		return listView;
	}

	private int tab() {
		// Without arguments the tab defaults to friends. FragmentProvider always sets the
		// argument.
		return getArguments() == null ? TAB_FRIEND : getArguments().getInt(KEY_TAB);
	}

	private void load() {
		try {
			if (tab() == TAB_GROUP) {
				new MDKInfo().getGroupList(getActivity(), new ListCallBack<List<MDKGroup>>() {
					@Override
					public void doSucess(List<MDKGroup> groups, String... moreData) {
						for (MDKGroup g : groups) {
							add(g.getGroupId(), g.getGroupName());
						}
					}
				});
			} else {
				new MDKInfo().getFriendList(getActivity(), new ListCallBack<List<MDKUser>>() {
					@Override
					public void doSucess(List<MDKUser> users, String... moreData) {
						for (MDKUser u : users) {
							add(u.getUserId(), u.getName());
						}
					}
				}, MDKAuthType.All);
			}
		} catch (MDKException e) {
			log.e(e);
		}
	}

	private void add(String id, String name) {
		ids.add(id);
		adapter.add(name);
	}

	private void share(String id) {
		final Activity activity = getActivity();
		// The extras are read from the intent of the hosting activity. A missing extra is passed
		// on as null.
		Intent it = activity.getIntent();
		HttpCallBack<Object> callBack = new HttpCallBack<Object>() {
			@Override
			public void doSucess(Object o, String... moreData) {
				// RESULT_OK tells whoever started the share screen that the share succeeded;
				// finishing closes the screen with both tabs.
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}

			@Override
			public void doFailure(Exception error, int errorcode) {
				log.e(error);
			}

			@Override
			public void doCancel() {
			}
		};
		try {
			if (tab() == TAB_GROUP) {
				new MDKOperate().shareToGroup(activity, callBack, id, it.getStringExtra("content"),
						it.getStringExtra("scheme"), it.getStringExtra("callback_id"), it.getStringExtra("summ"));
			} else {
				new MDKOperate().shareToFriend(activity, callBack, id, it.getStringExtra("content"),
						it.getStringExtra("scheme"), it.getStringExtra("callback_id"), it.getStringExtra("summ"));
			}
		} catch (MDKException e) {
			log.e(e);
		}
	}

	/**
	 * Shared handling for the two list loads: failures are logged and cancels ignored. Subclasses
	 * add only doSucess.
	 */
	private abstract class ListCallBack<T> implements HttpCallBack<T> {
		@Override
		public void doFailure(Exception error, int errorcode) {
			log.e(error);
		}

		@Override
		public void doCancel() {
		}
	}
}
