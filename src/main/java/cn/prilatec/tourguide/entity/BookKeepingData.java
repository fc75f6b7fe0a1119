/*
 * Holds one bookkeeping item of a team, mapped by xUtils to the book_keeping table.
 */
package cn.prilatec.tourguide.entity;

import com.lidroid.xutils.db.annotation.Table;

/**
 * Stored in table "book_keeping"; one row per bookkeeping item of a team.
 */
@Table(name = "book_keeping")
public class BookKeepingData {

	private long id;
	private String teamId;
	private String itemName;
	/**
	 * Kept as the text the user typed. BookKeepingActivity allows it to be empty, since only the
	 * item name is required there.
	 */
	private String itemCost;

	public BookKeepingData() {
		super();
	}

	/**
	 * Leaves id at 0. teamId ties the item to its team, and all three values stay text.
	 */
	public BookKeepingData(String teamId, String itemName, String itemCost) {
		super();
		this.teamId = teamId;
		this.itemName = itemName;
		this.itemCost = itemCost;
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

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemCost() {
		return itemCost;
	}

	public void setItemCost(String itemCost) {
		this.itemCost = itemCost;
	}

	@Override
	public String toString() {
		return "BookKeepingData [id=" + id + ", teamId=" + teamId
				+ ", itemName=" + itemName + ", itemCost=" + itemCost + "]";
	}

}
