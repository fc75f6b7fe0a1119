package cn.prilatec.tourguide.event;

/**
 * 获取服务器的团期信息
 */
public class GetServerTeamInfoEvent {

}
