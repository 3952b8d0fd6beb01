/*
 * Shows the signed-in user's profile header (photo, name, and age styled by gender) with rows for
 * feedback, my questions, discussion, phone binding, the profile page and logout. onCreate starts
 * a PersonalInfoTask that fetches the profile and the audit switch and stores them in
 * personalInfo. onInfoLoaded then posts POST_VIEW to the handler, which redraws the header, hides
 * gated rows and looks up the id the profile row later passes on. Bind results arriving in
 * onActivityResult replace personalInfo and the cached MDKMomo profile and set bindUpdated so
 * onResume stops redrawing from the old data. The shared progress dialog is only created, shown or
 * dismissed while the activity is not finishing and the static stopped flag is false.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.MDKInfo;
import com.talvetra.gamesdk.api.MDKLaunch;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.MDKOperate;
import com.talvetra.gamesdk.api.MDKPush;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.api.WebUtil;
import com.talvetra.gamesdk.bean.MDKMMAuditSwitch;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.contant.Configs;
import com.talvetra.gamesdk.dialog.MProgressDialog;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.BaseTask;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.Image;
import com.talvetra.gamesdk.http.ImageLoader;
import com.talvetra.gamesdk.http.JsonParser;
import com.talvetra.gamesdk.http.PersionalInfoHttpManager;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.trade.AsyncTaskActivity;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AsyncTaskActivity for execAsyncTask, used in onCreate to run the profile load, and
 * handles every row's click itself.
 */
