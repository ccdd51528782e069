/*
 * Lets the user type a custom tip amount and pay it through Alipay or WeChat using the Ping++
 * PaymentActivity. KeyWord cleans the amount text as it is typed, and onClick turns it into
 * hundredths and checks network and login. sendPayRequest then builds a JSON order, which
 * PaymentTask posts to the charge URL off the UI thread. PaymentTask detaches both pay listeners
 * first, and the returned charge starts PaymentActivity for result through the owning Activity.
 * The listeners come back in PaymentTask.onPostExecute when the request fails, or in
 * onActivityResult, which that Activity must forward.
 */
package com.fentalix.muscle.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.net.HttpUrls;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.DeviceUtil;
import com.fentalix.muscle.utils.Utils;
import com.pingplusplus.android.PaymentActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述：打赏作者-自定义金额
 */
public class ZanOtherPayDialog extends Dialog implements View.OnClickListener {
	private static final String TAG = "ZanOtherPayDialog";
	// ImageView
	private ImageView iv_close;
	/**
	 * Held as an Activity because PaymentTask needs startActivityForResult; both constructors
	 * cast, so a non-Activity context throws ClassCastException.
	 */
	private Activity mContext;
	// Utils获取用户Id
	private Utils mUtils = null;
	// 最终的支付金额
	private int payMount = 0;
	/**
	 * Holds the amount as typed, in whole units with up to two decimals; payMount stores it
	 * multiplied by 100.
	 */
	private EditText detail_zan_pay_num;
	// 支付宝和微信支付
	private TextView pay_use_alipay, pay_use_wx;
	/**
	 * Sent as the "channel" field of the order JSON.
	 */
	private static final String CHANNEL_WECHAT = "wx";
	private static final String CHANNEL_ALIPAY = "alipay";
	// pingxx 回调标记
	private static final int REQUEST_CODE_PAYMENT = 1;

	public ZanOtherPayDialog(Context context) {
		super(context);
		mContext = (Activity) context;
		mUtils = new Utils(mContext);
	}

	public ZanOtherPayDialog(Context context, int theme) {
		super(context, theme);
		mContext = (Activity) context;
		mUtils = new Utils(mContext);
	}
	
