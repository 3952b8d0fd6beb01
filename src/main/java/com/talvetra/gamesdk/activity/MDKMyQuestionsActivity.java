package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 我的问题页面（个人中心的"我的问题"入口）
 */
public class MDKMyQuestionsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "mdk_activity_my_question"));
	}
}
