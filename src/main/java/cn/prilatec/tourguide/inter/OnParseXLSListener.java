package cn.prilatec.tourguide.inter;

import java.util.List;

/**
 * 解析xls监听
 * 
 */
public interface OnParseXLSListener {

	/**
	 * 解析完成
	 * 
	 * @param touristDatas 解析出的数据
	 */
	public void onParseXLSSuccess(List<Object> touristDatas);
}
