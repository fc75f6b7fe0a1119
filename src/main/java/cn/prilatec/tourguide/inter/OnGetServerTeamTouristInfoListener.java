package cn.prilatec.tourguide.inter;

/**
 * 获取服务器团组成功监听
 * 
 */
public interface OnGetServerTeamTouristInfoListener {

	/**
	 * 获取服务器团组成功监听
	 * 
	 */
	public void onGetServerTeamTouristInfoSuccess();
}
