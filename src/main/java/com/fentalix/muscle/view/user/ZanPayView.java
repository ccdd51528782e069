/*
 * Lets the user pay a tip. A six-cell grid offers preset amounts, and the Alipay or WeChat button
 * posts a charge request for the chosen amount on a background task. The server's reply is handed
 * unchanged to the Ping++ PaymentActivity, and its result comes back to onActivityResult, which
 * shows the outcome and closes the screen. While a request is out, the two pay buttons lose their
 * listeners; they get them back after a failed request or when a result arrives. A custom amount
 * goes through ZanOtherPayDialog, which receives the activity result itself while it is showing.
 */
package com.fentalix.muscle.view.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.dialog.TravelTipDialog;
import com.fentalix.muscle.dialog.ZanOtherPayDialog;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.net.HttpUrls;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.DeviceUtil;
import com.fentalix.muscle.utils.Utils;
import com.fentalix.muscle.view.AbstractView;
import com.pingplusplus.android.PaymentActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ZanPayView extends AbstractView implements View.OnClickListener{
	private static final String TAG = "ZanPayView";
	private ZanPayView mContext = null;
	/**
	 * Built when the activity object is created, before onCreate, with the activity as its
	 * context.
	 */
	private Utils mUtils = new Utils(this);
	
	private TextView tv_title;
	private ImageView iv_back;
	private ImageView iv_choice;
	private GridView pay_grid;
	private TextView other_pay;
	private TextView pay_use_alipay;
	private TextView pay_use_wx;
	private PersonalLevelPayAdapter mPersonalLevelPayAdapter;
	/**
	 * The amount sent in the request: 100 times the figure shown on the selected cell, and 0 while
	 * no cell is selected.
	 */
	private int payMount = 0;
	/**
	 * -1 means no cell is selected.
	 */
	private int paySelectPosition = -1;
	private ZanOtherPayDialog mOtherPayDialog;


    private static final int REQUEST_CODE_PAYMENT = 1;
    private static final String CHANNEL_ALIPAY = "alipay";
    private static final String CHANNEL_WECHAT = "wx";
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// A payment started from the other-amount dialog answers to that dialog.
    	if (mOtherPayDialog != null && mOtherPayDialog.isShowing()) {
    		mOtherPayDialog.onActivityResult(requestCode, resultCode, data);
    		return;
    	}
    	// Any result that is not routed to the dialog re-enables both pay buttons that PaymentTask
    	// disabled.
    	pay_use_alipay.setOnClickListener(ZanPayView.this);
		pay_use_wx.setOnClickListener(ZanPayView.this);
        // Only the payment request code is handled. For that code every outcome closes the screen,
        // with a toast only for success and for a missing payment app.
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                /* 处理返回值
                 * "success" - 支付成功
                 * "invalid" - 支付插件未安装
                */
                if(result.equals("success")){
                	BitmapUtil.showToast(mContext, "付款成功");
                	onBackPressed();
                	return;
                }
                if(result.equals("invalid")){
                	result = "未安装对应的app，请先安装";
                	BitmapUtil.showToast(mContext, result);
                }
            }
            onBackPressed();
        }
    }
    public void showMsg(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(title);
        builder.setTitle("提示");
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

	/**
	 * Builds the order JSON from the user id, a UUID from DeviceUtil as the order number, the
	 * amount, the channel and the device IP, then starts a PaymentTask with it; a JSONException
	 * skips the request.
	 */
	private void sendPayRequest(String channel,int mount){
		JSONObject jb = new JSONObject();
		try {
			jb.put("mobiID", String.valueOf(mUtils.getUserId()));
			jb.put("orderNO", DeviceUtil.getMyUUID());
			jb.put("amount", mount);
			jb.put("channel", channel);
			jb.put("clientIP",DeviceUtil.getPhoneIp());
			new PaymentTask().execute(jb);
			MyLog.e(TAG, jb.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.zan_pay);
		autoLoad_zan_pay();
	}
	public void autoLoad_zan_pay() {
		iv_back=(ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText("赞赏私教");
		iv_choice=(ImageView) findViewById(R.id.iv_choice);
		iv_choice.setVisibility(View.GONE);
		pay_grid=(GridView) findViewById(R.id.pay_grid);
		pay_use_alipay=(TextView) findViewById(R.id.pay_use_alipay);
		pay_use_alipay.setOnClickListener(this);
		pay_use_wx=(TextView) findViewById(R.id.pay_use_wx);
		pay_use_wx.setOnClickListener(this);
		mPersonalLevelPayAdapter = new PersonalLevelPayAdapter();
		pay_grid.setAdapter(mPersonalLevelPayAdapter);
		pay_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the selected cell again clears the choice. Example: position 2 gives 2^4
				// = 16, so payMount is 1600 while the cell reads 16.0元; position 5 gives 102400.
				if(paySelectPosition == position){
					paySelectPosition = -1;
					payMount = 0;
				}else{
					paySelectPosition = position;
					payMount = (int) (Math.pow(2, paySelectPosition*2)*100);
				}
				
				// Redraws the cells so that only paySelectPosition is highlighted.
				mPersonalLevelPayAdapter.notifyDataSetChanged();
			}
		});
		other_pay=(TextView) findViewById(R.id.other_pay);
		other_pay.setOnClickListener(this);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		System.gc();
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean b = true;
		// A back press is handled here and reported as not consumed (false); all other events go
		// to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&&  event.getAction() == KeyEvent.ACTION_DOWN) {
			onBackPressed();
			b = false;
		}else{
			b = super.dispatchKeyEvent(event);
		}
		return b;
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onResume() {
		super.onResume();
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
		System.gc();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.other_pay:
			// A new dialog is made on each tap and kept in mOtherPayDialog, so onActivityResult
			// can route results to it.
			mOtherPayDialog = new ZanOtherPayDialog(mContext, R.style.mobi_dialog);
			mOtherPayDialog.show();
			break;
		case R.id.pay_use_alipay:
			// Checks run in order: network first, then user id 5000000, which gets TravelTipDialog
			// instead of paying, then a nonzero amount.
			if(!DeviceUtil.isNetworkAvailable(mContext)){
				BitmapUtil.showToast(mContext, "请检查网络设置");
				break;
			}
			if(mUtils.getUserId() == 5000000){
				new TravelTipDialog(mContext, R.style.mobi_dialog).show();
				break;
			}else{
				if(payMount>0){
					sendPayRequest(CHANNEL_ALIPAY,payMount);
				}else{
					BitmapUtil.showToast(mContext, "请先确定要打赏的金额");
					break;
				}
			}
			break;
		case R.id.pay_use_wx:
			if(!DeviceUtil.isNetworkAvailable(mContext)){
				BitmapUtil.showToast(mContext, "请检查网络设置");
				break;
			}
			if(mUtils.getUserId() == 5000000){
				new TravelTipDialog(mContext, R.style.mobi_dialog).show();
				break;
			}else{
				if(payMount>0){
					sendPayRequest(CHANNEL_WECHAT,payMount);
				}else{
					BitmapUtil.showToast(mContext, "请先确定要打赏的金额");
					break;
				}
			}
			break;
		default:
			break;
		}
	}
	private class PersonalLevelPayAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Fixed at six preset amounts, positions 0 to 5.
			return 6;
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; both branches below set the background and the text
			// colour, so a reused row never keeps an old highlight.
			if(convertView == null){
				convertView =LayoutInflater.from(mContext).inflate(
						R.layout.item_zan_pay, null);
			}
			TextView mount = (TextView) convertView.findViewById(R.id.mount);
			// Math.pow returns a double, so position 1 reads 4.0元.
			mount.setText(String.valueOf(Math.pow(2, position*2))+"元");
			if(paySelectPosition == position){
				convertView.setBackgroundResource(R.drawable.zan_pay_money_amount_bg_press);
				mount.setTextColor(getResources().getColor(R.color.white));
			}else{
				convertView.setBackgroundResource(R.drawable.zan_pay_money_amount_bg);
				mount.setTextColor(getResources().getColor(R.color.detail_name));
			}
			return convertView;
		}
	}
    class PaymentTask extends AsyncTask<JSONObject, Void, String>{

        @Override
        protected void onPreExecute() {
        	// 请求期间禁用支付按钮
        	pay_use_alipay.setOnClickListener(null);
        	// Runs on the UI thread before the request, so another tap cannot start a second
        	// request until a failure or a result puts the listeners back.
        	pay_use_wx.setOnClickListener(null);
        }
 
        @Override
        protected String doInBackground(JSONObject... json) {
            HttpURLConnection conn = null;
            try{
            	URL url = new URL(HttpUrls.MOBI_ZAN_PAY_CHARGE);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");   
                conn.setRequestProperty("Content-type", "application/json");
                conn.setDoOutput(true);
                // Read timeout of 50 * 100 = 5000 ms.
                conn.setReadTimeout(50 * 100);
                // The body is the JSON text in the platform's default charset.
                byte[] bypes = json[0].toString().getBytes();
                OutputStream outStream = conn.getOutputStream();
                outStream.write(bypes);
                outStream.close();

                int code = conn.getResponseCode();
                MyLog.e(TAG, "code="+String.valueOf(code));
                // For an error status getInputStream throws, so the catch path returns null, just
                // as it does for a network failure.
                InputStream  inStream  =  conn.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inStream));
                StringBuilder builder = new StringBuilder(); 
                // Lines are joined without separators, which gives the body as one string.
                while(true){
                	String line = bufferedReader.readLine();
                	if(line == null){
                		break;
                	}
                	builder.append(line);
                }
                bufferedReader.close();
                return builder.toString();
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                // Disconnects on every path, success or failure.
                if(conn != null){
                    conn.disconnect();
                }
            }
            return null;
        }
 
        @Override
        protected void onPostExecute(String data) {
            // Null covers every failure in doInBackground: the message is shown and the buttons
            // are enabled again.
            if(data == null){
            	showMsg("请求出错");
            	pay_use_alipay.setOnClickListener(ZanPayView.this);
            	pay_use_wx.setOnClickListener(ZanPayView.this);
            }else{
            	MyLog.e("charge", data);
                Intent intent = new Intent(mContext, PaymentActivity.class);
                // The raw response body is passed as the charge, and the buttons stay disabled
                // until onActivityResult.
                intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
                startActivityForResult(intent, REQUEST_CODE_PAYMENT);
            }
        }

    }
}
