/*
 * Holds a team's total cost and total profit as text, mapped by xUtils to the
 * book_keeping_statistics table.
 */
package cn.prilatec.tourguide.entity;

import com.lidroid.xutils.db.annotation.Table;

/**
 * Stored in table "book_keeping_statistics"; one row per team.
 */
@Table(name = "book_keeping_statistics")
public class BookKeepingStatisticsData {

	/**
	 * Both constructors leave it at 0.
	 */
	private long id;
	private String teamId;
	/**
	 * Text that BookKeepingActivity shows after "总成本：".
	 */
	private String totalCost;
	/**
	 * PersonalCenterActivity parses this with Integer.parseInt.
	 */
	private String totalProfit;

	public BookKeepingStatisticsData() {
		super();
	}

	/**
	 * The argument order is teamId, totalCost, totalProfit. All three are strings, so a swap still
	 * compiles.
	 */
	public BookKeepingStatisticsData(String teamId, String totalCost,
			String totalProfit) {
		super();
		this.teamId = teamId;
		this.totalCost = totalCost;
		this.totalProfit = totalProfit;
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
		return "BookKeepingStatisticsData [id=" + id + ", teamId=" + teamId
				+ ", totalCost=" + totalCost + ", totalProfit=" + totalProfit
				+ "]";
	}

}
