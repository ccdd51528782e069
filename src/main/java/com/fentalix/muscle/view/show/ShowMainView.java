/*
 * Shows a screen with a top banner, six tag tiles and a paged grid of hot show items backed by a
 * database cursor, plus a button for adding a picture. Data is requested by broadcasting UI action
 * intents (getTopPic, getHotShow), and the public methods refreshTopPic, refreshHotShow and
 * refreshFail take the results once the receiver registered in onCreate is notified. Pull down
 * reloads page 0 and rebuilds the adapter, while pull up advances mPage and requeries the existing
 * cursor. The add button offers camera or gallery. Either result is turned into a URI, or into a
 * bitmap in the application memory cache, and handed to CropImageActivity.
 */
package com.fentalix.muscle.view.show;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.ResourceCursorAdapter;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.component.pulltorefresh.PullToRefreshBase;
import com.fentalix.muscle.component.pulltorefresh.PullToRefreshScrollView;
import com.fentalix.muscle.dialog.TravelTipDialog;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.receiver.ActionReceiver;
import com.fentalix.muscle.receiver.ActionType;
import com.fentalix.muscle.receiver.ReceiverFactory;
import com.fentalix.muscle.receiver.UIActionReceiver;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.table.DBConst;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.Key;
import com.fentalix.muscle.utils.ShowUtils;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.Utils;
import com.fentalix.muscle.view.AbstractView;
import com.fentalix.muscle.view.PushApplication;
import com.fentalix.muscle.view.SecondView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns the banner, tag and grid views, and doubles as the click listener for all of
 * them through onClick.
 */
public class ShowMainView extends AbstractView implements View.OnClickListener {

	private static final String TAG = "ShowMainView";
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * a camera result from a gallery result.
	 */
	private static final int CAMERA_BACK_RESULT_CODE = 1;
	private static final int GALLERY_BACK_RESULT_CODE = 2;

	private ShowMainView mContext = null;
	private RelativeLayout rl_banner, rl_tag_01, rl_tag_02, rl_tag_03, rl_tag_04, rl_tag_05, rl_tag_06;
	private ImageView iv_choice, iv_banner, iv_back;
	private GridView gd_show;
	private Button btn_add;
	private TextView tv_banner, tv_title;
	private PullToRefreshScrollView narmal_content;
	private ItemListAdapter mItemListAdapter;
	private ShowUtils mShowUtils = new ShowUtils(this);
	private PushApplication appContext = null;
	private ActionReceiver mReceiver = null;
	/**
	 * Starts empty so a banner tap does nothing until refreshTopPic has stored an image URL.
	 */
	private String mBannerImageUrl = "";
	private String mBannerText = "";
	private String mShowUrl;
	private int mShowId;
	/**
	 * Keyed by show_url; bindView fills it and the grid click listener reads it back through the
	 * tapped view's content description.
	 */
	private HashMap<String, HashMap<String, Object>> mItemMap = new HashMap<String, HashMap<String, Object>>();
	private HashMap<String, Object> mSelectedItem = null;
	private String mThumbUrl;

	//页下标
	private int mPage = 0;
	private Utils mUtils = new Utils(this);

	
	/**
	 * Creates the receiver once and reuses it, then listens for the network failure and the two
	 * refresh actions; onDestroy undoes this through unregisterReceiver.
	 */
	private void registerReceiver() {
		if(mReceiver == null) mReceiver = ReceiverFactory.create(ActionType.REFRESH_SHOW_MAIN);
		IntentFilter filter = new IntentFilter("mobicustomActionNetworkFail");
		filter.addAction("mobicustomactionrefreshmobishowtopshow");
		filter.addAction("mobicustomactionrefreshmobishowhotshow");
		registerReceiver(mReceiver, filter);
	}

