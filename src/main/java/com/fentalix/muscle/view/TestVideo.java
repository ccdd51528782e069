/*
 * Plays one Youku video in a WebView and lists its key points below it. The caller passes
 * youku_id, video_name and trick_content as intent extras. initView sizes the WebView to a 16:10
 * frame and loads an HTML page that runs Youku's JavaScript player for the id. It also marks the
 * favorite icon if the id is already in the favorite table. Clicks toggle that favorite row, share
 * a link to the video page, or go back, and the WebView is paused, resumed and destroyed along
 * with the activity.
 */
package com.fentalix.muscle.view;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.net.UploadConn;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//--------------------------------健身社交分享----------------------------
public class TestVideo extends AbstractView implements View.OnClickListener {
	private Context mContext;
	private ImageView iv_back, iv_share, iv_favor;
	private TextView tv_video_name;
	private LinearLayout ll_points;
	private WebView mWebView;
	/**
	 * Filled from intent extras in initView; any extra the caller omits stays null.
	 */
	private String youku_id, video_name, trick_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.layout_video);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_video_name = (TextView) findViewById(R.id.tv_title);
		ll_points = (LinearLayout) findViewById(R.id.ll_points);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_favor = (ImageView) findViewById(R.id.iv_favor);
		iv_share.setOnClickListener(this);
		iv_favor.setOnClickListener(this);
		initView();
	}

	
	private void initView()
	{
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.setFocusable(false);
		mWebView.setWebChromeClient(new WebChromeClient());
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		WebSettings webSettings1 = mWebView.getSettings();
		WebSettings.PluginState arg = WebSettings.PluginState.ON;
		webSettings1.setPluginState(arg);
		mWebView.setBackgroundColor(Color.parseColor("#00000000"));
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int pixelw = dm.widthPixels;
		// Integer math gives a 16:10 frame, for example 1080 px wide gives 1080 × 10 / 16 = 675 px
		// high.
		int pixelh = pixelw * 10 / 16;
		ViewGroup.LayoutParams param = mWebView.getLayoutParams();
		param.height = pixelh;
		mWebView.setLayoutParams(param);
		youku_id = getIntent().getStringExtra("youku_id");
		video_name = getIntent().getStringExtra("video_name");
		trick_content = getIntent().getStringExtra("trick_content");
		
		tv_video_name.setText(video_name);
		showPoints(trick_content);
		MyLog.e("Gameshowview", "youku_id=" + youku_id);
		// Without an id, no page is loaded and the favorite icon keeps its default state.
		if (!TextUtils.isEmpty(youku_id)) {
			loadVideo(youku_id);
			// 查询该视频是否已收藏
			if (MobiService.mTabCollection != null) {
				Cursor cursor = MobiService.mTabCollection.db.rawQuery("select * from favorite where id=?",
						new String[] { youku_id });
				// Any row with this id counts as favorited.
				iv_favor.setSelected(cursor.getCount() != 0);
				cursor.close();
			}
		}
	}
	public void loadVideo(String youku_id) {
		String client_id = "YOUR_CLIENT_ID";
		String client_secret = "YOUR_CLIENT_SECRET";
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Formatting now to text and parsing it back drops the sub-second part, so unixTimeStamp
		// is the current time in whole seconds.
		Timestamp appointTime = Timestamp.valueOf(sdf.format(new Date()));
		try {
			Date date = df.parse(String.valueOf(appointTime));
			long unixTimeStamp = date.getTime() / 1000;

			StringBuffer first = new StringBuffer(
					"<html><head><div id=\"youkuplayer\"></div>");
			first.append(
					"<script type=\"text/javascript\" src=\"http://player.youku.com/jsapi\"></script><script type=\"text/javascript\">")
					.append("player= new YKU.Player('youkuplayer',{client_id:'")
					.append(client_id);
			// The id is escaped before it goes into the single-quoted vid value of the script.
			first.append("',vid:'").append(escapeJsString(youku_id)).append("',");
			// embsig takes the form 1_<seconds>_<client_secret>, built from the timestamp above.
			first.append("embsig:'").append("1").append("_")
					.append(unixTimeStamp).append("_").append(client_secret)
					.append("'});</script></head></html>");
			mWebView.loadData(first.toString(), "text/html", null);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')
					|| (ch >= '0' && ch <= '9')) {
				sb.append(ch);
			} else {
				sb.append(String.format("\\u%04x", (int) ch));
			}
		}
		return sb.toString();
	}
	
    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Calls WebView.onPause through reflection; the four reflective exceptions listed are
            // caught and ignored.
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(mWebView, (Object[]) null);
        } catch(ClassNotFoundException cnfe) {
        } catch(NoSuchMethodException nsme) {
        } catch(InvocationTargetException ite) {
        } catch(IllegalAccessException iae) {
        }
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.iv_favor:
			// The icon's selected state stands for the current favorite state; it flips only when
			// the delete removed at least one row or the insert returned a non-negative row id,
			// otherwise nothing changes.
			if (iv_favor.isSelected()) {
				int c = MobiService.mTabCollection.favoriteTable.delete(
						"id=?", new String[] { youku_id });
				if (c > 0) {
					BitmapUtil.showToast(mContext, R.string.unfavored);
					iv_favor.setSelected(false);
				}
			} else {
				ContentValues cv = new ContentValues();
				cv.put("id", youku_id);
				long recode = MobiService.mTabCollection.favoriteTable
						.insert(cv);
				if (recode >= 0) {
					BitmapUtil.showToast(mContext, R.string.favored);
					iv_favor.setSelected(true);
				}
			}
			break;
		case R.id.iv_share:
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			// The shared text is the recommend string, a newline, then the Youku page URL built
			// from the id.
			sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.recommend)
					+ "\n" + "http://v.youku.com/v_show/id_" + youku_id);
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent,
					getString(R.string.share_throws)));
			break;

		default:
			break;
		}
	}

	/**
	 * Points come as comma-separated entries, each wrapped in one character on each side that
	 * substring(1, length − 1) strips, so "[a],[b]" shows "a" and "b". An entry shorter than two
	 * characters makes substring throw.
	 */
	public void showPoints(String points) {
		// Cleared first so that calling this again replaces the list instead of appending to it.
		ll_points.removeAllViews();
		if (StringUtil.isNotBlank(points)) {
			if (points.contains(",")) {
				List<String> strList = new ArrayList<String>();
				String[] strs = points.split(",");
				MyLog.e("videoshowview", "str length=" + strs.length);
				for (int i = 0; i < strs.length; i++) {
					strList.add(strs[i].substring(1, strs[i].length() - 1));
					TextView tv=new TextView(mContext);
					tv.setText(strList.get(i));
					tv.setTextSize(18);
					ll_points.addView(tv);
				}
			} else {
				TextView tv=new TextView(mContext);
				tv.setText(points.substring(1, points.length() - 1));
				tv.setTextSize(18);
				ll_points.addView(tv);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mWebView.destroy();
	}

	
	/**
	 * Builds a request whose ActionType is 100 and starts an UploadConn with it.
	 */
	public void http() {

		ContentValues res = new ContentValues();
		res.put("ActionType", 100);
		UploadConn uploadConn = new UploadConn((MobiService) mContext, res,
				mContext);
		uploadConn.start();
	}

}
