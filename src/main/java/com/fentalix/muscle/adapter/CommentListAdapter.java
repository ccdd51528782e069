/*
 * Binds a list of comment maps to rows of the item_circle_comment layout for the
 * CircleItemDetailView activity, which must be the Activity passed in because the constructor
 * casts it. For each row, getView fills in the nickname, time, like count and like icon from the
 * map. It then splits the comment body at reply markers into a main line and a reply block, with
 * the reply nicknames coloured. Tapping an unliked icon hands the comment id back to the
 * activity's postCommentZan. The list reference is shared with the caller and replaced by
 * refreshData.
 */
package com.fentalix.muscle.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.component.MyTextView;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.utils.CircleBitmapDisplayer;
import com.fentalix.muscle.utils.DateUtil;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.view.CircleItemDetailView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class CommentListAdapter extends BaseAdapter {
	private static final String TAG = "CommentListAdapter";
	/**
	 * Replaced whole by the constructor and refreshData; a null list gives a count of zero, but
	 * getItem and getView still index it directly.
	 */
	private List<Map<String, String>> myList = new ArrayList<Map<String, String>>();
	private CircleItemDetailView mContext;
	
	/**
	 * Avatar options: comment_head_portrait stands in while loading, for an empty URI and on
	 * failure, and bitmaps are cached on disc only and drawn through CircleBitmapDisplayer.
	 */
	private DisplayImageOptions ops;
	public CommentListAdapter (Activity mContext,List<Map<String, String>> myList){
		this.mContext=(CircleItemDetailView)mContext;
		this.myList=myList;
		 //Config the image to load
		 ops=new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.comment_head_portrait)          //Display Stub Image
        .showImageForEmptyUri(R.drawable.comment_head_portrait)  //If Empty image found
        .showImageOnFail(R.drawable.comment_head_portrait)       //If Fail
        .cacheInMemory(false)                       //Cache image in MEMORY?
        .cacheOnDisc()                           //Cache image in SD Card?
        .bitmapConfig(Bitmap.Config.RGB_565)   
        .displayer(new CircleBitmapDisplayer())
        .build();
		
	}
	/**
	 * Swaps the backing list without calling notifyDataSetChanged, so the caller must notify the
	 * list before rows show the new data.
	 */
	public void refreshData(List<Map<String, String>> myList){
		this.myList=myList;
	}
	@Override
	public int getCount() {
		return myList==null?0:myList.size();
	}

	@Override
	public Object getItem(int position) {
		return myList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view=null;
		// view was just set to null, so every call inflates and fills a fresh row and convertView
		// is never reused.
		if(null==view){
			ViewHolder holder=new ViewHolder();
			view=LayoutInflater.from(mContext).inflate(R.layout.item_circle_comment, null);
			holder.user_portrait=(ImageView) view.findViewById(R.id.user_portrait);
			holder.user_nickname=(TextView) view.findViewById(R.id.user_nickname);
			holder.tv_comment_time=(TextView) view.findViewById(R.id.tv_comment_time);
			holder.tv_comment_zan=(TextView) view.findViewById(R.id.tv_comment_zan);
			holder.icon_zan=(ImageView) view.findViewById(R.id.icon_zan);
			holder.comment_content=(MyTextView) view.findViewById(R.id.comment_content);
			holder.reply_content=(MyTextView) view.findViewById(R.id.reply_content);
			holder.icon_strangle=(ImageView) view.findViewById(R.id.icon_strangle);
			holder.rl_reply=(LinearLayout) view.findViewById(R.id.rl_reply);
			
			// Every key read below (nickname, comment_timestamp, comment_like, zan, commentid,
			// comment_body, head_image) must be present, since each value is dereferenced
			// directly.
			final Map<String, String> m=myList.get(position);
			holder.user_nickname.setText(m.get("nickname").toString());
			holder.tv_comment_time.setText(DateUtil.dateToTimeString(m.get("comment_timestamp").toString()));
			holder.tv_comment_zan.setText(m.get("comment_like").toString());

			// zan "1" shows the liked icon and colour with no click handler; "0" shows the plain
			// icon and lets a tap post a like for commentid; any other value runs neither branch
			// and leaves the layout defaults.
			if(m.get("zan").equals("1")){
				holder.icon_zan.setImageResource(R.drawable.details_icon_good_ov);
				holder.icon_zan.setOnClickListener(null);
				holder.tv_comment_zan.setTextColor(0xffed8782);
			}else if(m.get("zan").equals("0")){
				holder.icon_zan.setImageResource(R.drawable.details_icon_good);
				holder.tv_comment_zan.setTextColor(0xffcdcdcd);
				holder.icon_zan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mContext.postCommentZan(m.get("commentid").toString());
					}
				});	
			}
			
			String comment_content=m.get("comment_body").toString();
			MyLog.e(TAG, "comment_content="+comment_content);

			// fl holds the positions of each reply marker and el the positions of each colon; the
			// loops below line them up so that fl[i] pairs with el[i], the colon that closes that
			// marker's nickname.
			List<Integer> fl = StringUtil.getSpecialCharPositions(comment_content,"\n//@");
			List<Integer> el = StringUtil.getSpecialCharPositions(comment_content,":");
			
			// With fewer markers than colons, a colon lying before its marker is dropped and index
			// i is retried; for example fl=[10], el=[3,20] drops 3 and pairs 10 with 20. Colons
			// left past fl.size() stay, but the span loop ignores them.
			if(fl.size()<el.size()){
				for(int i=0;i<fl.size() && i<el.size();i++){
					if(fl.get(i)>el.get(i)){
						el.remove(i);
						i--;
					}
				}
			}else{
				// Otherwise, when two markers both precede the same colon, the earlier marker is
				// dropped. Colons before their marker are dropped, and markers with no colon left
				// after them are dropped too.
				for(int i=0;i<fl.size();i++){
					// For example fl=[5,9], el=[14]: at i=0 the next marker 9 also precedes 14, so
					// 5 is dropped and the retry pairs 9 with 14.
					if(i>=el.size()){
						fl.remove(i);
						i--;
					}else if(fl.get(i)>el.get(i)){
						el.remove(i);
						i--;
					}else if(i+1<fl.size() && fl.get(i+1)<el.get(i)){
						fl.remove(i);
						i--;
					}
				}
			}
			
			SpannableString sp = new SpannableString(comment_content);
			int color = mContext.getResources().getColor(R.color.comment_reply_nickname);
			if(fl.size()>0){
				for(int j=0;j<fl.size() && j<el.size();j++){
					MyLog.e(TAG, String.valueOf(fl.get(j))+"to"+String.valueOf(el.get(j)));
					// The span runs from fl+3 up to el+1 exclusive, so a marker at 5 with its
					// colon at 14 colours indices 8 through 14, the colon included.
					sp.setSpan(new ForegroundColorSpan(color), fl.get(j)+3,  el.get(j)+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);		
				}
				
				// The main line keeps only the text before the first marker; the reply block takes
				// the spanned text from one past the first marker to the end, so every later reply
				// and its coloured name shows there.
				holder.comment_content.setText(comment_content.substring(0, fl.get(0)));
				holder.reply_content.setText(sp.subSequence(fl.get(0)+1, sp.length()));
				holder.icon_strangle.setVisibility(View.VISIBLE);
				holder.rl_reply.setVisibility(View.VISIBLE);
			}else{
				// With no marker, the whole body is the main line and the reply icon and block are
				// hidden.
				holder.comment_content.setText(comment_content);
				holder.icon_strangle.setVisibility(View.GONE);
				holder.rl_reply.setVisibility(View.GONE);
			}
			
			String head_image=StringUtil.parseNull(m.get("head_image").toString());
			// The literal text "null" is treated as no image, so the empty-URI placeholder shows.
			if(head_image.equals("null")){
				head_image="";
			}
			if(StringUtil.isNotBlank(head_image)){
				// Appends the current time in whole seconds, e.g. 5999 ms gives ?v=5, so the
				// loader is asked for a different URL from one second to the next.
				head_image+="?v="+(System.currentTimeMillis()/1000L);
			}
			ImageLoader.getInstance().displayImage(head_image, holder.user_portrait,ops);
		}
		ViewHolder tag = (ViewHolder) view.getTag();
		return view;
	}
	
	/**
	 * Child views of one row, looked up right after inflating and used within the same getView
	 * call.
	 */
	private class ViewHolder {
		ImageView user_portrait;  //用户头像
		TextView  user_nickname;  //用户昵称
		TextView  tv_comment_time;//评论时间
		TextView tv_comment_zan; //评论点赞次数
		ImageView icon_zan;//点赞按钮 
		MyTextView  comment_content;   //评论内容
		MyTextView  reply_content; //扩展回复内容
		ImageView icon_strangle;  //回复图标
		LinearLayout rl_reply;  //回复模块
	}
}