	/**
	 * Nulls the field after unregistering so a second call does nothing;
	 * Context.unregisterReceiver throws if the receiver is not registered, and that is caught and
	 * printed here.
	 */
	public void unregisterReceiver() {
		try {
			if (mReceiver != null) {				
				mContext.unregisterReceiver(mReceiver);
				mReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext must be set first because initViews, the adapter and the click handlers all go
		// through it.
		this.mContext = this;
		registerReceiver();
		
		// ImageLoader must be initialised before refreshTopPic or bindView call displayImage on
		// it.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mContext));
		appContext = (PushApplication) this.getApplication();
		setContentView(R.layout.show_main_view);
		initViews();
		getTopPic();
	}

	private void initViews() {
		
		narmal_content = (PullToRefreshScrollView)this.findViewById(R.id.show_view_content);
		btn_add = (Button)this.findViewById(R.id.btn_add);
		btn_add.setOnClickListener(this);

		rl_banner = (RelativeLayout)this.findViewById(R.id.rl_banner);
		rl_banner.setOnClickListener(this);
		
		// 获取窗口属性
		DisplayMetrics metrics = new DisplayMetrics();
		this.mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rl_banner.getLayoutParams();
		lp.width = metrics.widthPixels;
		// Keeps the banner at a 1080:576 ratio of the screen width, e.g. a 720-pixel-wide screen
		// gives 720*576/1080 = 384 pixels high; multiplying before dividing avoids losing
		// precision in integer math.
		lp.height = lp.width*576/1080;
		rl_banner.setLayoutParams(lp);
		
		iv_banner = (ImageView)this.findViewById(R.id.iv_banner);
		tv_banner = (TextView)this.findViewById(R.id.tv_banner);
		
		rl_tag_01 = (RelativeLayout)this.findViewById(R.id.rl_tag_01);
		rl_tag_02 = (RelativeLayout)this.findViewById(R.id.rl_tag_02);
		rl_tag_03 = (RelativeLayout)this.findViewById(R.id.rl_tag_03);
		rl_tag_04 = (RelativeLayout)this.findViewById(R.id.rl_tag_04);
		rl_tag_05 = (RelativeLayout)this.findViewById(R.id.rl_tag_05);
		rl_tag_06 = (RelativeLayout)this.findViewById(R.id.rl_tag_06);

		rl_tag_01.setOnClickListener(this);
		rl_tag_02.setOnClickListener(this);
		rl_tag_03.setOnClickListener(this);
		rl_tag_04.setOnClickListener(this);
		rl_tag_05.setOnClickListener(this);
		rl_tag_06.setOnClickListener(this);
		
		gd_show = (GridView)this.findViewById(R.id.gd_show);


		iv_back = (ImageView)this.findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		tv_title = (TextView)this.findViewById(R.id.tv_title);
		tv_title.setText(R.string.category_show);
		
		iv_choice = (ImageView)this.findViewById(R.id.iv_choice);
		iv_choice.setVisibility(View.GONE);

		// BOTH enables pull down (reload from page 0) and pull up (load the next page) on the same
		// scroll view.
		narmal_content.setMode(PullToRefreshBase.Mode.BOTH);
		narmal_content.setPullToRefreshOverScrollEnabled(false);
		narmal_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				//下拉刷新
                MyLog.e(TAG, "onPullDownToRefresh(");
                // Resetting to 0 makes refreshHotShow build a fresh adapter instead of requerying
                // the old cursor.
                mPage = 0;
				getHotShow();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				//上拉加载
                MyLog.e(TAG, "onPullUpToRefresh");
                // Incremented before the request so the broadcast carries the next page index as
                // show_page.
                mPage++;
                getHotShow();
			}

		});
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		if(SecondView.mMobiWavePager!=null)
			SecondView.mMobiWavePager.setVisibility(View.GONE);
		
		//如果适配器不为空刷新数据
		if (mItemListAdapter != null) {
			// Requery picks up rows stored while the screen was in the background before the grid
			// redraws.
			mItemListAdapter.getCursor().requery();
			mItemListAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
		if (mItemListAdapter != null) {
			// CursorAdapter.changeCursor closes the previous cursor, so this releases the grid's
			// cursor when the activity is destroyed.
			mItemListAdapter.changeCursor(null);
		}
	}