	/**
	 * This first restores the pay button listeners that PaymentTask.onPreExecute removed. A
	 * "success" result closes the dialog through onBackPressed and returns. Every other result or
	 * request code ends in dismiss(). The Activity that shows the dialog hands the result on.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		pay_use_alipay.setOnClickListener(this);
		pay_use_wx.setOnClickListener(this);
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				// If the dialog is already gone, the pay listeners are still reattached above
				// before dismiss runs again.
				String result = data.getExtras().getString("pay_result");
				/**
				 * 处理返回值 "success" - payment succeed "fail" - payment failed
				 * "cancel" - user canceled "invalid" - payment plugin not installed
				 */
				if (result.equals("success")) {
					BitmapUtil.showToast(mContext, "付款成功");
					this.onBackPressed();
					return;
				} else if (result.equals("invalid")) {
					// Falls through to dismiss after the toast, like "fail" and "cancel", which
					// show nothing.
					result = "未安装对应的app，请先安装";
					BitmapUtil.showToast(mContext, result);
				}
			}
		}
		dismiss();
	}

	/**
	 * Plain alert whose OK button only closes it; PaymentTask uses it when the charge request
	 * returns nothing.
	 */
	public void showMsg(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(msg);
		builder.setTitle("提示");
		builder.setPositiveButton("OK", null);
		builder.create().show();
	}

	/**
	 * Here mount is already in hundredths, e.g. 1250 for "12.5".
	 */
	private void sendPayRequest(String channel, int mount) {
		JSONObject jb = new JSONObject();
		try {
			// mobi用户
			jb.put("mobiID", String.valueOf(mUtils.getUserId()));
			// 订单号
			jb.put("orderNO", DeviceUtil.getMyUUID());
			// 支付金额
			jb.put("amount", mount);
			// 支付方式
			jb.put("channel", channel);
			// 获取手机IP地址
			jb.put("clientIP", DeviceUtil.getPhoneIp());
			// 提交back请求
			new PaymentTask().execute(new JSONObject[] { jb });
			// Runs right after execute returns, so the request may still be in flight when the
			// JSON is logged.
			MyLog.e(TAG, jb.toString());
		} catch (JSONException e) {
			// Only put can throw here; in that case no task starts and the pay listeners stay
			// attached.
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zan_pay_other_num_dialog);

		// Must follow setContentView, because findViewById looks up views in that layout.
		autoLoad_zan_pay_other_num_dialog();
	}

	public void autoLoad_zan_pay_other_num_dialog() {
		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(this);
		detail_zan_pay_num = (EditText) findViewById(R.id.detail_zan_pay_num);
		detail_zan_pay_num.addTextChangedListener(new KeyWord());
		pay_use_alipay = (TextView) findViewById(R.id.pay_use_alipay);
		pay_use_alipay.setOnClickListener(this);
		pay_use_wx = (TextView) findViewById(R.id.pay_use_wx);
		pay_use_wx.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The two pay cases differ only in the channel constant passed to sendPayRequest.
		switch (v.getId()) {
		case R.id.iv_close:
			dismiss();
			break;
		case R.id.pay_use_alipay:
			String key1 = detail_zan_pay_num.getText().toString().trim();
			// 过滤EditText输入内容
			boolean isOne1 = key1.startsWith("0.");
			if (isOne1 && key1.length() == 2) {
				return;
			} else if (key1.equals("0.0")) {
				return;
			} else if (key1.equals("0.00")) {
				return;
			}
			// Math.round rounds to the nearest cent. KeyWord already keeps at most two decimals.
			try {
				// Example: "12.5" gives 12.5f * 100 = 1250 and "0.01" gives 1. An empty field
				// throws NumberFormatException and becomes 0.
				payMount = Math.round(Float.valueOf(detail_zan_pay_num.getText().toString().trim()) * 100);
			} catch (NumberFormatException e) {
				// 空输入按未填写金额处理
				payMount = 0;
			}
			MyLog.e(TAG, "payMount=" + payMount);
			// 检查网络
			if (!DeviceUtil.isNetworkAvailable(mContext)) {
				BitmapUtil.showToast(mContext, "请检查网络设置");
				return;
			}
			// 检查登陆状态
			if (mUtils.getUserId() == 5000000) {
				new TravelTipDialog(mContext, R.style.mobi_dialog).show();
				return;
			}
			// Catches inputs such as "0" or an empty field, which reach here as 0.
			if (payMount > 0) {
				sendPayRequest(CHANNEL_ALIPAY, payMount);
			} else {
				BitmapUtil.showToast(mContext, "请先确定要打赏的金额");
			}
			break;
		case R.id.pay_use_wx:
			String key2 = detail_zan_pay_num.getText().toString().trim();
			// 过滤EditText输入内容
			boolean isOne2 = key2.startsWith("0.");
			if (isOne2 && key2.length() == 2) {
				return;
			} else if (key2.equals("0.0")) {
				return;
			} else if (key2.equals("0.00")) {
				return;
			}
			try {
				payMount = Math.round(Float.valueOf(detail_zan_pay_num.getText().toString().trim()) * 100);
			} catch (NumberFormatException e) {
				// 空输入按未填写金额处理
				payMount = 0;
			}
			MyLog.e(TAG, "payMount=" + payMount);
			// 检查网络
			if (!DeviceUtil.isNetworkAvailable(mContext)) {
				BitmapUtil.showToast(mContext, "请检查网络设置");
				return;
			}
			// 检查登陆状态
			if (mUtils.getUserId() == 5000000) {
				new TravelTipDialog(mContext, R.style.mobi_dialog).show();
				return;
			}
			if (payMount > 0) {
				sendPayRequest(CHANNEL_WECHAT, payMount);
			} else {
				BitmapUtil.showToast(mContext, "请先确定要打赏的金额");
			}
			break;
		}
	}

	private class KeyWord implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.toString().contains(".")) {
				// .之后是否超过2位数字
				if (s.length() - 1 - s.toString().indexOf(".") > 2) {
					s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
					// setText calls this watcher again; each branch rewrites only when its rule is
					// broken, so the nested call changes nothing more.
					detail_zan_pay_num.setText(s);
					detail_zan_pay_num.setSelection(s.length());
				}
			}
			// A lone "." becomes "0." with the cursor after the dot.
			if (s.toString().trim().substring(0).equals(".")) {
				s = "0" + s;
				detail_zan_pay_num.setText(s);
				detail_zan_pay_num.setSelection(2);
			}
			// A leading zero followed by anything but a dot, e.g. "05", is reset to just "0".
			if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
				if (!s.toString().substring(1, 2).equals(".")) {
					detail_zan_pay_num.setText(s.subSequence(0, 1));
					detail_zan_pay_num.setSelection(1);
					return;
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread, so they may touch the dialog's views;
	 * doInBackground does not.
	 */
	class PaymentTask extends AsyncTask<JSONObject, Void, String> {
		@Override
		protected void onPreExecute() {
			// 重置监听器
			pay_use_alipay.setOnClickListener(null);
			pay_use_wx.setOnClickListener(null);
		};
		
		@Override
		protected String doInBackground(JSONObject... json) {
			HttpURLConnection conn = null;
			try {
				String path = HttpUrls.MOBI_ZAN_OTHER_PAY_CHARGE;
				URL url = new URL(path);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-type", "application/json");
				conn.setDoOutput(true);
				conn.setReadTimeout(5000);
				// Encoded with the platform default charset.
				byte[] bypes = json[0].toString().getBytes();
				conn.getOutputStream().write(bypes);// 输入参数
				// The status is only logged; for an error status getInputStream throws
				// IOException, which the catch below turns into a null result.
				int code = conn.getResponseCode();
				MyLog.e(TAG, "code=" + code);
				InputStream inStream = conn.getInputStream();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inStream));
				String inputLine = null;
				StringBuilder resultData = new StringBuilder();
				// readLine drops line breaks, so a multi-line body is joined into one string.
				while ((inputLine = bufferedReader.readLine()) != null) {
					resultData.append(inputLine);
				}
				bufferedReader.close();
				return resultData.toString();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String data) {
			// Null means any exception above; the buttons are made usable again so the user can
			// retry.
			if (data == null) {
				pay_use_alipay.setOnClickListener(ZanOtherPayDialog.this);
				pay_use_wx.setOnClickListener(ZanOtherPayDialog.this);
				showMsg("请求出错");
			} else {
				MyLog.e("charge", data);
				Intent intent = new Intent(mContext, PaymentActivity.class);
				// The server body goes to PaymentActivity unchanged as the charge; the listeners
				// stay detached until onActivityResult.
				intent.putExtra(PaymentActivity.EXTRA_CHARGE, data);
				mContext.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
			}
		}
	}
}
