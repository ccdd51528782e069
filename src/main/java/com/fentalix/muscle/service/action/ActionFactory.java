/*
 * Turns a result record (ContentValues) and an integer type code into a broadcast Intent with a
 * code-specific action string and extras copied from the record. The broadcast goes out through
 * MobiService.sendBroadcast, which limits it to this app's package. The Context passed in must be
 * the MobiService, because it is cast and kept in a static field. Some codes build the same
 * broadcast: 17 and 34, 24 and 33, 23 and 35. Any exception, such as a failed cast or a missing
 * key, is caught and logged, and then nothing is sent for that call.
 */
package com.fentalix.muscle.service.action;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.service.MobiService;

public class ActionFactory {
	private final static String TAG = "ActionFactory";
	/**
	 * Overwritten on every handleAction call with the cast context.
	 */
	private static MobiService mService = null;
	
	public static void handleAction(ContentValues res, int type, Context ct){
		
		try{
			// A Context that is not a MobiService throws ClassCastException here and ends in the
			// catch at the bottom.
			mService = (MobiService) ct;
			
			Intent myIntent;
			String name;
			switch (type){

			case 18 :
				myIntent = new Intent("mobicustomactionrefreshuserlogin");
				// ContentValues.getAsInteger returns null for a missing or unconvertible key, and
				// unboxing that into int throws. The catch then swallows it, so no broadcast is
				// sent.
				int status_code = res.getAsInteger("status_code");
				int page_type = res.getAsInteger("page_type");
				myIntent.putExtra("status_code", status_code);
				// Status 200 adds is_upload and 400 adds reason; any other code sends only
				// status_code and page_type.
				if(status_code==200){
					int is_upload = res.getAsInteger("is_upload");
					myIntent.putExtra("is_upload", is_upload);
				}
				if(status_code==400){
					String reason = res.getAsString("reason");
					myIntent.putExtra("reason", reason);
				}
				myIntent.putExtra("page_type", page_type);
				mService.sendBroadcast(myIntent);
				break;
				
			case 11 :
				myIntent = new Intent("mobicustomactionrefreshuserregister");
				 status_code = res.getAsInteger("status_code");
				 page_type = res.getAsInteger("page_type");
				myIntent.putExtra("status_code", status_code);
				myIntent.putExtra("page_type", page_type);
				mService.sendBroadcast(myIntent);
				break;
				
			case 19 :
				myIntent = new Intent("mobicustomactionrefreshgetuserinfo");
				boolean status = res.getAsBoolean("status");
				myIntent.putExtra("status", status);
				
				// code is read only on failure, and reason is added only when code is 400.
				if(!status){
					int code = res.getAsInteger("code");
					myIntent.putExtra("code", code);
					if(code==400){
						String reason = res.getAsString("reason");
						myIntent.putExtra("reason", reason);
					}
				}
				mService.sendBroadcast(myIntent);
				break;

			case 15 :
				myIntent = new Intent("mobicustomactionrefreshcreateuserinfo");
				status_code = res.getAsInteger("status_code");
				myIntent.putExtra("status_code", status_code);
				if(status_code==400){
					String reason = res.getAsString("reason");
					myIntent.putExtra("reason", reason);
				}
				mService.sendBroadcast(myIntent);
				break;
				
			case 16 :
				myIntent = new Intent("mobicustomactionrefreshgettedcomment");
				status = res.getAsBoolean("status");
				myIntent.putExtra("status", status);
				
				// comments is copied only on success; receivers must check status before reading
				// it.
				if(status){
					String comments = res.getAsString("comments");
					myIntent.putExtra("comments", comments);
				}
				MyLog.e(TAG, "status="+status);
				mService.sendBroadcast(myIntent);
				
				break;
				
			// Builds the same action and extras as case 34.
			case 17 :
				myIntent = new Intent("mobicustomactionrefreshcommentzaned");
				status = res.getAsBoolean("status");
				String commentid = res.getAsString("commentid");
				myIntent.putExtra("status", status);
				myIntent.putExtra("commentid", commentid);
				
				MyLog.e(TAG, "status="+status);
				mService.sendBroadcast(myIntent);
				
				break;

			case 6 :
				myIntent = new Intent("mobicustomactionrefreshcircleitemdetail");
				status_code = res.getAsInteger("status_code");
				myIntent.putExtra("status_code", status_code);
				
				mService.sendBroadcast(myIntent);

				break;
				
			// Reads nothing from res and sends the action with no extras.
			case 7 :
				MyLog.e(TAG, "UIActionReceiver.TYPE_CIRCLE_ITEM_INFO_COUNTS");
				myIntent = new Intent("mobicustomactionrefreshcircleitemcountsinfo");
				
				mService.sendBroadcast(myIntent);

				break;
				
			// Builds the same broadcast as case 33; like is present only when status is true.
			case 24 :
				myIntent = new Intent("mobicustomactionrefreshcircleitemuserzan");
				status = res.getAsBoolean("status");
				if(status){
					int like = res.getAsInteger("like");
					myIntent.putExtra("like", like);
				}
				myIntent.putExtra("status", status);
				mService.sendBroadcast(myIntent);
				break;
				
			case 3 :
				myIntent = new Intent("mobicustomactionrefreshcirclelist");
				boolean request = res.getAsBoolean("request");
				// The record's "type" key is passed on under the extra name list_type.
				int list_type = res.getAsInteger("type");
				if(request){
					boolean is_all = res.getAsBoolean("is_all");
					myIntent.putExtra("is_all", is_all);
				}
				myIntent.putExtra("list_type", list_type);
				myIntent.putExtra("request", request);
				mService.sendBroadcast(myIntent);
				break;
				
			case 21 :
				myIntent = new Intent("mobicustomactionrefreshcirclelistfirst");
				request = res.getAsBoolean("request");
				// On failure result is set to an empty string, so receivers always find the key.
				// level is read in both cases and must be present.
				if(request){
					String result = res.getAsString("result");
					myIntent.putExtra("result", result);
				}else{
					myIntent.putExtra("result", "");
				}
				int level = res.getAsInteger("level");
				myIntent.putExtra("level", level);
				myIntent.putExtra("request", request);
				mService.sendBroadcast(myIntent);
				break;
				
			case 22 :
				myIntent = new Intent("mobicustomactionrefreshcircletoparticle");
				request = res.getAsBoolean("request");
				if(request){
					String result = res.getAsString("result");
					myIntent.putExtra("result", result);
				}else{
					myIntent.putExtra("result", "");
				}
				myIntent.putExtra("request", request);
				mService.sendBroadcast(myIntent);
				break;
				
			// Same broadcast as case 35.
			case 23 :
				myIntent = new Intent("mobicustomactionrefreshcircleitemzan");
				status = res.getAsBoolean("status");
				myIntent.putExtra("status", status);
				mService.sendBroadcast(myIntent);
				break;
				
			case 34 :
				myIntent = new Intent("mobicustomactionrefreshcommentzaned");
				status = res.getAsBoolean("status");
				commentid = res.getAsString("commentid");
				myIntent.putExtra("status", status);
				myIntent.putExtra("commentid", commentid);
				MyLog.e(TAG, "status="+status);
				mService.sendBroadcast(myIntent);
				break;

			case 33 :
				myIntent = new Intent("mobicustomactionrefreshcircleitemuserzan");
				status = res.getAsBoolean("status");
				if(status){
					int like = res.getAsInteger("like");
					myIntent.putExtra("like", like);
				}
				myIntent.putExtra("status", status);
				mService.sendBroadcast(myIntent);
				break;
				
			case 35 :
				myIntent = new Intent("mobicustomactionrefreshcircleitemzan");
				status = res.getAsBoolean("status");
				myIntent.putExtra("status", status);
				mService.sendBroadcast(myIntent);
				break;
				
			case 20 :
				MyLog.e(TAG, "TYPE_UPLOAD_USER_PORTRAIT!"+type);
				myIntent = new Intent("mobicustomactionuploadedportrait");
				// porteait_uploaded is optional and copied only when present, but code is
				// required.
				if(res.containsKey("porteait_uploaded")){
					boolean porteait_uploaded = res.getAsBoolean("porteait_uploaded");
					myIntent.putExtra("porteait_uploaded", porteait_uploaded);
					MyLog.e(TAG, "porteait_uploaded="+porteait_uploaded);
				}
				int code = res.getAsInteger("code");
				myIntent.putExtra("code", code);
				if(code==400){
					String msg = res.getAsString("msg");
					myIntent.putExtra("msg", msg);
				}

				mService.sendBroadcast(myIntent);
				break;
				
			case 12 :
				myIntent = new Intent("mobicustomactionrefreshclubysersmember");
				 status_code = res.getAsInteger("status_code");
				// Each count and the club name is copied as a String and only when its key is
				// present; status_code is required.
				if(res.containsKey("current_female_count")){
					name = res.getAsString("current_female_count");
					myIntent.putExtra("current_female_count", name);
				}
				if(res.containsKey("current_male_count")){
					name = res.getAsString("current_male_count");
					myIntent.putExtra("current_male_count", name);
				}
				if(res.containsKey("current_user_count")){
					name = res.getAsString("current_user_count");
					myIntent.putExtra("current_user_count", name);
				}
				if(res.containsKey("club_name")){
					name = res.getAsString("club_name");
					myIntent.putExtra("club_name", name);
				}
				
				myIntent.putExtra("status_code", status_code);
				mService.sendBroadcast(myIntent);
				break;
				
			case 9 :
				myIntent = new Intent("mobicustomactionrefreshweather");
				boolean data_true = res.getAsBoolean("data_true");
				// weather_temp and aqi are added only when data_true is true.
				if(data_true){
					name = res.getAsString("weather_temp");
					String aqi = res.getAsString("aqi");
					MyLog.e(TAG, "weather_temp"+name);
					myIntent.putExtra("weather_temp", name);
					myIntent.putExtra("aqi", aqi);
				}
				mService.sendBroadcast(myIntent);
				break;
				
				case 27 :
					myIntent = new Intent("mobicustomactionrefreshmobishowupload");
					boolean upload_file = res.getAsBoolean("upload_file");
					// file_type is read before the branches, so it must be present even when the
					// upload failed; file_url is added only on success and msg only for code 400.
					int file_type = res.getAsInteger("file_type");
					myIntent.putExtra("upload_file", upload_file);
					if(upload_file){
						name = res.getAsString("file_url");
						myIntent.putExtra("file_url", name);
						MyLog.e(TAG, "upload_file true");
					}
					
					code = res.getAsInteger("code");
					myIntent.putExtra("code", code);
					if(code==400){
						String msg = res.getAsString("msg");
						myIntent.putExtra("msg", msg);
					}
					myIntent.putExtra("file_type", file_type);
					mService.sendBroadcast(myIntent);
					break;
					
					case 28 :
						myIntent = new Intent("mobicustomactionrefreshmobishowshubmit");
						// Only the boolean status is forwarded.
						boolean showstatus = res.getAsBoolean("status");
						myIntent.putExtra("status", showstatus);
						mService.sendBroadcast(myIntent);
						break;
					
			case 25 :
				myIntent = new Intent("mobicustomactionrefreshmobicirclesearchresult");
				boolean showstatus_search = res.getAsBoolean("status");
				// Same pattern as case 21: an empty result on failure so the extra always exists.
				if(showstatus_search){
					String result = res.getAsString("result");
					myIntent.putExtra("result", result);
				}else{
					myIntent.putExtra("result", "");
				}
				myIntent.putExtra("status", showstatus_search);
				mService.sendBroadcast(myIntent);
				break;
					
		case 26 :
				myIntent = new Intent("mobicustomactionrefreshmobicircleralatedarticle");
				boolean circle_status_related = res.getAsBoolean("status");
				// Reads and sends the key spelled "ralated"; on failure it is set to an empty
				// string.
				if(circle_status_related){
					String ralated = res.getAsString("ralated");
					myIntent.putExtra("ralated", ralated);
				}else{
					myIntent.putExtra("ralated", "");
				}
				myIntent.putExtra("status", circle_status_related);
				mService.sendBroadcast(myIntent);
				break;
				
			case 32 :
				myIntent = new Intent("mobicustomactionrefreshshowitemdetail");
				// Like case 6, forwards only status_code under its own action.
				status_code = res.getAsInteger("status_code");
				myIntent.putExtra("status_code", status_code);

				mService.sendBroadcast(myIntent);
				break;
				
			case 29 :
				myIntent = new Intent("mobicustomactionrefreshmobishowtopshow");
				boolean top_status = res.getAsBoolean("status");
				// posts is added only when status is true.
				if(top_status){
					String posts = res.getAsString("posts");
					myIntent.putExtra("posts", posts);
				}
				myIntent.putExtra("status", top_status);
				mService.sendBroadcast(myIntent);
				break;
				
		case 30 :
				myIntent = new Intent("mobicustomactionrefreshmobishowhotshow");
				boolean hot_status = res.getAsBoolean("status");
				// Only status is forwarded; no payload is copied from the record.
				myIntent.putExtra("status", hot_status);
				mService.sendBroadcast(myIntent);
				break;
				
			case 31 :
				myIntent = new Intent("mobicustomactionrefreshgettedshowcomment");
				boolean show_comment_status = res.getAsBoolean("status");
				myIntent.putExtra("status", show_comment_status);
				
				if(show_comment_status){
					String comments = res.getAsString("comments");
					myIntent.putExtra("comments", comments);
				}
				MyLog.e(TAG, "status="+show_comment_status);
				mService.sendBroadcast(myIntent);
				
				break;
				
			case 37 :
				myIntent = new Intent("mobicustomactionrefreshmobitestcompletenumber");
				// Only status is forwarded.
				boolean show_comment_status5 = res.getAsBoolean("status");
				myIntent.putExtra("status", show_comment_status5);
				mService.sendBroadcast(myIntent);
				
				break;
				
			case 36 :
				myIntent = new Intent("mobicustomactionrefreshgettedshowtag");
				boolean show_comment_status2 = res.getAsBoolean("status");
				// is_all is added only on success.
				if(show_comment_status2){
					boolean is_all = res.getAsBoolean("is_all");
					myIntent.putExtra("is_all", is_all);
				}
				myIntent.putExtra("status", show_comment_status2);
				mService.sendBroadcast(myIntent);
				
				break;
				
			case 40 :
				myIntent = new Intent("mobicustomactionrefreshsettingweightmachineresult");
				// resultCode must be present; it is forwarded as an int.
				int resultCode = res.getAsInteger("resultCode");
				myIntent.putExtra("resultCode", resultCode);
				mService.sendBroadcast(myIntent);
				break;
				
			case 14 :
				myIntent = new Intent("mobicustomactionrefreshrunninglog");
				// The boolean has_running_log is forwarded and logged.
				boolean has_running_log = res.getAsBoolean("has_running_log");
				myIntent.putExtra("has_running_log", has_running_log);
				MyLog.e(TAG, "has_running_log="+has_running_log);
				mService.sendBroadcast(myIntent);
				break;

			default:
				// Unknown codes are only logged; no broadcast is sent.
				MyLog.e(TAG, "ActionFactory - createAction(): unsolved type!"+type);
				break;
			}

		}catch(Throwable t){
			// Catching Throwable means a failure in one case never reaches the caller, only the
			// log.
			MyLog.e(TAG, "ActionFactory - createAction()", t);
		}
	}
}
