package cn.prilatec.tourguide.inter;

/**
 * 获取动态成功监听
 * 
 */
public interface OnGetDynamicSuccessListener {

	/**
	 * 获取动态成功后
	 * 
	 * @param result 获取到的json数据
	 */
	public void OnGetDynamicSuccess(String result);
}
