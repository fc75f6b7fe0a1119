package cn.prilatec.tourguide.inter;

import cn.prilatec.tourguide.entity.SpearateRoomData;

import java.util.List;

/**
 * 查询分房信息监听
 * 
 */
public interface OnQuerySpearateRoomInfoListener {

	/**
	 * 查询分房
	 * 
	 * @param spearateRoomData
	 *            分房信息
	 */
	public void OnQuerySpearateRoomInfoSuccess(
			List<SpearateRoomData> spearateRoomData);
}
