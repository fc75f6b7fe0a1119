/*
 * Row type for the xUtils table "tourist" that holds one tourist's identity, contact details,
 * notification flag and arrive status. TouristTask fetches rows by touristId and rewrites
 * arriveStatus.
 */
package cn.prilatec.tourguide.entity;

import com.lidroid.xutils.db.annotation.Table;

@Table(name = "tourist")
public class TouristData {

	private long id;
	private String touristId;
	private String name;
	private String gender;
	private String phone;
	private String remark;
	private String IDNumber;
	/**
	 * Boxed Boolean, so it can be null as well as true or false; unboxing a null value throws.
	 */
	private Boolean isNotification;
	/**
	 * getUnArriveCounts counts only the values "1" and "2" as not yet arrived; any other value, or
	 * null, is left out of that count.
	 */
	private String arriveStatus;

	public TouristData() {
		super();
	}

	public TouristData(String touristId, String name, String gender,
			String phone, String remark, String iDNumber,
			Boolean isNotification, String arriveStatus) {
		super();
		this.touristId = touristId;
		this.name = name;
		this.gender = gender;
		this.phone = phone;
		this.remark = remark;
		// The parameter iDNumber is stored in the field IDNumber; the two names differ only in
		// case.
		IDNumber = iDNumber;
		this.isNotification = isNotification;
		this.arriveStatus = arriveStatus;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTouristId() {
		return touristId;
	}

	public void setTouristId(String touristId) {
		this.touristId = touristId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getIDNumber() {
		return IDNumber;
	}

	public void setIDNumber(String iDNumber) {
		IDNumber = iDNumber;
	}

	public Boolean getIsNotification() {
		return isNotification;
	}

	public void setIsNotification(Boolean isNotification) {
		this.isNotification = isNotification;
	}

	public String getArriveStatus() {
		return arriveStatus;
	}

	public void setArriveStatus(String arriveStatus) {
		this.arriveStatus = arriveStatus;
	}

	@Override
	public String toString() {
		return "TouristData [id=" + id + ", touristId=" + touristId + ", name="
				+ name + ", gender=" + gender + ", phone=" + phone
				+ ", remark=" + remark + ", IDNumber=" + IDNumber
				+ ", isNotification=" + isNotification + ", arriveStatus="
				+ arriveStatus + "]";
	}

}