public class MDKPersionalCenterActivity extends AsyncTaskActivity implements
		View.OnClickListener {
	/**
	 * The one dialog used by the task callbacks and by the momo id lookup. Each dismiss also sets
	 * it to null, so the next show builds a fresh dialog.
	 */
	private ProgressDialog progressDialog = null;
	private LinearLayout questionLayout = null;
	private LinearLayout myQuestionLayout = null;
	private LinearLayout discussLayout = null;
	private LinearLayout bindPhoneLayout = null;
	private RelativeLayout profileLayout = null;
	private TextView editView = null;
	private ImageView photoView = null;
	private TextView nameView = null;
	private TextView ageView = null;
	private TextView logoutView = null;
	/**
	 * Static, so every instance of this activity shares it. onCreate clears it and onStop and
	 * onDestroy set it. While it is true, no helper creates, shows or dismisses the dialog.
	 */
	private static boolean stopped = false;
	private Log4Android log = new Log4Android("MDKPersionalCenterActivity");
	/**
	 * Null until the load or a bind result fills it, so every reader checks for null first.
	 */
	private MDKPersional personalInfo = null;
	/**
	 * Filled only by momoIdCallback on success. A tap on the profile row before then, or after a
	 * failed lookup, passes null to getUserProfileActivityIntent.
	 */
	private String personId = null;
	private PersonalInfoTask personalInfoTask = null;
	/**
	 * Set once a bind result has redrawn the header. onResume then stops reloading photo and age
	 * from personalInfo.
	 */
	private boolean bindUpdated = false;

	/**
	 * Created on the thread that builds the activity, so handleMessage runs there and may touch
	 * views. It only reacts to POST_VIEW, which onInfoLoaded sends once the profile load has
	 * finished.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Redraws the photo from the first small-photo URL, then applies the audit switch,
			// name, gender styling and age. It then starts the momo id lookup.
			if (msg.what == Configs.POST_VIEW) {
				if (personalInfo != null
						&& personalInfo.getSmallPhotoUrls().length > 0) {
					ImageLoader.loadImage(new Image(personalInfo
							.getSmallPhotoUrls()[0], true), photoView, null);
				}
				
				applyAuditSwitch(personalInfo);
				
				updateName();
				updateGenderIcon(personalInfo);

				if (personalInfo != null) {
					ageView.setText(personalInfo.getAge() + "");
				}
				// The dialog covers the id lookup. Every callback branch dismisses it, and so does
				// the catch when the call throws before any callback runs.
				showProgress();
				try {
					new MDKInfo().getPersonMomoId(MDKPersionalCenterActivity.this,
							momoIdCallback);
				} catch (MDKException e) {
					dismissProgress();
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Stores the looked-up id for the profile row. Failure and cancel only close the dialog,
	 * leaving personId as it was.
	 */
	HttpCallBack<String> momoIdCallback = new HttpCallBack<String>() {

		@Override
		public void doSucess(String response, String... moreData) {
			dismissProgress();
			personId = response;

		}

		@Override
		public void doFailure(Exception error, int errorCode) {
			dismissProgress();

		}

		@Override
		public void doCancel() {
			dismissProgress();
		}
	};

	/**
	 * A state of 1 hides a feature and any other value shows it. For example, editState 1 hides
	 * the edit label and disables the profile row, while discussState 0 shows the discussion row.
	 * A null profile or switch leaves the views as they are.
	 */
	private void applyAuditSwitch(MDKPersional profile){
		if (profile != null) {
			MDKMMAuditSwitch mmAuditSwitch = profile.getAuditSwitch();
			if (mmAuditSwitch != null) {
				//资料修改
				if (mmAuditSwitch.getEditState() == 1) {
					editView.setVisibility(View.GONE);
					profileLayout.setEnabled(false);
				}else {
					editView.setVisibility(View.VISIBLE);
					profileLayout.setEnabled(true);
				}
				//讨论区=话题
				if (mmAuditSwitch.getDiscussState() == 1) {
					discussLayout.setVisibility(View.GONE);
				}else {
					discussLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * The dialog is created lazily, and the finishing and stopped checks are repeated before show.
	 * After onStop, a call therefore neither builds nor shows a dialog.
	 */
	private void showProgress() {
		if (progressDialog == null && !MDKPersionalCenterActivity.this.isFinishing() && !stopped) {
			progressDialog = new MProgressDialog(MDKPersionalCenterActivity.this);
		}
		if (progressDialog != null && !progressDialog.isShowing() && !MDKPersionalCenterActivity.this.isFinishing() && !stopped) {
			progressDialog.show();
		}
	}

	/**
	 * Does nothing once stopped is set, because onStop and onDestroy have already dismissed the
	 * dialog and cleared the field.
	 */
	private void dismissProgress() {
		
		if (!MDKPersionalCenterActivity.this.isFinishing() && progressDialog != null && progressDialog.isShowing()
				&& !stopped) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout",
				"mdk_activity_persional_center"));
		// Reset here because the static stopped value may have been left true by an earlier
		// instance's onStop.
		stopped = false;
		bindUpdated = false;
		if (personalInfoTask == null) {
			personalInfoTask = new PersonalInfoTask(this);
			// The task's constructor creates the dialog, and its success path ends in onInfoLoaded
			// posting POST_VIEW.
			execAsyncTask(personalInfoTask);
		} else {
			personalInfoTask.cancel(true);
			personalInfoTask.executeTaskPool();
		}
		// handleMessage runs on this same thread, so POST_VIEW cannot be handled before initViews
		// has assigned the views it touches.
		initViews();
	}

	@SuppressLint("NewApi")
	private void initViews() {
		questionLayout = (LinearLayout) findViewById(MResource
				.getIdByName(this, "id", "mdk_persional_center_question"));
		questionLayout.setOnClickListener(this);

		myQuestionLayout = (LinearLayout) findViewById(MResource.getIdByName(
				this, "id", "mdk_persional_center_my_question"));
		myQuestionLayout.setOnClickListener(this);

		discussLayout = (LinearLayout) findViewById(MResource.getIdByName(this,
				"id", "mdk_persional_center_discuss"));
		discussLayout.setOnClickListener(this);

		bindPhoneLayout = (LinearLayout) findViewById(MResource.getIdByName(
				this, "id", "mdk_persional_bind_phone"));
		bindPhoneLayout.setOnClickListener(this);

		// The bind-phone row is offered only to quick-login users. The bind result paths hide it
		// again.
		if (MDKMomo.defaultMDKMomo().getUserType() == MDKUserType.MDKUserTypeQuickLogin) {
			bindPhoneLayout.setVisibility(View.VISIBLE);
		} else {
			bindPhoneLayout.setVisibility(View.GONE);
		}

		profileLayout = (RelativeLayout) findViewById(MResource.getIdByName(
				this, "id", "mdk_persional_center_linearLayout"));
		profileLayout.setOnClickListener(this);

		editView = (TextView) findViewById(MResource.getIdByName(this, "id",
				"mdk_persional_center_edit"));

		photoView = (ImageView) findViewById(MResource.getIdByName(this, "id",
				"mdk_persion_center_photo_imageView1"));
		log.i(photoView.getId() + "   id======");
		// Fills the header from the cached profile right away. The network load later overwrites
		// it through the POST_VIEW message.
		if (MDKMomo.defaultMDKMomo().mPersion != null
				&& MDKMomo.defaultMDKMomo().mPersion.getSmallPhotoUrls().length > 0) {
			ImageLoader.loadImage(new Image(MDKMomo.defaultMDKMomo().mPersion
					.getSmallPhotoUrls()[0], true), photoView, null);
		}

		nameView = (TextView) findViewById(MResource.getIdByName(this, "id",
				"mdk_persional_center_name_textView1"));
		if (MDKMomo.defaultMDKMomo().mPersion != null) {
			nameView.setText(MDKMomo.defaultMDKMomo().mPersion.getName());
		}
		ageView = (TextView) findViewById(MResource.getIdByName(this, "id",
				"mdk_persional_center_age_textView1"));
		if (MDKMomo.defaultMDKMomo().mPersion != null) {
			ageView.setText(MDKMomo.defaultMDKMomo().mPersion.getAge() + "");
		}
		ageView.setPadding(10, 5, 10, 5);

		// Styles the age badge from the cached profile until the network copy arrives.
		updateGenderIcon(MDKMomo.defaultMDKMomo().mPersion);

		logoutView = (TextView) findViewById(MResource.getIdByName(this, "id",
				"mdk_activity_persion_center_logout"));

		logoutView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Rows are matched by identity against the fields set in initViews.
		if (v == questionLayout) {
			Intent it = new MDKOperate()
					.getFeedbackActivityIntent(MDKPersionalCenterActivity.this);
			startActivity(it);
		} else if (v == myQuestionLayout) {
			Intent it = new MDKLaunch()
					.getMyQuestionsActivityIntet(MDKPersionalCenterActivity.this);
			startActivity(it);
		} else if (v == discussLayout) {
			// Quick-login users get the tips screen with REQUEST_TIPSACTIVITY. Its result goes
			// through handleBindResult.
			if (MDKMomo.defaultMDKMomo().getUserType() == MDKUserType.MDKUserTypeQuickLogin) {
				Intent it = new MDKLaunch().getTipsActivity(
						MDKPersionalCenterActivity.this, true);
				startActivityForResult(it, Configs.REQUEST_TIPSACTIVITY);
			} else if (MDKMomo.defaultMDKMomo().isSupportGameSDK()) {
				try {
					Intent it = new MDKLaunch()
							.getMomobaActivityIntent(MDKPersionalCenterActivity.this);

					startActivity(it);
				} catch (MDKException e) {
					// Only CLIENT_GUEST_USER shows its message to the user. Every other code is just
					// printed.
					if (e.getErrorCode() == MDKError.CLIENT_GUEST_USER) {
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
					e.printStackTrace();
				}
			} else {
				log.i("不支持=======");
				Intent it = new MDKLaunch().getTipsActivity(
						MDKPersionalCenterActivity.this, false);
				startActivity(it);
			}
		} else if (v == bindPhoneLayout) {
			MDKMomo.defaultMDKMomo().goBindAuth(this);

		} else if (v == profileLayout) {
			// Mirrors the discussion branch, but opens the profile page with personId.
			if (MDKMomo.defaultMDKMomo().getUserType() == MDKUserType.MDKUserTypeQuickLogin) {
				Intent it = new MDKLaunch().getTipsActivity(
						MDKPersionalCenterActivity.this, true);
				startActivityForResult(it, Configs.REQUEST_TIPSACTIVITY);
			} else if (MDKMomo.defaultMDKMomo().isSupportGameSDK()) {
				try {
					Intent it = new MDKLaunch().getUserProfileActivityIntent(
							personId, MDKPersionalCenterActivity.this);
					
					startActivity(it);
				} catch (MDKException e) {
					if (e.getErrorCode() == MDKError.CLIENT_GUEST_USER) {
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
					e.printStackTrace();
				}
			} else {
				Intent it = new MDKLaunch().getTipsActivity(
						MDKPersionalCenterActivity.this, false);
				startActivity(it);
			}
		} else if (v == logoutView) {
			// The negative button runs the logout, and the positive button has no listener, so it
			// only closes the dialog.
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("是否注销当前帐号？")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Logout and finish run first, so push unregistration starts while the
							// activity is already finishing. unregisterCallback only logs.
							logoutAndFinish();
							try {
								MDKPush.defaultMDKPush().unregisterPushDevice(
										MDKPersionalCenterActivity.this,
										unregisterCallback);
							} catch (MDKException e) {
								e.printStackTrace();
							}
						}
					}).setPositiveButton("取消", null).show();

		}
	}
	
	/**
	 * Clears the MDKMomo session before the broadcast goes out. The broadcast is sent through the
	 * SDK context rather than this activity, and then the screen closes.
	 */
	private void logoutAndFinish(){
		MDKMomo.defaultMDKMomo().logout();
		// The action is prefixed with the host package name. For example, package com.example.game
		// gives "com.example.game.com.talvetra.com.LOGOUT".
		Intent it = new Intent(SDKKit.defaultkit().getPackageName() + "." + "com.talvetra.com.LOGOUT");
		SDKKit.defaultkit().getContext().sendBroadcast(it);
		finish();
	}

	/**
	 * Only success is logged. Failure and cancel are ignored, and the logout has already happened
	 * by then.
	 */
	HttpCallBack<Object> unregisterCallback = new HttpCallBack<Object>() {

		@Override
		public void doSucess(Object response, String... moreData) {
			log.i("反注册设备成功");

		}

		@Override
		public void doFailure(Exception error, int errorCode) {

		}

		@Override
		public void doCancel() {

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The web bind and tips requests share one bind handler. The SSO request hands the raw
		// result to loginWithAuth.
		switch (requestCode) {
		case Configs.REQUEST_WEBBIND_ACTIVITY:
			handleBindResult(requestCode, resultCode, data);

			break;

		case Configs.REQUEST_TIPSACTIVITY:
			handleBindResult(requestCode, resultCode, data);
			break;
		// On success, the callback replaces personalInfo and the cached MDKMomo profile, redraws
		// the header, sets bindUpdated and hides the bind row. Failure and cancel only log.
		case MDKMomo.REQUEST_AUHT:
			MDKMomo.defaultMDKMomo().loginWithAuth(requestCode, resultCode,
					data, new HttpCallBack() {
						@Override
						public void doSucess(Object o, String... moreData) {
							onBindSuccess((MDKPersional) o, moreData);

						}

						public void onBindSuccess(MDKPersional persional,
								String... moreData) {
							log.i("绑定成功");
							WebUtil.sendBindSuccess();
							personalInfo = persional;
							MDKMomo.defaultMDKMomo().mPersion = persional;
							// The sex string comes from the first extra value. applySexString
							// treats "F" as female and any other non-empty value as male.
							String sex = moreData[0];
							applySexString(sex);
							updateName();
							ageView.setText(personalInfo.getAge() + "");

							bindUpdated = true;
							if (personalInfo.getSmallPhotoUrls().length > 0) {
								ImageLoader.loadImage(
										new Image(personalInfo.getSmallPhotoUrls()[0], true), photoView,
										null);
							}

							bindPhoneLayout.setVisibility(View.GONE);
						}

						@Override
						public void doFailure(Exception error, int errorCode) {
							log.i("绑定取消");

						}

						@Override
						public void doCancel() {
							log.i("绑定取消");

						}
					}, MDKPersionalCenterActivity.this);
			break;

		default:
			break;
		}
	}

	/**
	 * Only RESULT_OK does anything. Cancel and every other code leave the screen unchanged.
	 */
	private void handleBindResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			handleBindSuccess(data);
			break;
		case Activity.RESULT_CANCELED:
			break;
		default:
			break;
		}
	}

	/**
	 * The toast and the user type change happen first, whatever the data holds. With null data,
	 * the only other step is hiding the bind row.
	 */
	private void handleBindSuccess(Intent data) {
		Toast.makeText(this, "您已经绑定成功，请到陌陌客户端进行激活", Toast.LENGTH_SHORT)
				.show();
		MDKAuthentication.defaultAuthentication().setUserType(
				MDKUserType.MDKUserTypeQuickLoginBind);
		if (data != null) {
			String json = data.getStringExtra("profile");
			Log.i("TAG", json);
			JSONObject profileJson;
			try {

				profileJson = new JSONObject(json);
				MDKPersional persional = new MDKPersional();
				// The parsed profile replaces both personalInfo and the cached MDKMomo profile
				// before the sex field is read.
				JsonParser.json2Persional(profileJson, persional);
				MDKMomo.defaultMDKMomo().mPersion = persional;
				personalInfo = persional;

				// getString throws JSONException when "sex" is missing. The age and name updates
				// are then skipped, even though personalInfo has already been replaced.
				String sex = profileJson.getString("sex");
				applySexString(sex);
				ageView.setText(personalInfo.getAge() + "");

				updateName();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (MDKException e) {
				e.printStackTrace();
			}

			// Set even when parsing failed. The photo reload below then uses whatever personalInfo
			// holds at that point.
			bindUpdated = true;
			log.i("onActivityResult===");
			if (personalInfo != null && personalInfo.getSmallPhotoUrls().length > 0) {
				ImageLoader.loadImage(
						new Image(personalInfo.getSmallPhotoUrls()[0], true), photoView, 
						null);
			}
		}
		// Hidden on every RESULT_OK, even when no data came back.
		bindPhoneLayout.setVisibility(View.GONE);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Before the load finishes, personalInfo is null and neither photo nor age changes. After
		// a bind, bindUpdated blocks these reloads, but the name is still refreshed.
		if (personalInfo != null && personalInfo.getSmallPhotoUrls().length > 0 && !bindUpdated) {
			log.i("onResume===");
			ImageLoader.loadImage(
					new Image(personalInfo.getSmallPhotoUrls()[0], true), photoView, null);
		}
		updateName();

		if (personalInfo != null && !bindUpdated) {
			ageView.setText(personalInfo.getAge() + "");
		}
	}

	/**
	 * The name is first normalised by getCommonString. Names longer than six characters are cut to
	 * six plus "...", so "abcdefghi" shows "abcdef...". Names of one to six characters show in
	 * full, and an empty result falls back to the user id. With a null personalInfo the label
	 * keeps its current text.
	 */
	private void updateName() {
		if (personalInfo != null) {
			String nameStr = personalInfo.getName();
			log.i("name=" + nameStr + "   ======");
			String newName = StringUtils.getCommonString(nameStr);
			if (!StringUtils.isEmpty(newName) && newName.length() > 6) {
				nameView.setText(newName.subSequence(0, 6) + "...");
			} else if (!StringUtils.isEmpty(newName) && newName.length() <= 6) {
				nameView.setText(newName);
			} else {
				nameView.setText(personalInfo.getUserId());
			}
		}
	}

	@SuppressLint("NewApi")
	private void updateGenderIcon(MDKPersional profile) {
		if (profile != null) {
			if (profile.getSexType() == MDKSexType.Female) {
				int sdk = Build.VERSION.SDK_INT;
				Drawable d = getResources().getDrawable(
						MResource
								.getIdByName(this, "drawable", "mdk_wemen"));
				// setCompoundDrawables uses the drawable's bounds as they are, so they are set to
				// its minimum size first, or the icon would not be drawn at a usable size.
				d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
				// View.setBackground exists only from JELLY_BEAN (API 16), so older devices take
				// the setBackgroundDrawable path.
				if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
					ageView.setBackgroundDrawable(getResources().getDrawable(
							MResource.getIdByName(this, "drawable",
									"mdk_round_wemen")));
				} else {
					ageView.setBackground(getResources().getDrawable(
							MResource.getIdByName(this, "drawable",
									"mdk_round_wemen")));
				}
				ageView.setCompoundDrawables(d, null, null, null);
			} else {
				int sdk = Build.VERSION.SDK_INT;
				Drawable d = getResources().getDrawable(
						MResource.getIdByName(this, "drawable", "mdk_man"));
				d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
				if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
					ageView.setBackgroundDrawable(getResources().getDrawable(
							MResource.getIdByName(this, "drawable",
									"mdk_round_supplement")));
				} else {
					ageView.setBackground(getResources().getDrawable(
							MResource.getIdByName(this, "drawable",
									"mdk_round_supplement")));
				}
				ageView.setCompoundDrawables(d, null, null, null);
			}
		}
	}

	@SuppressLint("NewApi")
	private void applySexString(String sex) {
		if (!StringUtils.isEmpty(sex)) {
			if (sex.equals("F")) {
				log.i("设置性别为女=====");

				int sdk = Build.VERSION.SDK_INT;
				Drawable d = getResources().getDrawable(
						MResource
								.getIdByName(this, "drawable", "mdk_wemen"));
				d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
				if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
					ageView.setBackgroundDrawable(getResources().getDrawable(
							MResource.getIdByName(this, "drawable",
									"mdk_round_wemen")));
				} else {
					ageView.setBackground(getResources().getDrawable(
							MResource.getIdByName(this, "drawable",
									"mdk_round_wemen")));
				}
				ageView.setCompoundDrawables(d, null, null, null);

			} else {
				log.i("设置性别为男=====");
				int sdk = Build.VERSION.SDK_INT;
				Drawable d = getResources().getDrawable(
						MResource.getIdByName(this, "drawable", "mdk_man"));
				d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
				if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
					ageView.setBackgroundDrawable(getResources().getDrawable(
							MResource.getIdByName(this, "drawable",
									"mdk_round_supplement")));
				} else {
					ageView.setBackground(getResources().getDrawable(
							MResource.getIdByName(this, "drawable",
									"mdk_round_supplement")));
				}
				ageView.setCompoundDrawables(d, null, null, null);
			}
		}
	}

	@Override
	protected void onStop() {
		// The flag is set before the dismiss, so callbacks arriving after this point skip all
		// dialog work.
		stopped = true;
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Repeats the onStop cleanup for an activity destroyed while the dialog is still showing.
		stopped = true;
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * The constructor builds the dialog and onPreTask shows it. executeTask returns
	 * loadPersonalInfo's result, which onTaskSuccess hands to onInfoLoaded, while onTaskError
	 * closes the dialog.
	 */
	private class PersonalInfoTask extends BaseTask {

		private Context taskContext = null;

		@Override
		protected Object executeTask(Object... params) throws Exception {
			return loadPersonalInfo(params);
		}

		@Override
		protected void onTaskSuccess(Object result) {
			onInfoLoaded((MDKPersional) result);
		}

		public PersonalInfoTask(Context context) {
			super(context);
			taskContext = context;
			if (progressDialog == null && !MDKPersionalCenterActivity.this.isFinishing() && !stopped) {
				// Unlike showProgress, this also passes the task to the dialog.
				progressDialog = new MProgressDialog(context, this);
			}
		}

		@Override
		@SuppressLint("NewApi")
		protected void onPreTask() {
			if (progressDialog != null && !progressDialog.isShowing() && !MDKPersionalCenterActivity.this.isFinishing() && !stopped) {
				progressDialog.show();
			}
		}

		@Override
		protected void onTaskFinish() {
		}

		@Override
		protected void onTaskError(Exception e) {
			if (!MDKPersionalCenterActivity.this.isFinishing() && progressDialog != null && progressDialog.isShowing()
					&& !stopped) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// The dialog is closed before BaseTask's own error handling runs.
			super.onTaskError(e);
		}

		/**
		 * Makes two requests in turn, first the profile and then the audit switch. If either
		 * throws MDKException, the assignment below is never reached and personalInfo keeps its
		 * previous value.
		 */
		protected MDKPersional loadPersonalInfo(Object... o)
				throws MDKException {
			MDKPersional persional = new PersionalInfoHttpManager()
					.getPersonalInfo();
			
			MDKMMAuditSwitch auditSwitch = new PersionalInfoHttpManager().getMMAuditSwitchState();
			
			// personalInfo is assigned here, before POST_VIEW is sent, so handleMessage finds it
			// already set.
			personalInfo = persional;
			personalInfo.setAuditSwitch(auditSwitch);
			return persional;
		}

		protected void onInfoLoaded(MDKPersional user) {
			// The argument is not used here. handleMessage reads personalInfo, which
			// loadPersonalInfo has already assigned.
			handler.sendEmptyMessage(Configs.POST_VIEW);
		}
	}
}
