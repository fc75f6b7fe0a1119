/*
 * Carries one team's values for a row of the records list: team id, start date, roadName, tourist
 * count, and the cost and profit totals, all as text. It has no id and no table mapping, so
 * instances live only as long as the list that holds them.
 */
package cn.prilatec.tourguide.entity;

/**
 * One row of the records list (RecordListAdapter); built in memory, not stored.
 */
public class RecordData {

	private String teamId;
	private String startDate;
	private String roadName;
	/**
	 * A count kept as text, so no arithmetic happens in this class.
	 */
	private String touristCount;
	private String totalCost;
	private String totalProfit;

	public RecordData() {
		super();
	}

	/**
	 * All six arguments are strings in field order. Swapping totalCost and totalProfit, for
	 * example, still compiles and shows each value in the other's place.
	 */
	public RecordData(String teamId, String startDate, String roadName,
			String touristCount, String totalCost, String totalProfit) {
		super();
		this.teamId = teamId;
		this.startDate = startDate;
		this.roadName = roadName;
		this.touristCount = touristCount;
		this.totalCost = totalCost;
		this.totalProfit = totalProfit;
	}

	public String getTeamId() {
		return teamId;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getRoadName() {
		return roadName;
	}

	public void setRoadName(String roadName) {
		this.roadName = roadName;
	}

	public String getTouristCount() {
		return touristCount;
	}

	public void setTouristCount(String touristCount) {
		this.touristCount = touristCount;
	}

	public String getTotalCost() {
		return totalCost;
	}

	public void setTotalCost(String totalCost) {
		this.totalCost = totalCost;
	}

	public String getTotalProfit() {
		return totalProfit;
	}

	public void setTotalProfit(String totalProfit) {
		this.totalProfit = totalProfit;
	}

	@Override
	public String toString() {
		return "RecordData [teamId=" + teamId + ", startDate=" + startDate
				+ ", roadName=" + roadName + ", touristCount=" + touristCount
				+ ", totalCost=" + totalCost + ", totalProfit=" + totalProfit
				+ "]";
	}

}
