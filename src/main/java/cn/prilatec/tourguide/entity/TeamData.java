/*
 * Row type for the xUtils table "_group" that describes one tour team: route, start date,
 * gathering details, vehicle and driver contact, account, status and head count, plus later-added
 * schedule fields. It implements Serializable, so a whole team can be written with Java
 * serialization. TouristTask reads its teamId to find the team's tourist links.
 */
package cn.prilatec.tourguide.entity;

import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * The table name is "_group" and not the class name, so queries must use this name.
 */
@Table(name = "_group")
public class TeamData implements Serializable {

	/**
	 * Stays 0 until setId is called; none of the constructors sets it.
	 */
	private long id;
	/**
	 * Matched against the teamId column of TeamTouristData when a team's tourists are looked up.
	 */
	private String teamId;
	private String roadName;
	private String startDate;
	private String gatherTime;
	private String gatherLocation;
	private String carNumber;
	private String driverPhone;
	private String accountId;
	private String status;
	/**
	 * Stored as a String; it is not derived from the tourist link rows, so it can differ from the
	 * real count.
	 */
	private String touristCount;
	private String createTeamDate;
	
	
	
	/**
	 * These five fields are filled only by the sixteen-argument constructor or by their setters;
	 * the eleven-argument constructor leaves them null.
	 */
	private String notificationDate;
	private String rollCallDate;
	private String rollCallTime;
	private String orderLunchTime;
	private String serverId;

	public TeamData() {
		super();
	}

	/**
	 * Sets the eleven core fields and leaves notificationDate, rollCallDate, rollCallTime,
	 * orderLunchTime and serverId null.
	 */
	public TeamData(String teamId, String roadName, String startDate,
			String gatherTime, String gatherLocation, String carNumber,
			String driverPhone, String accountId, String status,
			String touristCount, String createTeamDate) {
		super();
		this.teamId = teamId;
		this.roadName = roadName;
		this.startDate = startDate;
		this.gatherTime = gatherTime;
		this.gatherLocation = gatherLocation;
		this.carNumber = carNumber;
		this.driverPhone = driverPhone;
		this.accountId = accountId;
		this.status = status;
		this.touristCount = touristCount;
		this.createTeamDate = createTeamDate;
	}

	/**
	 * Sets every field except id; all arguments are positional Strings, so a swapped pair compiles
	 * without warning.
	 */
	public TeamData(String teamId, String roadName, String startDate,
			String gatherTime, String gatherLocation, String carNumber,
			String driverPhone, String accountId, String status,
			String touristCount, String createTeamDate, String notificationDate,
			String rollCallDate, String rollCallTime, String orderLunchTime,
			String serverId) {
		super();
		this.teamId = teamId;
		this.roadName = roadName;
		this.startDate = startDate;
		this.gatherTime = gatherTime;
		this.gatherLocation = gatherLocation;
		this.carNumber = carNumber;
		this.driverPhone = driverPhone;
		this.accountId = accountId;
		this.status = status;
		this.touristCount = touristCount;
		this.createTeamDate = createTeamDate;
		this.notificationDate = notificationDate;
		this.rollCallDate = rollCallDate;
		this.rollCallTime = rollCallTime;
		this.orderLunchTime = orderLunchTime;
		this.serverId = serverId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Used by TouristTask.getUnArriveCounts as the key for the link query.
	 */
	public String getTeamId() {
		return teamId;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

	public String getRoadName() {
		return roadName;
	}

	public void setRoadName(String roadName) {
		this.roadName = roadName;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getGatherTime() {
		return gatherTime;
	}

	public void setGatherTime(String gatherTime) {
		this.gatherTime = gatherTime;
	}

	public String getGatherLocation() {
		return gatherLocation;
	}

	public void setGatherLocation(String gatherLocation) {
		this.gatherLocation = gatherLocation;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public String getDriverPhone() {
		return driverPhone;
	}

	public void setDriverPhone(String driverPhone) {
		this.driverPhone = driverPhone;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTouristCount() {
		return touristCount;
	}

	public void setTouristCount(String touristCount) {
		this.touristCount = touristCount;
	}

	public String getCreateTeamDate() {
		return createTeamDate;
	}

	public void setCreateTeamDate(String createTeamDate) {
		this.createTeamDate = createTeamDate;
	}

	public String getNotificationDate() {
		return notificationDate;
	}

	public void setNotificationDate(String notificationDate) {
		this.notificationDate = notificationDate;
	}

	public String getRollCallDate() {
		return rollCallDate;
	}

	public void setRollCallDate(String rollCallDate) {
		this.rollCallDate = rollCallDate;
	}

	public String getRollCallTime() {
		return rollCallTime;
	}

	public void setRollCallTime(String rollCallTime) {
		this.rollCallTime = rollCallTime;
	}

	public String getOrderLunchTime() {
		return orderLunchTime;
	}

	public void setOrderLunchTime(String orderLunchTime) {
		this.orderLunchTime = orderLunchTime;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	@Override
	public String toString() {
		// Prints every field, id first, for logging and debugging.
		return "TeamData [id=" + id + ", teamId=" + teamId + ", roadName="
				+ roadName + ", startDate=" + startDate + ", gatherTime="
				+ gatherTime + ", gatherLocation=" + gatherLocation
				+ ", carNumber=" + carNumber + ", driverPhone=" + driverPhone
				+ ", accountId=" + accountId + ", status=" + status
				+ ", touristCount=" + touristCount + ", createTeamDate="
				+ createTeamDate + ", notificationDate=" + notificationDate
				+ ", rollCallDate=" + rollCallDate + ", rollCallTime="
				+ rollCallTime + ", orderLunchTime=" + orderLunchTime
				+ ", serverId=" + serverId + "]";
	}

}
