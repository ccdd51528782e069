/*
 * A panel pinned to the bottom of the screen where the user writes a comment on a post. Its extras
 * are "url", "reply_content" and "nickname". When a reply is given, the hint shows it as
 * "//@nickname:reply" and the same text is appended to the sent comment. On send, a logged-in
 * user's text is checked by checkEdit. The post id after "=" in the url then goes out with the
 * comment in a "mobicustomUIAction" broadcast, and the panel closes. Without login, the user gets
 * a toast and the login screen instead.
 */
package com.fentalix.muscle.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.component.EditTextPreIme;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.receiver.UIActionReceiver;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.DeviceUtil;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.Utils;
import com.fentalix.muscle.view.user.RunLoginView;

public class CircleDetailCommentView extends AbstractView implements View.OnClickListener {
	private static final String TAG = "CircleDetailCommentView";
	private CircleDetailCommentView mContext;
	/**
	 * Given this activity through setCurrentActivity when the views are bound.
	 */
	public EditTextPreIme et_comment;
	private TextView send_comment;// 评论按钮
	/**
	 * mUrl carries the post id after its "=" sign; mReplyContent becomes the quoted reply once
	 * onCreate prefixes it.
	 */
	private String mUrl, mReplyContent;
	private TextView cancel_comment;
	/**
	 * Source of the login status and the user id sent with the comment.
	 */
	private Utils mUtils = new Utils(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.circle_detail_comment);
		Window wd = getWindow();
		// Full width and only as tall as its content, anchored to the bottom edge, so the panel
		// sits over the screen below.
		wd.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		wd.setGravity(Gravity.BOTTOM);
		// Views are bound before the extras are read, since the hint is set on et_comment right
		// after.
		autoLoad_circle_detail_comment();
		if (getIntent() != null) {
			mUrl = getIntent().getStringExtra("url");
			mReplyContent = getIntent().getStringExtra("reply_content");
		}
		if (StringUtil.isBlank(mReplyContent)) {
			et_comment.setHint(R.string.give_comment);
		} else {
			String nickname = getIntent().getStringExtra("nickname");
			// With nickname "runner" and reply "nice" the hint becomes "//@runner:nice", and that
			// string is what gets appended on send.
			mReplyContent = "//@" + nickname + ":" + mReplyContent;
			et_comment.setHint(mReplyContent);
		}
	}

	public void autoLoad_circle_detail_comment() {
		et_comment = (EditTextPreIme) findViewById(R.id.et_comment);
		et_comment.setCurrentActivity(this);
		send_comment = (TextView) findViewById(R.id.send_comment);
		send_comment.setOnClickListener(this);
		cancel_comment = (TextView) findViewById(R.id.cancel_comment);
		cancel_comment.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_comment:// 点击评论
			if (mUtils.getUserLoginStatus()) {
				String comment = et_comment.getText().toString();
				// The field is cleared only when the comment is sent, so rejected text stays.
				if (checkEdit(comment) && mUrl.split("=").length > 1) {
					et_comment.setText("");
					Intent it = new Intent("mobicustomUIAction");
					it.putExtra("ActionType", UIActionReceiver.TYPE_CIRCLE_ITEM_COMMENT);
					// The post id is the second "="-separated piece, so a url ending "?id=42"
					// gives "42".
					it.putExtra("postid", mUrl.split("=")[1]);
					// A reply is sent as the typed text, a newline, then the quoted reply.
					if (StringUtil.isNotBlank(mReplyContent)) {
						it.putExtra("comment", comment + "\n" + mReplyContent);
					} else {
						it.putExtra("comment", comment);
					}
					it.putExtra("mobi_id", mUtils.getUserId());
					MyLog.e(TAG, "androidID=" + DeviceUtil.getAndroidDeviceId(mContext) + ";comment=" + comment
					        + ";postid=" + mUrl.split("=")[1]);
					// The comment leaves as a broadcast with the user id, and the panel closes
					// right after.
					sendBroadcast(it);
					finish();
				}
			} else {
				// Without login the typed text stays; page_type 3 is passed to the login screen.
				BitmapUtil.showToast(mContext, R.string.login_first);
				Intent myIntent = new Intent(mContext, RunLoginView.class);
				myIntent.putExtra("page_type", 3);
				startActivity(myIntent);
			}
			break;
		case R.id.cancel_comment:// 点击“取消”
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first key-down of a Back press (repeat count 0) closes the panel; the event
		// still goes on to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
		        && event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * True when the text is not blank by StringUtil.isBlank and is at most 200 characters, so 200
	 * passes and 201 fails.
	 */
	public boolean checkEdit(String s) {
		return !(StringUtil.isBlank(s) || (s.length() > 200));
	}
}
