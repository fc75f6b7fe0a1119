/*
 * Plain holder of strings that summarize a team and the dates, times and texts of its
 * notification, roll call, order, room split and accounting steps. Unlike the other entity types
 * here it has no @Table annotation. It only stores values and checks none of them.
 */
package cn.prilatec.tourguide.entity;

public class PersonalInfoData {

	/**
	 * id is not set by the constructor and stays 0 until setId is called.
	 */
	private long id;
	private String createTeamDate;
	private String startDate;
	private String routeName;
	/**
	 * Kept as a String, so callers must parse it before doing any arithmetic.
	 */
	private String touristCount;

	/**
	 * The misspelled name is also used by the constructor parameter and by getNitificationDate and
	 * setNitificationDate, so renaming it means changing all three.
	 */
	private String nitificationDate;
	private String notificationText;

	/**
	 * Roll call takes date then time, while the room split fields below are declared and passed
	 * time then date.
	 */
	private String rollcallDate;
	private String rollcallTime;
	private String rollCallText;

	private String orderDate;
	private String orderText;

	/**
	 * Constructor order here is separateRoomTime before separateRoomDate, the reverse of the roll
	 * call pair.
	 */
	private String separateRoomTime;
	private String separateRoomDate;
	private String separateRoomText;
	
	private String accountingTime;
	private String accountingText;

	public PersonalInfoData() {
		super();
	}

	/**
	 * Takes sixteen positional Strings, so swapping two arguments still compiles; match the order
	 * to the parameter names, noting the opposite date and time order of the roll call and room
	 * split pairs.
	 */
	public PersonalInfoData(String createTeamDate, String startDate,
			String routeName, String touristCount, String nitificationDate,
			String notificationText, String rollcallDate, String rollcallTime,
			String rollCallText, String orderDate, String orderText,
			String separateRoomTime, String separateRoomDate,
			String separateRoomText, String accountingTime, String accountingText) {
		super();
		this.createTeamDate = createTeamDate;
		this.startDate = startDate;
		this.routeName = routeName;
		this.touristCount = touristCount;
		this.nitificationDate = nitificationDate;
		this.notificationText = notificationText;
		this.rollcallDate = rollcallDate;
		this.rollcallTime = rollcallTime;
		this.rollCallText = rollCallText;
		this.orderDate = orderDate;
		this.orderText = orderText;
		this.separateRoomTime = separateRoomTime;
		this.separateRoomDate = separateRoomDate;
		this.separateRoomText = separateRoomText;
		this.accountingTime = accountingTime;
		this.accountingText = accountingText;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCreateTeamDate() {
		return createTeamDate;
	}

	public void setCreateTeamDate(String createTeamDate) {
		this.createTeamDate = createTeamDate;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getRouteName() {
		return routeName;
	}

	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}

	public String getTouristCount() {
		return touristCount;
	}

	public void setTouristCount(String touristCount) {
		this.touristCount = touristCount;
	}

	/**
	 * Named after the misspelled field, not after getNotificationText.
	 */
	public String getNitificationDate() {
		return nitificationDate;
	}

	public void setNitificationDate(String nitificationDate) {
		this.nitificationDate = nitificationDate;
	}

	public String getNotificationText() {
		return notificationText;
	}

	public void setNotificationText(String notificationText) {
		this.notificationText = notificationText;
	}

	public String getRollcallDate() {
		return rollcallDate;
	}

	public void setRollcallDate(String rollcallDate) {
		this.rollcallDate = rollcallDate;
	}

	public String getRollcallTime() {
		return rollcallTime;
	}

	public void setRollcallTime(String rollcallTime) {
		this.rollcallTime = rollcallTime;
	}

	public String getRollCallText() {
		return rollCallText;
	}

	public void setRollCallText(String rollCallText) {
		this.rollCallText = rollCallText;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getOrderText() {
		return orderText;
	}

	public void setOrderText(String orderText) {
		this.orderText = orderText;
	}

	public String getSeparateRoomTime() {
		return separateRoomTime;
	}

	public void setSeparateRoomTime(String separateRoomTime) {
		this.separateRoomTime = separateRoomTime;
	}

	public String getSeparateRoomDate() {
		return separateRoomDate;
	}

	public void setSeparateRoomDate(String separateRoomDate) {
		this.separateRoomDate = separateRoomDate;
	}

	public String getSeparateRoomText() {
		return separateRoomText;
	}

	public void setSeparateRoomText(String separateRoomText) {
		this.separateRoomText = separateRoomText;
	}

	public String getAccountingTime() {
		return accountingTime;
	}

	public void setAccountingTime(String accountingTime) {
		this.accountingTime = accountingTime;
	}

	public String getAccountingText() {
		return accountingText;
	}

	public void setAccountingText(String accountingText) {
		this.accountingText = accountingText;
	}

	@Override
	public String toString() {
		// Lists every field, id first, in declaration order, mainly for logging.
		return "PersonalInfoData [id=" + id + ", createTeamDate="
				+ createTeamDate + ", startDate=" + startDate + ", routeName="
				+ routeName + ", touristCount=" + touristCount
				+ ", nitificationDate=" + nitificationDate
				+ ", notificationText=" + notificationText + ", rollcallDate="
				+ rollcallDate + ", rollcallTime=" + rollcallTime
				+ ", rollCallText=" + rollCallText + ", orderDate=" + orderDate
				+ ", orderText=" + orderText + ", separateRoomTime="
				+ separateRoomTime + ", separateRoomDate=" + separateRoomDate
				+ ", separateRoomText=" + separateRoomText + ", accountingTime="
				+ accountingTime + ", accountingText=" + accountingText + "]";
	}

}
