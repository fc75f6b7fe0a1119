package cn.prilatec.tourguide.inter;

import cn.prilatec.tourguide.entity.BookKeepingStatisticsData;

/**
 * 查询记账总体统计信息监听
 * 
 */
public interface OnQueryBookKeepingStatisticsInfoListener {

	/**
	 * 查询成功
	 * 
	 * @param bookKeepingStatisticsData
	 *            记账统计信息
	 */
	public void OnQueryBookKeepingStatisticsInfoSuccess(
			BookKeepingStatisticsData bookKeepingStatisticsData);
}
