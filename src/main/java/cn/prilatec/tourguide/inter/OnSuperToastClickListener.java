package cn.prilatec.tourguide.inter;

/**
 * Super Toast 的点击监听
 */
public interface OnSuperToastClickListener {

	/**点击Super Toast后的回调*/
	public void OnSuperToastClick();
}
