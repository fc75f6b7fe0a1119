package cn.prilatec.tourguide.event;

/**
 * 更新头像
 */
public class UpdateHearderPortrait {

}
