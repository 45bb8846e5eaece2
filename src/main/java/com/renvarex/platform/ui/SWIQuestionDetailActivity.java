/*
 * Shows the posts of one question thread, chosen by the tid intent extra, and lets the user rate a
 * reply or ask a follow-up. Each request runs on a new thread that packs its outcome into a
 * Message and sends it to a Handler created on the UI thread, which updates the views. For the
 * submit calls, what is 1 on success, 0 for a server error message and -1 for a SwiException; for
 * the list load, what is the page size. After each load, the list handler looks at the last one or
 * two posts to decide whether the ask and rate layouts appear, and which post id a rating targets.
 */
package com.renvarex.platform.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.renvarex.platform.SwiException;
import com.renvarex.platform.adapter.ListViewPostAdapter;
import com.renvarex.platform.bean.Post;
import com.renvarex.platform.bean.PostList;
import com.renvarex.platform.bean.Result;
import com.renvarex.platform.common.PlatformInternal;
import com.renvarex.platform.common.ResourceUtils;
import com.renvarex.platform.common.StringUtils;
import com.renvarex.platform.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class SWIQuestionDetailActivity extends SWIAsynBaseActivity implements
		View.OnClickListener {
	private ListView lvPost;
	private List<Post> lvPostData = new ArrayList<Post>();
	private ListViewPostAdapter lvPostAdapter;
	private Handler lvPostHandler;
	private ImageView mHeadBack;
	private ProgressBar mHeadProgress;
	private ImageView mHeadRefresh;

	private LinearLayout rateLayout;// 评分布局
	private RadioButton ratebBtn1;
	private RadioButton ratebBtn2;
	private RadioButton ratebBtn3;
	private EditText rateMsg;
	private Button btnRate;

	private LinearLayout askLayout;// 提问布局
	private EditText questionContent;
	private Button btnAsk;

	/**
	 * Chosen rating, 1 to 3, set by the radio buttons; it starts at 3 and is put back to 3 after a
	 * successful submit.
	 */
	private int rate = 3;
	/**
	 * Id of the reply to rate; it stays 0 until the list handler finds an unrated reply, and it
	 * returns to 0 after a successful rating.
	 */
	private int ratePid = 0;
	private int tid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getLayoutId(this,
				"swi_main_question_detail"));
		mHeadBack = (ImageView) findViewById(ResourceUtils.getId(this,"question_detail_home"));
		mHeadProgress = (ProgressBar) findViewById(ResourceUtils.getId(this,
				"question_detail_head_progress"));
		mHeadRefresh = (ImageView) findViewById(ResourceUtils.getId(this,
				"question_detail_refresh"));
		mHeadBack.setOnClickListener(this);
		mHeadRefresh.setOnClickListener(this);

		rateLayout = (LinearLayout) findViewById(ResourceUtils.getId(this,
				"swi_layout_rate"));
		ratebBtn1 = (RadioButton) findViewById(ResourceUtils.getId(this,"swi_rate1"));
		ratebBtn2 = (RadioButton) findViewById(ResourceUtils.getId(this,"swi_rate2"));
		ratebBtn3 = (RadioButton) findViewById(ResourceUtils.getId(this,"swi_rate3"));
		rateMsg = (EditText) findViewById(ResourceUtils.getId(this,"swi_ratemsg"));
		btnRate = (Button) findViewById(ResourceUtils.getId(this,"swi_btn_commit_rate"));
		ratebBtn1.setOnClickListener(this);
		ratebBtn2.setOnClickListener(this);
		ratebBtn3.setOnClickListener(this);
		btnRate.setOnClickListener(this);

		askLayout = (LinearLayout) findViewById(ResourceUtils.getId(this,"swi_layout_ask"));
		questionContent = (EditText) findViewById(ResourceUtils.getId(this,"swi_question_content"));
		btnAsk = (Button) findViewById(ResourceUtils.getId(this,"swi_btn_commit_ask"));
		btnAsk.setOnClickListener(this);
		// Defaults to 0 when the extra is missing; every request on this screen sends it.
		tid = getIntent().getIntExtra("tid", 0);
		// Order matters: initListViewData hands lvPost and lvPostAdapter to the list handler, so
		// both must exist first.
		initPostListView();
		initListViewData();
	}

	/**
	 * 事件监听
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Ids are looked up by name at run time, so they are compared in an if-else chain rather
		// than as switch constants.
		if (id == ResourceUtils.getId(this,"question_detail_home")) {// 返回首页
			Intent intent = new Intent(this, SWIMainActivity.class);
			intent.putExtra("curSel", 3);
			startActivity(intent);
			finish();
		} else if (id == ResourceUtils.getId(this,"question_detail_refresh")) {// 刷新
			loadLvPostData(0, lvPostHandler);
		} else if (id == ResourceUtils.getId(this,"swi_btn_commit_rate")) {
			// When there is no reply to rate, the layout is only hidden and success is shown, with
			// no request sent.
			if (ratePid > 0) {
				String msg = "";
				// Only rating 1 shows the message box, so only rating 1 sends its text; rate is 3
				// (the option checked at first and after each rating) until another is clicked.
				if (rate == 1) {
					msg = rateMsg.getText().toString();
				}
				submitRate(rate, msg);
			} else {
				rateLayout.setVisibility(View.GONE);
				UIHelper.ToastMessage(SWIQuestionDetailActivity.this, "提交评价成功");
			}
		} else if (id == ResourceUtils.getId(this,"swi_btn_commit_ask")) {
			String content = questionContent.getText().toString();
			if (StringUtils.isEmpty(content)) {
				UIHelper.ToastMessage(SWIQuestionDetailActivity.this, "请输入问题内容");
				return;
			}
			addPost(content);
		} else if (id == ResourceUtils.getId(this,"swi_rate1")) {
			rateMsg.setVisibility(View.VISIBLE);
			rate = 1;
		} else if (id == ResourceUtils.getId(this,"swi_rate2")) {
			rateMsg.setVisibility(View.GONE);
			rate = 2;
		} else if (id == ResourceUtils.getId(this,"swi_rate3")) {
			rateMsg.setVisibility(View.GONE);
			rate = 3;
		}
	}

	/**
	 * 提交评价
	 */
	private void submitRate(final int rateVal, final String msgVal) {
		// The dialog opens before the thread starts, and the handler closes it first on every
		// outcome.
		showTipsDialog("正在提交...");
		// Created on the UI thread, so handleMessage runs there, whichever thread sends the
		// message.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				dismissTipsDialog();
				if (msg.what == 1) {
					UIHelper.ToastMessage(SWIQuestionDetailActivity.this, "提交评价成功");
					ratebBtn3.setChecked(true);
					rate = 3;
					rateMsg.setText("");
					rateMsg.setVisibility(View.GONE);
					rateLayout.setVisibility(View.GONE);
					ratePid = 0;
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(SWIQuestionDetailActivity.this, "" + msg.obj);
				} else if (msg.what == -1) {
					((SwiException) msg.obj).makeToast(SWIQuestionDetailActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// tid and ratePid are read from fields when this thread runs; the rating and
					// message were captured at click time.
					Result res = PlatformInternal.getInstance().submitRate(tid,
							ratePid, rateVal, msgVal);
					// Error code 1 counts as success; any other code sends the server's message on
					// for a toast.
					if (res.getErrorCode() == 1) {
						msg.what = 1;
						msg.obj = res;
					} else {
						msg.what = 0;
						msg.obj = res.getErrorMessage();
					}
				} catch (SwiException e) {
					// Only SwiException is caught; the exception itself goes to the handler, which
					// lets it make its own toast.
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 继续提问
	 */
	private void addPost(final String content) {
		showTipsDialog("正在提交...");
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				dismissTipsDialog();
				if (msg.what == 1) {
					UIHelper.ToastMessage(SWIQuestionDetailActivity.this, "继续提问成功");
					askLayout.setVisibility(View.GONE);
					// Reloads from position 0, so the new question shows and the ask and rate
					// layouts are chosen again.
					loadLvPostData(0, lvPostHandler);
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(SWIQuestionDetailActivity.this, "" + msg.obj);
				} else if (msg.what == -1) {
					((SwiException) msg.obj).makeToast(SWIQuestionDetailActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Result res = PlatformInternal.getInstance().addPost(tid,
							content);
					if (res.getErrorCode() == 1) {
						msg.what = 1;
						msg.obj = res;
					} else {
						msg.what = 0;
						msg.obj = res.getErrorMessage();
					}
				} catch (SwiException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * post列表
	 */
	private void initPostListView() {
		// The adapter shares lvPostData, so the handler's clear and addAll followed by
		// notifyDataSetChanged update the list in place.
		lvPostAdapter = new ListViewPostAdapter(this, lvPostData,
				ResourceUtils.getLayoutId(this, "swi_post_listitem"));
		lvPost = (ListView) findViewById(ResourceUtils.getId(this, "swi_listview_post"));
		lvPost.setAdapter(lvPostAdapter);
	}

	/**
	 * post列表数据
	 */
	private void initListViewData() {
		lvPostHandler = this.getLvHandler(lvPost, lvPostAdapter);
		// The list is still empty on the call from onCreate, so the first page loads here.
		if (lvPostData.isEmpty()) {
			loadLvPostData(0, lvPostHandler);
		}
	}

	/**
	 * 获取listview的初始化Handler
	 */
	private Handler getLvHandler(final ListView lv, final BaseAdapter adapter) {
		return new Handler() {
			public void handleMessage(Message msg) {
				// what carries the page size on success, so any value of 0 or more is treated as a
				// loaded list, and -1 marks a SwiException.
				if (msg.what >= 0) {
					PostList plist = (PostList) msg.obj;
					List<Post> postList = plist.getPostlist();
					// Replaced rather than appended, because every load in this class asks from
					// position 0.
					lvPostData.clear();// 先清除原有数据
					lvPostData.addAll(postList);
					adapter.notifyDataSetChanged();
					int length = postList.size();
					Post postLast = postList.get(length - 1);
					// A closed value other than 1 means the question is open; this only ever shows
					// the ask layout and never hides it.
					if (plist.getClosed() != 1) {// 问题是开启状态
						if (postLast.getPosttype() == 1) {// 最后一条是回复，则显示提问布局
							askLayout.setVisibility(View.VISIBLE);
						}
					}
					// 判断是否有评价
					if (postLast.getPosttype() == 1) {// 最后一条是回复
						if (postLast.getRate() == 0) {// 还没有评价
							rateLayout.setVisibility(View.VISIBLE);
							ratePid = postLast.getPid();
						}
					} else {// 最后一条不是回复，则看前一条是否回复
						// Reached when the last post is not a reply. For example, with posts
						// [question, reply, question], length is 3 and index 1, the reply, is
						// checked for a missing rating.
						if (length > 1) {
							Post postLast1 = postList.get(length - 2);
							if (postLast1.getPosttype() == 1) {
								if (postLast1.getRate() == 0) {// 还没有评价
									rateLayout.setVisibility(View.VISIBLE);
									ratePid = postLast1.getPid();
								}
							}
						}
					}
				} else if (msg.what == -1) {
					((SwiException) msg.obj).makeToast(SWIQuestionDetailActivity.this);
				}
				// Runs for every outcome, undoing what loadLvPostData set before its thread
				// started.
				mHeadProgress.setVisibility(ProgressBar.GONE);
				mHeadRefresh.setVisibility(ImageView.VISIBLE);
			}
		};
	}

	/**
	 * 线程加载post数据
	 */
	private void loadLvPostData(final int curnum, final Handler handler) {
		mHeadProgress.setVisibility(ProgressBar.VISIBLE);
		// The refresh icon is gone while loading, so it can't be clicked again until the handler
		// shows it.
		mHeadRefresh.setVisibility(ImageView.GONE);
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = true;
				try {
					PostList postlist = PlatformInternal.getInstance().getPostList(tid,
							curnum, isRefresh);
					// The page size doubles as the success code that the list handler checks.
					msg.what = postlist.getPageSize();
					msg.obj = postlist;
				} catch (SwiException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
