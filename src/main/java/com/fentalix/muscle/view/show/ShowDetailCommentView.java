/*
 * Bottom-anchored window for entering a comment on a show item. It reads show_id, plus optional
 * reply_content and nickname, from the launching intent; when replying, it builds a quote that
 * serves as the hint and is appended to the sent comment. Send requires login and valid text,
 * broadcasts the comment with action "mobicustomUIAction" and TYPE_SHOW_ITEM_COMMENT, then
 * finishes; without login, it opens RunLoginView instead. Back and cancel close the window.
 */
package com.fentalix.muscle.view.show;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.component.EditTextPreIme;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.receiver.UIActionReceiver;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.Utils;
import com.fentalix.muscle.view.AbstractView;
import com.fentalix.muscle.view.user.RunLoginView;

public class ShowDetailCommentView extends AbstractView implements View.OnClickListener {
	private static final String TAG = "CircleDetailCommentView";
    private ShowDetailCommentView mContext;
    private int mShowId = -1;
    private String mReplyContent;
    private Utils mUtils = new Utils(this);
    
    public EditTextPreIme et_comment;
	private TextView send_comment;
	private TextView cancel_comment;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.circle_detail_comment);
        Window wd = getWindow();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height fitted to the content,
        // pinned to the bottom.
        wd.setLayout(-1,-2);
        wd.setGravity(Gravity.BOTTOM);
        // Must run after setContentView and before the hint is set, because it looks up
        // et_comment.
        autoLoad_circle_detail_comment();
        if(getIntent() != null) {
    		// mShowId stays -1 when the extra is absent.
    		mShowId = getIntent().getIntExtra("show_id", -1);
    		mReplyContent = getIntent().getStringExtra("reply_content");
    		MyLog.e(TAG, "ReplyContent=" + mReplyContent);
    	}
        
        if(StringUtil.isBlank(mReplyContent)) {
            et_comment.setHint(R.string.give_comment);
        } else {
        	String nickname = getIntent().getStringExtra("nickname");
        	// The quote is built from the nickname and the reply; for example, nickname N and
        	// reply T give "//@N:T". A missing nickname is concatenated as "null".
        	mReplyContent = "//@" + nickname + ":" + mReplyContent;
            et_comment.setHint(mReplyContent);
        }
    }
    
    /**
     * 方法说明：加载控件
     */
    public void autoLoad_circle_detail_comment(){
    	et_comment = (EditTextPreIme) findViewById(R.id.et_comment);
    	et_comment.setCurrentActivity(this);
        send_comment = (TextView) findViewById(R.id.send_comment);
        send_comment.setOnClickListener(this);
        cancel_comment = (TextView) findViewById(R.id.cancel_comment);
        cancel_comment.setOnClickListener(this);
    }
    
    
    @Override
    public void onResume(){
        super.onResume();
    }
    
    @Override
    public void onStop(){
        super.onStop();
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    }
    
    @Override
    public void onBackPressed(){
    	super.onBackPressed();
    	finish();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_comment:
			// Login is checked before the text, so a user who is not logged in is sent to login
			// even with a blank field.
			if(mUtils.getUserLoginStatus()) {
				String comment = et_comment.getText().toString();
				// The field is cleared only when the text passes the check.
				if(this.checkEdit(comment)){
					et_comment.setText("");
					Intent it = new Intent("mobicustomUIAction");
					it.putExtra("ActionType", UIActionReceiver.TYPE_SHOW_ITEM_COMMENT);
					it.putExtra("show_id", mShowId);
					if(StringUtil.isNotBlank(mReplyContent))
						it.putExtra("comment", comment + "\n" + mReplyContent);
					else
						it.putExtra("comment", comment);
					it.putExtra("mobi_id", mUtils.getUserId());
					// This screen does not post the comment itself; it broadcasts the data and
					// closes at once.
					mContext.sendBroadcast(it);
					this.finish();
				}
			} else {
				BitmapUtil.showToast(mContext, R.string.login_first);
				Intent myIntent = new Intent(mContext, RunLoginView.class);
				myIntent.putExtra("page_type", 3);
				startActivity(myIntent);
			}
			break;
		case R.id.cancel_comment:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Reacts only to the first key-down of back and ignores auto-repeat; the event still goes
		// on to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {

			onBackPressed();
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Rejects blank text and text longer than 200 UTF-16 units; for example, 200 characters pass
	 * and 201 fail.
	 */
	public boolean checkEdit(String s){
		if(StringUtil.isBlank(s))
			return false;
		if(s.length() > 200)
			return false;
        return true;
    }
}
