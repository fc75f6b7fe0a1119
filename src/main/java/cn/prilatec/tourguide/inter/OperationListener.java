package cn.prilatec.tourguide.inter;

/**
 * 更新名称操作标记监听
 * 
 */
public interface OperationListener {

	/**
	 * 更新成功
	 * 
	 */
	public void OperationSuccess();
}