	private void getTopPic() {
		// Asks for the banner entry by broadcasting a UI action with top_article set to 1; the
		// answer arrives later through refreshTopPic.
		Intent bdIntent = new Intent("mobicustomUIAction");
		bdIntent.putExtra("ActionType", UIActionReceiver.TYPE_GET_SHOW_TOP_SHOW);
		bdIntent.putExtra("top_article", 1);
		this.sendBroadcast(bdIntent);
	}

	/**
	 * Parses a JSON array and uses only its first object; an empty array or malformed text throws
	 * JSONException, which is printed and leaves the banner and its stored fields unchanged.
	 */
	public void refreshTopPic(String posts) {
		try {
			JSONArray ja = new JSONArray(posts);
			JSONObject js = ja.getJSONObject(0);
			mBannerImageUrl = StringUtil.getJsonString(js, "top_image_url");
			mBannerText = StringUtil.getJsonString(js, "top_title");
			mShowUrl = StringUtil.getJsonString(js, "show_url");
			mShowId = StringUtil.getJsonInt(js, "show_id");
			mThumbUrl = StringUtil.getJsonString(js, "thumb_url");
			// The stored URL, id and thumb are what the banner click in onClick forwards to
			// ShowItemDetailView.
			tv_banner.setText(mBannerText);ImageLoader.getInstance().displayImage(mBannerImageUrl,iv_banner);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getHotShow() {
		// Requests one page of hot shows, mPage being the page index; refreshHotShow or
		// refreshFail is expected to follow.
		Intent bdIntent = new Intent("mobicustomUIAction");
		bdIntent.putExtra("ActionType", UIActionReceiver.TYPE_GET_SHOW_HOT_SHOW);
		bdIntent.putExtra("show_page", mPage);
		this.sendBroadcast(bdIntent);
	}
	
	@SuppressWarnings("unchecked")
	@SuppressLint("NewApi") 
	public void refreshHotShow() {
        MyLog.e(TAG, "refreshHotShow()");
        
        // Page 0, or a page loaded before any adapter exists, builds a new adapter and click
        // listener; later pages only requery the existing cursor.
        if(mPage == 0 || mItemListAdapter == null){//下拉刷新
        	// The old cursor is kept until the grid has switched to the new adapter, and is closed
        	// only when it is a different object, so the cursor now in use stays open.
        	Cursor cur = MobiService.mTabCollection.getShowHotShow();
        	Cursor oldCur = mItemListAdapter != null ? mItemListAdapter.getCursor() : null;
			mItemListAdapter = new ItemListAdapter(mContext, R.layout.item_show,cur);
    		gd_show.setAdapter(mItemListAdapter);
    		if (oldCur != null && oldCur != cur) {
    			oldCur.close();
    		}
    		// The tapped view's content description holds the show_url that bindView set, which is
    		// the key into mItemMap for the item's details.
    		gd_show.setOnItemClickListener(new AdapterView.OnItemClickListener()
    		{
    			@Override
    			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    			{
    				String show_url = (String) view.getContentDescription();
    				mSelectedItem = mItemMap.get(show_url);
    				int show_id = (Integer) mSelectedItem.get("show_id");
    				String describe = (String) mSelectedItem.get("describe");
    				String thumb_url = (String) mSelectedItem.get("thumb_url");
    				int show_like = (Integer) mSelectedItem.get("show_like");

    				MyLog.e(TAG, "click show_url=" + show_url);
    				MyLog.e(TAG, "click show_id=" + show_id);
    				Intent myIntent = new Intent(mContext,ShowItemDetailView.class);
    				myIntent.putExtra("show_id", show_id);
    				myIntent.putExtra("thumb_url", thumb_url);
    				myIntent.putExtra("describe", describe);
    				myIntent.putExtra("show_url", show_url);
    				myIntent.putExtra("show_like", show_like);
    				startActivity(myIntent);
    			}
    		});
        }else{//上拉加载
        	if(mItemListAdapter.getCursor() != null){
				mItemListAdapter.getCursor().requery();
				mItemListAdapter.notifyDataSetChanged();
        	}
        }
        

		int totalHeight = 0;   
        // Rows are counted as (count + 2) / 3 and only the first cell of each row (position i*3)
        // is measured, e.g. 5 items give 2 rows measured at positions 0 and 3.
        for (int i = 0; i < ((mItemListAdapter.getCursor().getCount()+2)/3); i++) {  
            View listItem = mItemListAdapter.getView(i*3, null, gd_show);   
            listItem.measure(0, 0);   
            totalHeight += listItem.getMeasuredHeight();   
        }   
        // The grid sits inside the pull-to-refresh scroll view, so its height is set explicitly to
        // show every row at once instead of scrolling on its own.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gd_show.getLayoutParams(); 
		
		// Adds BitmapUtil.getPixel(7) of spacing per row to the measured rows, e.g. 5 items give 2
		// rows, so the height is 2 * getPixel(7) plus the two measured row heights.
		params.height = (BitmapUtil.getPixel(7, mContext)) * (((mItemListAdapter.getCursor().getCount()+2)/3))+ totalHeight;
		gd_show.setLayoutParams(params);
		
		//停止刷新效果
		narmal_content.onRefreshComplete();
	}
	
	/**
	 * Only stops the refresh indicator; grid data and mPage are left as they were.
	 */
	public void refreshFail(){
		//停止刷新效果
		narmal_content.onRefreshComplete();
	}

	/**
	 * Position 0 to 5 matches rl_tag_01 to rl_tag_06 in onClick and is passed to ShowTagDetailView
	 * as tag_position.
	 */
	private void intentToTagDetail(int position){
			Intent myIntent = new Intent(mContext, ShowTagDetailView.class);
			myIntent.putExtra("tag_position", position);
			startActivity(myIntent);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		System.gc();
	}

	/**
	 * 监听Back键按下事件. 注意: super.onBackPressed()会自动调用finish()方法,关闭当前Activity.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the down event of the back key is handled here and then reported as not consumed;
		// the up event and all other keys go to the normal dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {			
			onBackPressed();
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.rl_banner:
			// Opens the banner's detail only after refreshTopPic has loaded an image URL; unlike a
			// grid tap, no show_like extra is sent.
			if(!StringUtil.isBlank(mBannerImageUrl)){
				Intent myIntent = new Intent(mContext, ShowItemDetailView.class);
				myIntent.putExtra("show_id", mShowId);
				myIntent.putExtra("thumb_url", mThumbUrl);
				myIntent.putExtra("describe", mBannerText);
				myIntent.putExtra("show_url", mShowUrl);
				startActivity(myIntent);
			}
			break;
		case R.id.rl_tag_01:
			intentToTagDetail(0);
			break;
		case R.id.rl_tag_02:
			intentToTagDetail(1);
			break;
		case R.id.rl_tag_03:
			intentToTagDetail(2);
			break;
		case R.id.rl_tag_04:
			intentToTagDetail(3);
			break;
		case R.id.rl_tag_05:
			intentToTagDetail(4);
			break;
		case R.id.rl_tag_06:
			intentToTagDetail(5);
			break;
		case R.id.btn_add:
			// A logged-in user whose id equals Key.TRAVELER_MOBI_ID gets TravelTipDialog instead
			// of the camera or album choice.
			if(mUtils.getUserLoginStatus()&&mUtils.getUserId()==Key.TRAVELER_MOBI_ID){
				
				TravelTipDialog travelTipDialog = new TravelTipDialog(mContext, R.style.mobi_dialog);
				travelTipDialog.show();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// Item order matters: index 0 is the camera and index 1 the album, matching the
				// which values handled below.
				builder.setItems(new String[] { (String) mContext.getText(R.string.take_picture), 
						(String) mContext.getText(R.string.album)},
						                  new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								openCamera();
								break;
							case 1:
								openGallery();
								break;
							default:
								break;
							}
						}
					});
				builder.create().show();
			}
			break;
		default:
			break;
		}
	}
	
	// 打开相册
	private void openGallery() {
		// The picked image comes back in onActivityResult under GALLERY_BACK_RESULT_CODE.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		// 用startActivityForResult方法，待会儿重写onActivityResult()方法，拿到图片做裁剪操作
		startActivityForResult(intent, GALLERY_BACK_RESULT_CODE);
	}

	// 打开相机
	private void openCamera() {
		// When external storage is not mounted nothing happens and no camera is opened.
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
		} else {
			// 存放照片的文件夹
			File path = new File(Environment.getExternalStorageDirectory().getPath() + "/.tmpb/");
			path.mkdirs();
			File file = new File(path, "sporting.jpg");
			// 获取到这个图片的uri
			Uri ImageUri = Uri.fromFile(file);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 保存拍照的uri
			mShowUtils.setShowPreTempBmpUri(ImageUri.toString());

			// 表示告诉相机拍摄完毕输出图片到指定的Uri
			intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageUri);

			startActivityForResult(intent, CAMERA_BACK_RESULT_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MyLog.e(TAG,"onActivityResult");
		// Cancelled or failed results are ignored for both request codes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_BACK_RESULT_CODE: {
				String bmpUri = mShowUtils.getShowPreTempBmpUri();
				if (bmpUri != null) {
					showCropImageView(mContext,bmpUri);
				}
				break;
			}

			case GALLERY_BACK_RESULT_CODE:
				if (data != null) {
					Uri uri = data.getData();
					
					// When the result has no URI but has extras, the bitmap in the "data" extra is
					// written to a file; if that also yields no URI, the bitmap is put into the
					// application memory cache under memcache_crop and the crop screen opens with
					// a null uri.
					if( uri == null  && data != null && data.getExtras() != null){
						try {
							uri = getUriFromCamera(data);
						} catch (Exception e) {
							MyLog.e(TAG, e.toString());
						}
						
						if(uri == null){
							Bitmap bitmaptmp = (Bitmap) data.getExtras().get("data");
							appContext.setMemCache("memcache_crop", bitmaptmp);
							
							showCropImageView(mContext, null);
						}
					}

					// 打开裁剪界面
					if (uri != null) {
						showCropImageView(mContext,uri.toString());
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Takes the bitmap from the "data" extra, writes it through putPNG and returns a file URI, or
	 * null when writing failed.
	 */
	public static Uri getUriFromCamera(Intent data){
		
		//将bitmap转换成文件 并把路径返回
		Bitmap bitmap = (Bitmap) data.getExtras().get("data");
		String filename = putPNG("ShowResultPic", bitmap);
		Uri uri;
		if(filename == null || filename == ""){
			uri = null;
		}else{
			File file = new File(filename);
			uri = Uri.fromFile(file);
			
			if (uri != null && bitmap!=null && !bitmap.isRecycled()) {
	            bitmap.recycle();	 //回收图片所占的内存
	        }
		}

		return uri ;
	}
	
	
    /**
     * Writes the bitmap as a quality-100 JPEG named key + ".jpg" in cachDir and recycles it
     * afterwards; any exception, including a null bitmap, makes it return null.
     */
    public static String putPNG(String key, Bitmap bmp) {
        File file;
        String filename = null;
        try {
            // Locking on the bitmap keeps two callers with the same bitmap from compressing and
            // recycling it at the same time.
            synchronized (bmp) {
                filename = cachDir() + "/" + key + ".jpg";
                file = new File(filename);

                FileOutputStream out = new FileOutputStream(file);
                try {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                } finally {
                    // Closing in finally releases the file even when compress or flush throws.
                    out.close();
                }
                bmp.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
            filename = null;
        }
        
        return filename;
    }

    /**
     * Creates the show image folder under external storage when it is missing; a failed mkdirs is
     * only logged and the path is still returned, so the later FileOutputStream throws and putPNG
     * returns null.
     */
    public static String cachDir() {
	    File dir = new File(Environment.getExternalStorageDirectory() + "/"+ DBConst.PATH_IMAGE +"/show");
        if (!dir.exists()) {
           if (!dir.mkdirs()) {
               MyLog.d(TAG, "创建目录失败");
           }
        }
        
        return dir.getAbsolutePath();
     }
	
	/**
	 * 打开裁剪图片界面
	 * @param activity
	 */
	private void showCropImageView(Activity activity,String uri) {
		// Started with startActivity, not for a result; uri may be null, in which case the crop
		// screen is given no uri and the bitmap sits in the memory cache instead.
		Intent intent = new Intent(activity,CropImageActivity.class);
		intent.putExtra("uri",uri);
		activity.startActivity(intent);
	}
	
	
	 
	 // 数据适配器
		public class ItemListAdapter extends ResourceCursorAdapter {
	 
			private LayoutInflater mInflater = null;
			private int mItemLayoutId = 0;
			private Activity mContext = null;
			private DisplayImageOptions ops;
			 
			/**
			 * The layout argument goes to the superclass, but newView always inflates item_show
			 * through mItemLayoutId.
			 */
			public ItemListAdapter(Context context, int layout, Cursor c) {
				super(context, layout, c);
				MyLog.e(TAG,"ItemListAdapter contructor");
				mItemLayoutId = R.layout.item_show;
				mContext = (Activity) context;
				mInflater = mContext.getLayoutInflater();
			}
	 
			@Override
			public void setViewResource(int layout) {
				super.setViewResource(layout);
			}
	 
			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				// attachToRoot is false so the grid adds the view itself, while parent still
				// supplies the layout params that bindView resizes.
				View v = mInflater.inflate(mItemLayoutId, parent, false);
	 
				return v;
			}
	 
			@SuppressLint("NewApi") 
			@Override
			public void bindView(View rl, Context arg1, Cursor c) {
				
				if (c.getCount() > 0) {
					int lid = StringUtil.parseNull(c.getInt(c.getColumnIndex("_id")));
					HashMap<String, Object> item = mItemMap.get(lid);
					
					int _id;
					String describe;
					String thumb_url;
					String show_url;
					int show_like;
					int show_id;
	 
					// With no cached entry the columns are read from the cursor and stored under
					// show_url, which is the key the grid click listener uses.
					if (item == null) {
						thumb_url = StringUtil.parseNull(c.getString(c.getColumnIndex("thumb_url")));
						show_url = StringUtil.parseNull(c.getString(c.getColumnIndex("show_url")));
						show_like = StringUtil.parseNull(c.getInt(c.getColumnIndex("show_like")));
						show_id = StringUtil.parseNull(c.getInt(c.getColumnIndex("show_id")));
						describe = StringUtil.parseNull(c.getString(c.getColumnIndex("describe")));
						
						item = new HashMap<String, Object>(); 
						item.put("thumb_url", thumb_url);
						item.put("show_like", show_like);
						item.put("show_id", show_id);
						item.put("show_url", show_url);
						item.put("describe", describe);						
						mItemMap.put(show_url, item);

					}else{
						_id = (Integer) item.get("_id");
						describe = (String) item.get("describe");
						thumb_url = (String) item.get("thumb_url");
						show_url = (String) item.get("show_url");
						show_like = (Integer) item.get("show_like");
						show_id = (Integer) item.get("show_id");
					}
					MyLog.e(TAG, "show_url=" + show_url + ",show_like=" + show_like);
					item.put("view", rl);
					// The content description carries show_url so a tap on this cell can be mapped
					// back to its entry in mItemMap.
					rl.setContentDescription(show_url);
					
					// 获取窗口属性
					DisplayMetrics metrics = new DisplayMetrics();
					this.mContext.getWindowManager().getDefaultDisplay()
							.getMetrics(metrics);
					ViewGroup.LayoutParams lp = rl.getLayoutParams();
					// Square cells take a third of the screen width after subtracting
					// BitmapUtil.getPixel(44), e.g. if that returns 132 on a 1080-pixel screen,
					// each cell is (1080 - 132) / 3 = 316 pixels on each side.
					lp.width = (metrics.widthPixels - BitmapUtil.getPixel(44,				
							ShowMainView.this.mContext)) / 3;
					lp.height = lp.width;
					rl.setLayoutParams(lp);

					ImageView iv_show = (ImageView) rl.findViewById(R.id.iv_show);
					TextView tv_show_zan = (TextView) rl.findViewById(R.id.tv_show_zan);
					ImageLoader.getInstance().displayImage(thumb_url, iv_show,ops);
					// The like count is an int, so it is turned into a string here; setText with
					// an int would look it up as a resource id.
					tv_show_zan.setText(String.valueOf(show_like));
					
				}
			}
	 
		}
}
