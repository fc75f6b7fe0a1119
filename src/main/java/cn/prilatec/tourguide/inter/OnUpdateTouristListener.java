package cn.prilatec.tourguide.inter;

/**
 * 跟新团期信息监听(插入带id字段的游客)
 * 
 */
public interface OnUpdateTouristListener {

	/**
	 * 插入游客成功后
	 * 
	 * @param result
	 *            result = 0 插入、修改成功 result = 1 插入、修改失败
	 */
	public void OnUpdateTouristSuccess(String result);
}
