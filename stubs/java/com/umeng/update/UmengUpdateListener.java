// Stand-in for the Umeng update SDK's listener: status 0 update, 1 no update, 2 no Wi-Fi, 3 timeout.
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
