/*
 * Shared constants: integer status codes for load, media, image, version and update results, load
 * types, page sizes, option types, string keys, one colour int, and a mutable static list of cloud
 * POI results reached through getResult and setResult.
 */
package cn.com.ixvelor.tools;

import com.baidu.mapapi.cloud.CloudPoiInfo;

import java.util.List;

public final class Constants {

	/**
	 * LOAD_STATE_SUCCESS is 1001; the other load codes fall in 10100 to 10124, and every value is
	 * distinct, so a receiver can switch on them without overlap.
	 */
	public static final int LOAD_STATE_SUCCESS = 1001;

	public static final int LOAD_STATE_ERROR = 10103;

	/**
	 * The LOAD_TYPE values 10104 to 10106 sit in the same range as the LOAD_STATE codes but match
	 * none of them, so a type and a state cannot be mistaken for each other.
	 */
	public static final int LOAD_TYPE_LOAD_DEFAULT = 10104;

	public static final int LOAD_TYPE_UPDATE = 10105;

	public static final int LOAD_TYPE_LOAD_MORE = 10106;

	public static final int LOAD_STATE_UPDATE_OK = 10101;

	public static final int LOAD_STATE_NO_MORE = 10107;

	public static final int LOAD_STATE_LOAD_DEFAULT_OK = 10100;

	public static final int LOAD_STATE_LOAD_MORE_OK = 10102;

	public static final int LOAD_STATE_MEDIA_NO = 10110;

	public static final int LOAD_STATE_MEDIA_SUCCESS = 10112;

	public static final int LOAD_STATE_MEDIA_ERROR = 10111;

	public static final int LOAD_STATE_IMAGE_SUCCESS = 10116;
	public static final int LOAD_STATE_VERSION_SUCCESS = 10115;

	public static final int LOAD_STATE_IMAGE_ERROR = 10117;

	public static final int LOAD_STATE_IMAGE_SD_ERROR = 10118;

	public static final int LOAD_STATE_SOME_DATA = 10119;

	public static final int LOAD_STATE_SOME_NO_DATA = 10120;

	public static final int LOAD_STATE_SOME_DATA_ERROR = 10121;

	public static final int LOAD_STATE_SOME_IMAGE_ERROR = 10122;

	public static final int LOAD_STATE_SOME_IMAGE_SUCCESS = 10123;

	public static final int LOAD_STATE_RESULT_IMAGE_SUCCESS = 10124;

	/**
	 * Page sizes: 7 by default, 10 for consult lists and 20 for integral lists.
	 */
	public static final int PAGE_COUNT = 7;

	public static final int PAGE_COUNT_CONSULT = 10;

	public static final int PAGE_COUNT_INTEGRAL = 20;

	/**
	 * Option types 1 and 2 tell text options from image options.
	 */
	public static final int DAYTOPIC_OPTION_TYPE_TXT = 1;

	public static final int DAYTOPIC_OPTION_TYPE_IMG = 2;

	/**
	 * Update results use 2001 and 2002, outside the 101xx load range.
	 */
	public static final int UPDATE_STATE_SUCCESS = 2001;

	public static final int UPDATE_STATE_ERROR = 2002;

	/**
	 * For the string keys the stored value is what counts, not the constant's name;
	 * HOT_POINI_IS_SHOW holds "hot_point_is_show" and MRYT_NOW_USER_IS_ANSOWER holds
	 * "mryt_now_user_is_answer", so keep the values when renaming.
	 */
	public static final String UPDATE_STATE = "update_state";

	public static final String LOAD_STATE = "load_state";

	public static final String UPDATE_VERSION = "update_version";

	public static final String UPDATE_MARK = "update_mark";

	public static final String NEWS_UPDATE_TIME = "news_update_time";

	public static final String CONSULT_UPDATE_TIME = "consult_update_time";
	
	public static final String EARLYWARNING_UPDATE_TIME = "earlywarning_update_time";

	public static final String POLICYLAWS_UPDATE_TIME = "policylaws_update_time";

	public static final String MAIN_MENU_IS_SHOW = "main_menu_is_show";

	public static final String HOT_POINI_IS_SHOW = "hot_point_is_show";

	public static final String MAIN_MENU_NUMBER = "main_menu_number";

	public static final String MAIN_MENU_ISSORT = "main_menu_issort";

	public static final String MRYT_NOW_USER_IS_ANSOWER = "mryt_now_user_is_answer";

	public static final String THEM = "them";

	public static final String THEM_NUMBER = "them_number";

	public static final String THEM_STYLE = "them_style";

	public static final String THEM_STYLE_CHANGE = "them_style_change";

	public static final String USERNAME = "username";
	
	public static final String PASSWORD = "password";
	
	public static final String AUTOLOGIN = "autologin";
	
	public static final String RECORDPWD = "recordpwd";

	public static final String REALNAME = "realname";

	public static final String LOGIN_USER_INFO = "login_user_info";

	public static final String ISNEWVERSION = "isnewversion";

	public static final String UPDATE_NEWVERSION = "update_newversion";
	
	public static final String ISPIC = "ispic";
	
	public static final String WORKDATE = "workdate";
	public static final String WORKDATE_TODAY = "workdate_today";
	public static final String WORKDATE_CHECK = "workdate_check";

	/**
	 * This key's value is upper case, unlike the other lower-case keys.
	 */
	public static final String CLOSEREASON = "CLOSEREASON";

	public static final String ISloadVERSION = "isloadversion";

	public static final int BDMap_circle_Color = 2113872896;
	
	public static final String HOTLINE = "hotline";
	public static final String CALLTEL = "calltel";
	
	public static final String ADDRESS = "address";
	/**
	 * The list is static and not final, so it is shared by every caller while the class is loaded;
	 * it starts null, and readers must handle null until setResult has run.
	 */
	public static List<CloudPoiInfo> result = null;
	
	public static final String MSGID = "msgid";
	
	public static final String MSGPUBLISH = "msgpublish";
	
	public static List<CloudPoiInfo> getResult() {
		return result;
	}

	/**
	 * The reference is stored as given, so getResult returns the same list object and changes made
	 * through it are seen everywhere.
	 */
	public static void setResult(List<CloudPoiInfo> result) {
		Constants.result = result;
	}

}
