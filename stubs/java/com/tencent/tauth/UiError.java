// Stand-in for the QQ SDK's error; the stand-in never reports one.
package com.tencent.tauth;

public class UiError {

	public int errorCode;
	public String errorMessage;
	public String errorDetail;
}
