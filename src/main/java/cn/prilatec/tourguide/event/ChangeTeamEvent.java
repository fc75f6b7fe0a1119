package cn.prilatec.tourguide.event;

/**
 * 切换团期
 */
public class ChangeTeamEvent {

}
