package cn.prilatec.tourguide.inter;

/**
 * 插入游客数据监听
 * 
 */
public interface OnAddTouristListener {

	/**
	 * 插入成功
	 * 
	 * @param tid  数据库返回的标记
	 * @param isUpdateServerId 是否管理游客id
	 */
	public void OnAddTouristSuccess(String tid, Boolean isUpdateServerId);
}
