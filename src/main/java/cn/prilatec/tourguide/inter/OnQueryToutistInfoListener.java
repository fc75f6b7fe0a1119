package cn.prilatec.tourguide.inter;

import cn.prilatec.tourguide.entity.TouristData;

import java.util.List;

/**
 * 查询游客监听
 * 
 */
public interface OnQueryToutistInfoListener {

	/**
	 * 查询游客成功后
	 * 
	 * @param touristData
	 *            存储了游客信息的touristData
	 */
	public void OnQueryToutistInfoSuccess(List<TouristData> touristData);
}
