// Stand-in for the Baidu location SDK's result: the place names of one report.
package com.baidu.location;

public class BDLocation {

	private String mProvince;
	private String mCity;
	private String mDistrict;

	BDLocation(String province, String city, String district) {
		mProvince = province;
		mCity = city;
		mDistrict = district;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}

	public String getDistrict() {
		return mDistrict;
	}
}
