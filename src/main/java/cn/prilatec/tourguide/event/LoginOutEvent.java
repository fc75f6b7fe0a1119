package cn.prilatec.tourguide.event;

/**
 * 退出登录
 */
public class LoginOutEvent {

}
