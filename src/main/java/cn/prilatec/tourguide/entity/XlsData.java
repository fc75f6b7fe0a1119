/*
 * Row type for the xUtils table "xls" that pairs a spreadsheet's display name with its file path.
 */
package cn.prilatec.tourguide.entity;

import com.lidroid.xutils.db.annotation.Table;

@Table(name = "xls")
public class XlsData {

	private long id;
	private String xlsName;
	private String xlsPath;

	public XlsData() {
		super();
	}

	/**
	 * id stays 0 here; only the name and the path are set.
	 */
	public XlsData(String xlsName, String xlsPath) {
		super();
		this.xlsName = xlsName;
		this.xlsPath = xlsPath;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getXlsName() {
		return xlsName;
	}

	public void setXlsName(String xlsName) {
		this.xlsName = xlsName;
	}

	public String getXlsPath() {
		return xlsPath;
	}

	public void setXlsPath(String xlsPath) {
		this.xlsPath = xlsPath;
	}

	@Override
	public String toString() {
		return "XlsData [id=" + id + ", xlsName=" + xlsName + ", xlsPath="
				+ xlsPath + "]";
	}

}
