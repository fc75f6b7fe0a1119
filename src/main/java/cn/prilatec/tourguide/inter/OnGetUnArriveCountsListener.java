package cn.prilatec.tourguide.inter;

/**
 * 获取未到人数成功监听
 * 
 */
public interface OnGetUnArriveCountsListener {

	/**
	 * 获取未到人数成功后
	 * 
	 * @param num 游客未到人数
	 */
	public void OnGetUnArriveCountsSuccess(String num);
}
