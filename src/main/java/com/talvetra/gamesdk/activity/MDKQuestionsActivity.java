/*
 * Shows a list of common questions fetched through MDKOperate, with a progress dialog while the
 * request runs. onCreate sets the layout and calls loadQuestions. loadQuestions binds the feedback
 * link and the list before it starts the request, so questionsCallback has an adapter to fill when
 * the result arrives. A successful load, a failure, a cancel or a thrown MDKException each dismiss
 * the dialog and clear its field. Tapping a row opens the detail screen with that question's id.
 * Tapping the feedback text opens the web feedback screen, and any return from it closes this
 * screen.
 */
package com.talvetra.gamesdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetra.gamesdk.api.MDKOperate;
import com.talvetra.gamesdk.api.MDKQuestion;
import com.talvetra.gamesdk.dialog.MProgressDialog;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.log.Log4Android;

import java.util.ArrayList;
import java.util.List;

public class MDKQuestionsActivity extends BaseActivity {

	private QuestionAdapter questionAdapter = null;
	private ListView listView = null;
	private MProgressDialog progressDialog = null;
	
	private TextView feedbackView = null;
	
	private Log4Android log = new Log4Android("MDKQuestionsActivity");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout is looked up by name through MResource rather than through a generated
		// resource constant.
		setContentView(MResource.getIdByName(this, "layout", "mdk_activity_questions"));
		
		log.i("常见问题界面");
		
		loadQuestions();
	}

	private void loadQuestions() {
		bindFeedbackView();
		setupFeedbackClick();
		setupListView();
		
		// 初始化loading
		progressDialog = new MProgressDialog(MDKQuestionsActivity.this, "正在获取信息,请稍等....");
		// The dialog is shown only while the activity is not finishing; the same check guards
		// every later dismiss.
		if (progressDialog != null && !MDKQuestionsActivity.this.isFinishing()) {
			progressDialog.show();
		}
		try {
			new MDKOperate().getQustion(this, questionsCallback);
		} catch (MDKException e) {
			if (progressDialog != null && !MDKQuestionsActivity.this.isFinishing() && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * 绑定反馈视图
	 */
	private void bindFeedbackView() {
		feedbackView = (TextView)findViewById(MResource.getIdByName(this, "id", "mdk_questions_textView1"));
	}
	
	/**
	 * 设置用户反馈点击事件
	 */
	private void setupFeedbackClick() {
		feedbackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(MDKQuestionsActivity.this, MDKWebFeedbackActivity.class);
				// Request code 890 links this launch to onActivityResult, which closes this screen
				// when the feedback screen returns.
				MDKQuestionsActivity.this.startActivityForResult(it, 890);
			}
		});
	}
	
	/**
	 * 初始化列表
	 */
	private void setupListView() {
		listView = (ListView)findViewById(MResource.getIdByName(this, "id", "mdk_questions_listView1"));
		questionAdapter = new QuestionAdapter(MDKQuestionsActivity.this, listView);
		listView.setAdapter(questionAdapter);
		
		// Item 点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Intent intent = new Intent(MDKQuestionsActivity.this, MDKQuestionDetailActivity.class);
				// The row position indexes the adapter's items in the order they were added, and
				// that question's id goes to the detail screen under the key "id".
				intent.putExtra("id", questionAdapter.getQuestion(position).getId());
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from the feedback screen (request 890) finishes this screen, whatever
		// resultCode or data it carries.
		if (requestCode == 890) {
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving the activity's window.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}
	
	/**
	 * 加载问题列表回调
	 */
	HttpCallBack<List<MDKQuestion>> questionsCallback = new HttpCallBack<List<MDKQuestion>>() {

		@Override
		public void doSucess(List<MDKQuestion> questions, String... moreData) {
			handleResult(questions, moreData);
		}

		@Override
		public void doFailure(Exception error, int errorCode) {
			if (progressDialog != null && !MDKQuestionsActivity.this.isFinishing() && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			
			// Only error code 30404 gets user feedback: message 0 goes through handler, which
			// shows the toast. Other codes are only printed. The error is cast to MDKException, so
			// this callback expects that type.
			if (((MDKException) error).getErrorCode() == 30404) {
				handler.sendEmptyMessage(0);
			}
			
			error.printStackTrace();
		}

		public void handleResult(List<MDKQuestion> result, String... moreData) {
			if (progressDialog != null && !MDKQuestionsActivity.this.isFinishing() && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			
			// The adapter is cleared before it is refilled, so a repeated load replaces the rows
			// rather than appending to them. A null or empty result leaves the list empty, and
			// notifyDataSetChanged redraws it in either case.
			questionAdapter.clear();
			if (result != null && result.size() > 0) {
				for (MDKQuestion question : result) {
					questionAdapter.addQuestion(question);
				}
			}
			
			questionAdapter.notifyDataSetChanged();
		}

		@Override
		public void doCancel() {
			if (progressDialog != null && !MDKQuestionsActivity.this.isFinishing() && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	};
	
	/**
	 * The Handler is created with no Looper argument, so it runs messages on the thread that built
	 * the activity, and the failure callback's toast is shown there.
	 */
	private Handler handler = new Handler() {
		
        @Override  
        public void handleMessage(Message msg) {
                switch (msg.what) {
                case 0 :
                    Toast.makeText(MDKQuestionsActivity.this, "游客登陆，禁止访问", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
                }
        }
    };
		
	
	/**
	 * 问题列表
	 * 
	 */
	private class QuestionAdapter extends BaseAdapter {

		LayoutInflater inflater;
		ListView listView;

		/**
		 * This is the backing list for the adapter. It is filled only through clear and
		 * addQuestion from handleResult, in result order.
		 */
		private List<MDKQuestion> items;

		public QuestionAdapter(Context context, ListView listView) {
			this.listView = listView;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			items = new ArrayList<MDKQuestion>();
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int i) {
			return getQuestion(i);
		}

		public MDKQuestion getQuestion(int i) {
			return items.get(i);
		}

		public long getItemId(int i) {
			// Ids come from the question's hashCode rather than from the row position.
			return items.get(i).hashCode();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is, so each view below is set again for the current
			// question.
			if (convertView == null) {
				convertView = inflater.inflate(
						MResource.getIdByName(MDKQuestionsActivity.this, "layout", "mdk_question_item"), null);
			}
			MDKQuestion question = getQuestion(position);
			
			TextView tagView = ((TextView)convertView.findViewById(MResource.getIdByName(MDKQuestionsActivity.this, "id", "mdk_question_textView1")));
			// A non-empty tag shows as white text on the tag drawable. An empty tag uses GONE, so
			// the row keeps no space for it, and a badge left from a recycled row is hidden.
			if (!question.getTag().equals("")) {
				tagView.setText(question.getTag());
				tagView.setTextColor(Color.WHITE);
				tagView.setBackgroundDrawable(getResources().getDrawable(MResource.getIdByName(MDKQuestionsActivity.this, "drawable", "mdk_import_tag")));
				tagView.setVisibility(View.VISIBLE);
			} else {
				tagView.setVisibility(View.GONE);
			}
			TextView contentTextView = ((TextView)convertView.findViewById(MResource.getIdByName(MDKQuestionsActivity.this, "id", "mdk_question_textView2")));
			contentTextView.setTextColor(Color.BLACK);
			contentTextView.setText(question.getTitle());
			
			return convertView;
		}

		public void clear() {
			items.clear();
		}

		public void addQuestion(MDKQuestion question) {
			items.add(question);
		}

	}
}
