/*
 * Collects app-wide settings in public static fields: storage paths, integer result codes, device
 * and screen values, work type codes, and server URLs built from one root. The many non-final
 * fields can be reassigned by any code at runtime, so they act as shared global state.
 */
package cn.prilatec.tourguide.config;

public class Constants {
	public static final String SHARED_PREFERENCE_NAME = "TourGuide_prefs";

	/** 基本路径 */
	public static final String BASE_PATH = "TourGuide/";
	public static final String DOWNLOAD = BASE_PATH + "download";
	public static final String BASE_IMAGE_CACHE = BASE_PATH + "cache/images/";

	/**
	 * Each result code has a distinct value, so outcomes can be told apart by a plain integer
	 * comparison.
	 */
	public static final int SHARE_SUCCESS = 4096;
	public static final int SHARE_CANCEL = 8192;
	public static final int SHARE_ERROR = 12288;
	
	public static final int EXECUTE_LOADING = 16384; // 正在执行
	public static final int EXECUTE_SUCCESS = 20480;
	public static final int EXECUTE_FAILED = 24576;
	public static final int LOAD_DATA_SUCCESS = 28672;
	public static final int LOAD_DATA_ERROR = 32768;
	public static final int EXECUTE_FINISH = 69632;
	public static final int NONE_LOGIN = 65536;

	/**
	 * These device and screen fields are non-final; the values here are only starting defaults.
	 */
	public static String IMEI = "";
	public static String TEL = "";
	public static int SCREEN_HEIGHT = 800;
	public static int SCREEN_WIDTH = 480;
	public static float SCREEN_DENSITY = 1.5f;
	
	public static boolean IS_EXECUTE_LOADING = false;
	// 工作类型
	public static String NOTIFICATION = "0";
	/**
	 * Work types are strings from "0" to "4", so they must be compared with equals, not as
	 * integers.
	 */
	public static String ROLL_CALL = "1";
	public static String ORDER_LUNCH = "2";
	public static String SPEARATE_ROOM = "3";
	public static String BOOK_KEEPING = "4";

	/**
	 * ROOT is read from the system property guide.api.root, or falls back to the default, once
	 * when the class loads. Every URL below is built from ROOT during that same initialization, so
	 * reassigning ROOT later leaves them unchanged.
	 */
	public static String ROOT = System.getProperty("guide.api.root", "http://www.guide-api.example");
	public static String IMAGE_URL_ROOT = ROOT + "/image/";
	public static String LOGIN_URL = ROOT + "/api/login";
	public static String REGISTER_URL = ROOT + "/api/register";
	public static String GET_DYNAMIC_URL = ROOT + "/api/getSalt";
	public static String APPLY_CERTIFIED_URL = ROOT + "/api/apply";
	public static String APP_UPDATE_URL = ROOT+"/api/check";
	public static String SEND_GROUPS_DATA_URL = ROOT+"/api/group";
	public static String SEND_TOURISTS_DATA_URL = ROOT+"/api/tourist";
	public static String MODIFY_PASSWORD_URL = ROOT+"/api/updatePassword";
	public static String RESET_PASSWORD_URL = ROOT+"/api/forgotten";
	public static String GET_DYNAMIC_RESET_PASSWORD_URL = ROOT+"/api/getForgottenSalt";
	public static String SEND_SMS_URL = ROOT+"/api/sendMessages";
	public static String IMAGE_UPLOAD_URL = ROOT+"/api/uploadPhoto";
	public static String UPDATE_TEAM_STATUS = ROOT+"/api/updateGroupStatus";
	public static String GET_SERVER_TEAM_TOURIST_INFO_URL = ROOT+"/api/getGroupsAndTourists";
	public static String DELETE_SERVER_TEAM_TOURIST_INFO_URL = ROOT+"/api/group_delete";

	// 静态参数
	public static Boolean is_loged = false;
	public static Boolean isOutGoingCall = false;

	// 其他参数
	public static String notificationName = "";
}
