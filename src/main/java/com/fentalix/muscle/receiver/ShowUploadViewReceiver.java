/*
 * Advances a two-stage picture upload followed by a post submit for ShowUploadView. A finished
 * original upload (file_type 1) stores its URL and starts the thumbnail upload with
 * sendUploadShow(2). A finished thumbnail (file_type 2) stores its URL and submits the post, whose
 * result arrives as a second action that toasts and opens the tag detail on success.
 */
package com.fentalix.muscle.receiver;

import android.content.Context;
import android.content.Intent;

import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.view.show.ShowUploadView;
import com.fentalix.muscle.view.user.RunLoginView;

public class ShowUploadViewReceiver extends ActionReceiver {
	
	private final static String TAG = "ShowUploadViewReceiver";
	private ShowUploadView mShowUploadView;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mShowUploadView =(ShowUploadView)context;
		String action = intent.getAction();
		MyLog.e(TAG,"action="+action);
		if(action.equals("mobicustomactionrefreshmobishowupload")){
			boolean upload_file = intent.getBooleanExtra("upload_file", false);
			int file_type = intent.getIntExtra("file_type", 0);
			if(upload_file){
				String file_url = intent.getStringExtra("file_url");
				// Other file_type values, including the default 0 when the extra is missing, do
				// nothing.
				if(file_type == 1){
					//原图
					mShowUploadView.setPicUrl(file_url);
					mShowUploadView.sendUploadShow(2);
				}else if(file_type == 2){
					//缩略图
					mShowUploadView.setPicThumbUrl(file_url);
					mShowUploadView.submitShow();
				}
			}else{
				// Only code 400 produces feedback; a missing code defaults to 200, so failures
				// without a code end silently.
				if(intent.getIntExtra("code", 200) == 400){
					// A 400 must carry a msg extra, or equals throws; INVALID_PASSWORD opens the
					// login screen with page_type 3.
					if(intent.getStringExtra("msg").equals("INVALID_PASSWORD")){
						BitmapUtil.showToast(mShowUploadView, "您需要重新登录，才能发布图片！");
						Intent myIntent = new Intent(mShowUploadView,RunLoginView.class);
						myIntent.putExtra("page_type", 3);
						mShowUploadView.startActivity(myIntent);
					}else{
						BitmapUtil.showToast(mShowUploadView, "上传图片失败,请稍后重试..");
					}
				}
			}
		}else if(action.equals("mobicustomactionrefreshmobishowshubmit")){
			boolean statue = intent.getBooleanExtra("status", false);
			if(statue){
				BitmapUtil.showToast(mShowUploadView, "发布成功..");
				mShowUploadView.intentToShowTagDetail();
			}else{
				BitmapUtil.showToast(mShowUploadView, "发布失败,请稍后重试..");
			}
		}
	}
}
