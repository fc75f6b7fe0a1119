package cn.prilatec.tourguide.inter;

import cn.prilatec.tourguide.entity.TeamTouristData;

import java.util.List;

/**
 * 根据团id查询游客id监听
 * 
 */
public interface OnQueryTouristIdByTeamIdListener {

	/**
	 * 根据团id查询游客id
	 * 
	 * @param teamTouristData 存储了游客id的List
	 */
	public void OnQueryTouristIdByTeamIdSuccess(
			List<TeamTouristData> teamTouristData);
}
