package cn.prilatec.tourguide.event;

/**
 * 通话结束
 */
public class CallPhoneFinishEvent {

}
