/*
 * Holds three action name strings that share one prefix and differ only in their login-state
 * suffix.
 */
package cn.prilatec.tourguide.config;

public class ReceiverActionConstans {

	public static String IS_LOGIN = "cn.prilatec.akita.action.IS_LOGIN";
	public static String LOGINING = "cn.prilatec.akita.action.LOGINING";
	public static String UNLOGIN = "cn.prilatec.akita.action.UNLOGIN";
}
