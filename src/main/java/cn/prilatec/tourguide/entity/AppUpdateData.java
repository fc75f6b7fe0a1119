package cn.prilatec.tourguide.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One element of the "content" array of the update check (read by Jackson): the text of one
 * change, shown as a row of the update dialog.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppUpdateData {

	private String content;

	/**
	 * Jackson needs this no-argument constructor to create the object before calling setContent.
	 */
	public AppUpdateData() {
		super();
	}

	public AppUpdateData(String content) {
		super();
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "AppUpdateData [content=" + content + "]";
	}

}
