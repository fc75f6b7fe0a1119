package cn.prilatec.tourguide.inter;

import cn.prilatec.tourguide.entity.OrderLunchData;

import java.util.List;

/**
 * 查询预定用餐信息监听
 * 
 */
public interface OnQueryOrderLunchInfoListener {

	/**
	 * 查询预定信息
	 * 
	 * @param lunchDatas 预定信息
	 */
	public void OnQueryOrderLunchInfoSuccess(List<OrderLunchData> lunchDatas);
}
