/*
 * Shows a friend list for a pending trade and sends the trade to the friend the user taps.
 * onCreate builds the list and its adapter, attaches the click handler, then reads the trade
 * extras and requests the friend list through MDKInfo. friendListCallBack fills FriendsAdapter
 * when the list arrives. A tap passes the friend's id, along with productId, tradeNo and ploy from
 * the launching intent, to PayTaskRunner, and sendMessageCallBack reports the outcome. Those three
 * fields are filled only in loadFriendList, so every tap relies on it having run.
 */
package com.talvetra.gamesdk.trade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.MDKInfo;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.Image;
import com.talvetra.gamesdk.http.ImageLoader;
import com.talvetra.gamesdk.util.MDKAuthType;
import com.talvetra.gamesdk.util.MDKSexType;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend picker for a trade: tapping a friend sends the purchase to that friend as a message. The
 * back key, a successful send and a failed send each broadcast "com.talvetra.gamesdk.TRADE" with
 * action 1, limited to this app's package, and then close the screen.
 */
public class MDKFrinedsListActivity extends AsyncTaskActivity {

	private HandyListView friendListView = null;
	private FriendsAdapter friendsAdapter = null;
	/**
	 * Read from the launching intent in loadFriendList and passed unchanged with every message
	 * request.
	 */
	private Ploy ploy = null;
	private String productId = null;
	private String tradeNo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(MDKFrinedsListActivity.this, "layout", "mdk_activity_trade_friend"));

		// The view must exist before the listener is attached. The request comes last so that the
		// extras it reads are in place before any row can be tapped.
		initListView();
		setItemClickListener();

		loadFriendList();
	}

	private void initListView() {
		friendListView = (HandyListView) findViewById(MResource.getIdByName(MDKFrinedsListActivity.this, "id", "fragment_share_listview"));
		friendsAdapter = new FriendsAdapter(getApplicationContext(), friendListView);
		friendListView.setAdapter(friendsAdapter);
	}

	private void setItemClickListener() {
		friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The position indexes straight into the adapter's list, which friendListCallBack
				// fills in the order the list was returned.
				String userId = friendsAdapter.getUser(position).getUserId();

				try {
					new PayTaskRunner().requestType6Msg(MDKFrinedsListActivity.this, sendMessageCallBack, "正在发送信息...", userId, productId, tradeNo, ploy);
				} catch (MDKException e) {
					// A thrown MDKException is only printed, so no toast or broadcast follows and
					// the screen stays open.
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Keeps the friends in a plain list that the activity replaces through clear and addUser
	 * followed by notifyDataSetChanged. The list view is kept only to pass to ImageLoader.
	 */
	private static class FriendsAdapter extends BaseAdapter {

		private List<MDKUser> users = null;
		LayoutInflater inflater = null;
		HandyListView listView = null;
		Context context = null;
		@Override
		public Object getItem(int i) {
			return getUser(i);
		}

		public FriendsAdapter(Context context, HandyListView listView) {
			users = new ArrayList<MDKUser>();
			this.listView = listView;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
		}

		@Override
		public int getCount() {
			return users.size();
		}

		public MDKUser getUser(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id comes from the user's hashCode, not from its position.
			return users.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder =null;
			// Rows are recycled. A new row is inflated once and its child views are cached in a
			// ViewHolder tag, so later calls only rebind the data.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(MResource.getIdByName(context, "layout", "mdk_listitem_user"), null);
	            viewHolder.nameView = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "userlist_tv_name"));
	            viewHolder.ageView=(TextView)convertView.findViewById(MResource.getIdByName(context, "id", "userlist_tv_age"));
	            viewHolder.signView=(TextView)convertView.findViewById(MResource.getIdByName(context, "id", "userlist_tv_sign"));
	            viewHolder.distanceView = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "userlist_tv_distance"));
	            viewHolder.distanceTimeView = (TextView)convertView.findViewById(MResource.getIdByName(context, "id", "userlist_tv_distancetime"));
	            viewHolder.photoView = (ImageView) convertView.findViewById(MResource.getIdByName(context, "id", "userlist_iv_photo"));
	            convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			MDKUser user = getUser(position);
			viewHolder.nameView.setText(user.getDisplayName());
			setSexBackground(user, viewHolder.ageView);
			viewHolder.ageView.setText(new StringBuilder().append(user.getAge()).toString());
			viewHolder.signView.setText(user.getSign());
			// Distance is a string. "-1" shows 未知 and "-2" shows 隐身. Anything else is parsed as a
			// number, divided by 1000 and given a km suffix, so "2500" reaches DistanceFormatter
			// as 2.5. A non-numeric value makes Double.valueOf throw NumberFormatException.
			if (user.getDistance().equalsIgnoreCase("-1")) {
				viewHolder.distanceView.setText("未知");
			} else if (user.getDistance().equalsIgnoreCase("-2")) {
				viewHolder.distanceView.setText("隐身");
			} else {
				double distance = Double.valueOf(user.getDistance());
				viewHolder.distanceView.setText(new StringBuilder(String.valueOf(DistanceFormatter.format(distance / 1000.0))).append("km").toString());
			}
			viewHolder.distanceTimeView.setText(user.getDistanceTimeString());

			// Only the first small photo is loaded. With none, the image is cleared so that a
			// recycled row does not keep the previous user's photo.
			if (user.getSmallPhotoUrls().length > 0) {
				Log.i("TAG",user.getSmallPhotoUrls()[0]);
				ImageLoader.loadImage(new Image(user.getSmallPhotoUrls()[0], true), viewHolder.photoView, listView);
			} else {
				viewHolder.photoView.setImageDrawable(null);
			}

			return convertView;
		}

		class ViewHolder {
			TextView nameView;
			TextView ageView;
			TextView signView;
			TextView distanceView;
			TextView distanceTimeView;
			ImageView photoView;
		}

		public void clear() {
			users.clear();
			
		}

		public void addUser(MDKUser u) {
			users.add(u);
		}
		@SuppressLint("NewApi")
		private void setSexBackground(MDKUser user, TextView age) {
			if (user != null) {
				if (user.getSexType() == MDKSexType.Female) {
					Drawable sexIcon = context.getResources().getDrawable(MResource.getIdByName(context, "drawable", "mdk_wemen"));
					// setCompoundDrawables draws with whatever bounds the drawable already has, so
					// they are set to its minimum size first.
					sexIcon.setBounds(0, 0, sexIcon.getMinimumWidth(), sexIcon.getMinimumHeight());
					// setBackground exists only from API 16, so older devices use the deprecated
					// setBackgroundDrawable.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						age.setBackgroundDrawable(context.getResources().getDrawable(MResource.getIdByName(context, "drawable", "mdk_round_wemen")));
					}else{
						age.setBackground(context.getResources().getDrawable(MResource.getIdByName(context, "drawable", "mdk_round_wemen")));
					}
					age.setCompoundDrawables(sexIcon, null, null, null);
				} else {
					Drawable sexIcon = context.getResources().getDrawable(MResource.getIdByName(context, "drawable", "mdk_man"));
					sexIcon.setBounds(0, 0, sexIcon.getMinimumWidth(), sexIcon.getMinimumHeight());
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						age.setBackgroundDrawable(context.getResources().getDrawable(MResource.getIdByName(context, "drawable", "mdk_round_supplement")));
					} else {
						age.setBackground(context.getResources().getDrawable(MResource.getIdByName(context, "drawable", "mdk_round_supplement")));
					}
					age.setCompoundDrawables(sexIcon, null, null, null);
				}
			}
		}
	}
	private void loadFriendList() {
		Intent intent = getIntent();
		// These extras supply productId and tradeNo, which every later tap sends along.
		if (intent != null) {
			tradeNo = intent.getStringExtra("app_trade_no");
			productId = intent.getStringExtra("productid");
		}
		ploy = (Ploy) intent.getParcelableExtra("key_ploy_id");

		try {
			// The result arrives in friendListCallBack. An MDKException here is only printed, and
			// the list stays empty.
			new MDKInfo().getFriendList(MDKFrinedsListActivity.this, friendListCallBack, MDKAuthType.All);
		} catch (MDKException e) {
			e.printStackTrace();
		}
	}
	HttpCallBack<List<MDKUser>> friendListCallBack = new HttpCallBack<List<MDKUser>>() {
		
		@Override
		public void doSucess(List<MDKUser> obj, String... strings) {
			handleFriendList(obj, strings);
		}
		
		public void handleFriendList(List<MDKUser> users, String... strings) {
			// Clearing first makes each delivery replace the list rather than add to it. A null
			// list leaves it empty.
			friendsAdapter.clear();
			if (users != null) {
				for (MDKUser u : users) {
					friendsAdapter.addUser(u);
				}
			}

			friendsAdapter.notifyDataSetChanged();
		}

		// Failure and cancel leave the list as it was and show the user no message.
		@Override
		public void doFailure(Exception error, int errorCode) {
		}

		@Override
		public void doCancel() {
		}
	};

	HttpCallBack<Object> sendMessageCallBack = new HttpCallBack<Object>() {

		@Override
		public void doSucess(Object obj, String... strings) {
			// ToastShower is pointed at this activity before the toast is requested.
			ToastShower.setAppContext(MDKFrinedsListActivity.this);
			toastInvalidate("消息发送成功");
			Intent intent = new Intent("com.talvetra.gamesdk.TRADE");
			intent.putExtra(MDKTradeType.ACTION, MDKTradeType.ACTION_FRIEND);
			// Success reports RESULT_OK. The failure path below adds a resultCode only when the
			// error is an MDKException, using its error code; otherwise the broadcast has no
			// resultCode extra.
			intent.putExtra("resultCode", Activity.RESULT_OK);
			intent.setPackage(MDKFrinedsListActivity.this.getPackageName());
			sendBroadcast(intent);
			finish();
		}

		@Override
		public void doFailure(Exception error, int errorCode) {
			ToastShower.setAppContext(MDKFrinedsListActivity.this);
			toastInvalidate("消息发送失败");
			Intent intent = new Intent("com.talvetra.gamesdk.TRADE");
			intent.putExtra(MDKTradeType.ACTION, MDKTradeType.ACTION_FRIEND);
			if (error instanceof MDKException) {
				intent.putExtra("resultCode",
						((MDKException) error).getErrorCode());
			}
			intent.setPackage(MDKFrinedsListActivity.this.getPackageName());
			sendBroadcast(intent);
			finish();
		}

		@Override
		public void doCancel() {
		}
	};

	@Override
	protected void onDestroy() {
        // Image loads are released before the activity's own teardown runs.
        ImageLoader.releaseAll();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Back reports RESULT_CANCELED and closes the screen itself, without calling
		// super.onBackPressed.
		Intent intent = new Intent("com.talvetra.gamesdk.TRADE");
		intent.putExtra("resultCode", Activity.RESULT_CANCELED);
		intent.putExtra(MDKTradeType.ACTION,
				MDKTradeType.ACTION_FRIEND);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		finish();
	}
}
