/*
 * Singleton that appends error, debug and warning lines to errlog.txt on external storage, but
 * only while the static flag isErrLogOpen is true. When it is false, e only forwards to MyLog, and
 * d and w do nothing. openLogFile must get a MobiService first: it keeps the service for toasts
 * and later reopening, and opens the file in append mode. Each write is flushed, and a failed
 * write sets the shared stream to null so the next call reopens it with the saved service.
 */
package com.fentalix.muscle.log;

import android.content.Context;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import com.fentalix.muscle.service.MobiService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * <p>
 * <b>Description：</b> 错误信息日志 异常信息日志
 * </p>
 */
public class ErrLog {
	private static final String TAG = "ErrLog";
	private static ErrLog errLog = null;
	/**
	 * Static and shared by all calls; null means the file is not open.
	 */
	private static FileOutputStream fos = null;
	private static MobiService service = null;
	public static boolean isErrLogOpen = false;
	/**
	 * Created by openLogFile; until then showToast(int) shows nothing.
	 */
	private Toast mToast = null;
	private ErrLog() {};
	public void showToast(Context mContext, String content) {
		if (content != null) {
			Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
		}
	}
	public void showToast(Context mContext, int resID) {
		Toast.makeText(mContext, resID, Toast.LENGTH_SHORT).show();
	}
	public void showToast(int res) {
		if (mToast != null) {
			mToast.setText(res);
			mToast.show();
		}
	}
	
	public void openLogFile(MobiService serv) {
		service = serv;
		mToast = Toast.makeText(serv, "", Toast.LENGTH_SHORT);
		if (isErrLogOpen) {
			try {
				// The directory lies under the external storage root. If it cannot be made,
				// createNewFile throws and fos stays null.
				File path = new File(Environment.getExternalStorageDirectory(), "/data/data/com.fentalix.muscle/files");
				path.mkdirs(); // 这一行代码别忘记了，否则创建文件会失败
				File f = new File(path, "errlog.txt"); 
				if (!f.exists()) {
					f.createNewFile();
				}
				fos = new FileOutputStream(f, true);
			} catch (IOException e) {
				fos = null;
				Log.e(TAG, "Errlog - openLogFile(): you wouldn't see me!");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Creates the single instance on first call and returns it afterward.
	 */
	public static ErrLog getInstance() {
		if (errLog == null) {
			errLog = new ErrLog();
		}
		return errLog;
	}

	public void closeLogFile() {
		if (isErrLogOpen) {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "ErrLog - closeLogFile(): close log file failed!");
				Toast.makeText(service, "Close log file failed!", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 错误日志
	 * @param TAG 本类名
	 * @param function 方法的名字
	 * @param t 要记录的异常
	 */
	public void e(String TAG, String function, Throwable t) {
		MyLog.e(TAG, function, t);
		if (isErrLogOpen) {
			try {
				if (fos == null) {
					openLogFile(service);
				}
				String msg = t.getMessage();
				// "hh" with "a" gives 12-hour time with an AM/PM marker.
				String line = DateFormat.format("yyyy-MM-dd hh:mm:ss a", new Date())
									.toString() + " " + TAG + "-" + function + "(): " + msg 
									+ "\r\n";
				// Each stack frame gets its own line with the same prefix; a throwable with 3
				// frames gives 4 lines plus a blank separator.
				for (int i = 0; i < t.getStackTrace().length; i++) {
					line += DateFormat.format("yyyy-MM-dd hh:mm:ss a", new Date())
									.toString() + " " + TAG + "-" + function + "(): " 
									+ t.getStackTrace()[i].toString() + "\r\n";
				}
				line += "\r\n";
				try {
					fos.write(line.getBytes());
					fos.flush();
				} catch (IOException e) {
					e.printStackTrace();
					// Clearing the stream makes the next logging call reopen the file.
					fos = null;
				}
				//printStackTrace有需要有时候不需要， 在上面的t.getStackTrace()已经有打印stack， 是够了
				//当然如果要在logcat看到， 还是需要的
				t.printStackTrace();
			} catch (Throwable tt) {
				tt.printStackTrace();
			}
		}
	}
	
	
	public void d(String TAG, String msg) {
		if (isErrLogOpen) {
			// Each entry is one line followed by a blank line; w uses the same format, so the file
			// does not mark which level wrote it.
			String line = DateFormat.format("yyyy-MM-dd hh:mm:ss a", new Date()).toString() 
					+ " " + TAG + " " + msg + "\r\n" + "\r\n";
			try {
				if (fos == null) {
					openLogFile(service);
				}
				fos.write(line.getBytes());
				fos.flush();
			} catch (Exception e) {
				e.printStackTrace();
				fos = null;
			}
		}
	}
	
	public void w(String TAG, String msg) {
		if (isErrLogOpen) {
			String line = DateFormat.format("yyyy-MM-dd hh:mm:ss a", new Date()).toString() + " " + TAG + " "
					+ msg + "\r\n" + "\r\n";
			try {
				if (fos == null) {
					openLogFile(service);
				}
				fos.write(line.getBytes());
				fos.flush();
			} catch (Exception e) {
				fos = null;
				e.printStackTrace();
			}
		}
	}
}
