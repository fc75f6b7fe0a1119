/*
 * Carries one optional string mode in an event object; the no-argument constructor leaves the mode
 * null, and toString embeds it for logging.
 */
package cn.prilatec.tourguide.event;

/**
 * 刷新计划团组列表事件
 */
public class UpdatePlanGroupEvent {
	
	/**是否执行切换团期方法*/
	private String updateFunctionTypeMode;
	
	public UpdatePlanGroupEvent() {
		super();
	}

	/**
	 * Stores the given mode as is, with no check for null or empty values.
	 */
	public UpdatePlanGroupEvent(String updateFunctionTypeMode) {
		super();
		this.updateFunctionTypeMode = updateFunctionTypeMode;
	}
	
	public String getUpdateFunctionTypeMode() {
		return updateFunctionTypeMode;
	}

	public void setUpdateFunctionTypeMode(String updateFunctionTypeMode) {
		this.updateFunctionTypeMode = updateFunctionTypeMode;
	}

	@Override
	public String toString() {
		return "UpdatePlanGroupEvent [updateFunctionTypeMode="
				+ updateFunctionTypeMode + "]";
	}

}
