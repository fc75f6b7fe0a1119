/*
 * Row type for the xUtils table "order_lunch" that records, for one team and tourist pair, whether
 * lunch has been ordered; it holds plain fields with accessors.
 */
package cn.prilatec.tourguide.entity;

import com.lidroid.xutils.db.annotation.Table;

@Table(name = "order_lunch")
public class OrderLunchData {

	private long id;
	private String teamId;
	private String touristId;
	private boolean isOrderLunched;

	public OrderLunchData() {
		super();
	}

	/**
	 * Leaves id at its default of 0 until setId is called.
	 */
	public OrderLunchData(String teamId, String touristId, boolean isOrderLunched) {
		super();
		this.teamId = teamId;
		this.touristId = touristId;
		this.isOrderLunched = isOrderLunched;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTeamId() {
		return teamId;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

	public String getTouristId() {
		return touristId;
	}

	public void setTouristId(String touristId) {
		this.touristId = touristId;
	}

	public boolean isOrderLunched() {
		return isOrderLunched;
	}

	/**
	 * The accessor pair drops the "is" of the field name: isOrderLunched() reads it and
	 * setOrderLunched writes it.
	 */
	public void setOrderLunched(boolean isOrderLunched) {
		this.isOrderLunched = isOrderLunched;
	}

	@Override
	public String toString() {
		return "OrderLunchData [id=" + id + ", teamId=" + teamId
				+ ", touristId=" + touristId + ", isOrderLunched="
				+ isOrderLunched + "]";
	}

}
