package cn.prilatec.tourguide.inter;

/**
 * 记录记账数据监听
 * 
 */
public interface OnUpdateBookKeepingListener {

	/**
	 * @param result
	 *            result = 0 插入、修改成功 result = 1 插入、修改失败
	 */
	public void OnUpdateBookKeepingSuccess(String result);
}
