package cn.prilatec.tourguide.event;

/**
 * 登录成功
 */
public class LoginSuccessEvent {

}
