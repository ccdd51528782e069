/*
 * Renders a detail view's comment rows from maps of string fields, one freshly inflated row per
 * position. Each row gets the nickname, formatted time, like count and like state. The comment
 * body is split at the first "\n//@" marker: text before it goes in the main comment, and the rest
 * goes in a reply block with each "@name:" coloured. Tapping an unliked icon calls back into the
 * owning ShowItemDetailView through postCommentZan. refreshData swaps in a new list, which the
 * adapter reads on later getCount and getView calls.
 */
package com.fentalix.muscle.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.fentalix.muscle.view.show.ShowItemDetailView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShowCommentListAdapter extends BaseAdapter{

	private final static String TAG = "ShowCommentListAdapter";
	/**
	 * Holds the constructor's Activity cast down, so passing any other Activity type throws
	 * ClassCastException during construction.
	 */
	private ShowItemDetailView mContext;
	private List<Map<String, String>> myList = new ArrayList<Map<String, String>>();
	

	private DisplayImageOptions ops;

	public ShowCommentListAdapter(Activity mContext,List<Map<String, String>> myList) {
		this.mContext = (ShowItemDetailView) mContext;
		this.myList = myList;
		// Shows the comment portrait placeholder while loading, for an empty URI and on failure.
		// Images are cached on disk only, decoded as RGB_565 and drawn clipped to a circle.
		ops = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.comment_head_portrait)
		.showImageForEmptyUri(R.drawable.comment_head_portrait)
		.showImageOnFail(R.drawable.comment_head_portrait).cacheInMemory(false)
		.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).displayer(new CircleBitmapDisplayer())
		.build();
	}
	
	/**
	 * Only replaces the reference; the list view picks up the new data once the caller invokes
	 * notifyDataSetChanged or the list relays out.
	 */
	public void refreshData(List<Map<String,String>> myList){
		this.myList = myList;
	}
	
	
	@Override
	public int getCount() {
		// A null list is treated as empty rather than failing.
		return myList == null ? 0 : myList.size();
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
		ViewHolder viewHolder = null;
		// every row is inflated anew; recycled views are not reused
		if (true) {
			viewHolder = new ViewHolder();
			convertView =  LayoutInflater.from(mContext).inflate(R.layout.item_circle_comment, null);
			viewHolder.user_portrait = (ImageView) convertView.findViewById(R.id.user_portrait);
			viewHolder.user_nickname = (TextView) convertView.findViewById(R.id.user_nickname);
			viewHolder.tv_comment_time = (TextView) convertView.findViewById(R.id.tv_comment_time);
			viewHolder.tv_comment_zan = (TextView) convertView.findViewById(R.id.tv_comment_zan);
			viewHolder.icon_zan = (ImageView) convertView.findViewById(R.id.icon_zan);
			viewHolder.comment_content = (MyTextView) convertView.findViewById(R.id.comment_content);
			viewHolder.reply_content = (MyTextView) convertView.findViewById(R.id.reply_content);
			viewHolder.icon_strangle = (ImageView) convertView.findViewById(R.id.icon_strangle);
			viewHolder.rl_reply = (LinearLayout) convertView.findViewById(R.id.rl_reply);
			// Each row map must contain nickname, remark_timestamp, remark_like, zan, remark_body
			// and head_image with non-null values, and remarkid when zan is "0"; otherwise
			// toString or equals throws.
			final Map<String, String> m = myList.get(position);
			viewHolder.user_nickname.setText(m.get("nickname").toString());
			viewHolder.tv_comment_time.setText(DateUtil.dateToTimeString(m.get("remark_timestamp").toString()));
			viewHolder.tv_comment_zan.setText(m.get("remark_like").toString());
			// "1" marks a comment the user already liked, so its icon gets no click handler. A zan
			// value other than "1" or "0" leaves the icon as the layout defines it.
			if(m.get("zan").equals("1")){
				viewHolder.icon_zan.setImageResource(R.drawable.details_icon_good_ov);
				viewHolder.icon_zan.setOnClickListener(null);
				viewHolder.tv_comment_zan.setTextColor(0xffed8782);
			}else if(m.get("zan").equals("0")){
				viewHolder.icon_zan.setImageResource(R.drawable.details_icon_good);
				viewHolder.tv_comment_zan.setTextColor(0xffcdcdcd);
				viewHolder.icon_zan.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mContext.postCommentZan(m.get("remarkid").toString());
					}
				});
			}
			String comment_content = m.get("remark_body").toString();
			MyLog.e(TAG,"comment_content="+comment_content);
			// fl holds where each "\n//@" begins and el where each ':' sits; the loops below pair
			// them index by index, so fl.get(i) must end up matched with the colon closing that
			// marker's name.
			List<Integer> fl = StringUtil.getSpecialCharPositions(comment_content,"\n//@");
			List<Integer> el = StringUtil.getSpecialCharPositions(comment_content, ":");
			// With fewer markers than colons, colons that come before their marker are dropped.
			// For "a:b\n//@Tom:hi", fl=[3] and el=[1,10]; colon 1 lies before marker 3 and is
			// removed, leaving marker 3 paired with colon 10.
			if(fl.size()<el.size()){
				for(int i =0;i<fl.size() && i<el.size();i++){
					if(fl.get(i)>el.get(i)){
						el.remove(i);
						i = i -1;
					}
				}
			}else{
				// Drops a marker when the next marker also comes before the same colon, keeping
				// the last marker ahead of that colon. Colons before their marker are dropped, and
				// markers with no colon left after them are dropped too.
				for(int i =0;i<fl.size();i++){
					if(i>=el.size()){
						fl.remove(i);
						i = i -1;
					}else if(fl.get(i)>el.get(i)){
						el.remove(i);
						i = i -1;
					}else if((i+1<fl.size())&&(fl.get(i+1)<el.get(i))){
						fl.remove(i);
						i = i -1;
					}
				}
			}
			SpannableString sp = new SpannableString(comment_content);
			int color = mContext.getResources().getColor(R.color.comment_reply_nickname);
			if(fl.size()>0){
				for(int j =0;j<fl.size() && j<el.size();j++){
					MyLog.e(TAG, String.valueOf(fl.get(j))+"to"+String.valueOf(el.get(j)));
					// Offset +3 skips "\n//" so the colour starts on '@', and +1 includes the
					// colon. In "nice\n//@Tom:hi", fl=4 and el=11, so chars 7 to 12 ("@Tom:") are
					// coloured.
					sp.setSpan(new ForegroundColorSpan(color), (fl.get(j)+3), (el.get(j)+1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				// Only the text before the first marker stays in the main comment. The reply block
				// starts one char later, dropping the newline, and subSequence keeps the colour
				// spans on "//@Tom:hi".
				viewHolder.comment_content.setText(comment_content.substring(0,fl.get(0)));
				viewHolder.reply_content.setText(sp.subSequence(fl.get(0)+1, sp.length()));
				viewHolder.icon_strangle.setVisibility(View.VISIBLE);
				viewHolder.rl_reply.setVisibility(View.VISIBLE);
			}else{
				viewHolder.comment_content.setText(comment_content);
				viewHolder.icon_strangle.setVisibility(View.GONE);
				viewHolder.rl_reply.setVisibility(View.GONE);
			}
			String head_image = StringUtil.parseNull(m.get("head_image").toString());
			// A literal "null" string is treated as no image, so the loader shows its empty-URI
			// placeholder.
			if(head_image.equals("null")){
				head_image = "";
			}
			if(StringUtil.isNotBlank(head_image)){
				// Appending the current time in seconds makes the URL differ each second, so a
				// disk-cached copy stored under an earlier URL is not reused.
				head_image = head_image+"?v="+System.currentTimeMillis()/1000;
			}
			ImageLoader.getInstance().displayImage(head_image, viewHolder.user_portrait, ops);
		}
		viewHolder = (ViewHolder) convertView.getTag();
		return convertView;
	}
	
	/**
	 * Groups the row's child views; it is filled and used only inside a single getView call.
	 */
	private class ViewHolder{
		private ImageView user_portrait;
		private TextView user_nickname;
		private TextView tv_comment_time;
		private TextView tv_comment_zan;
		private ImageView icon_zan;
		private MyTextView comment_content;
		private MyTextView reply_content;
		private ImageView icon_strangle;
		private LinearLayout rl_reply;
	}

}
