package cn.prilatec.tourguide.inter;

import cn.prilatec.tourguide.entity.BookKeepingData;

import java.util.List;

/**
 * 查询团期记账信息监听
 * 
 */
public interface OnQueryBookKeepingInfoListener {

	/**
	 * 查询成功
	 * 
	 * @param BookKeepingDatas 记账信息
	 */
	public void OnQueryBookKeepingInfo(List<BookKeepingData> BookKeepingDatas);
}
