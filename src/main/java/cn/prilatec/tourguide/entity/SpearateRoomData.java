/*
 * Holds one tourist's room data within a team, which is groupId, roomType and roomNumber, mapped
 * by xUtils to the spearate_room table.
 */
package cn.prilatec.tourguide.entity;

import com.lidroid.xutils.db.annotation.Table;

/**
 * Stored in table "spearate_room"; one row per tourist per team.
 */
@Table(name = "spearate_room")
public class SpearateRoomData {

	private long id;
	private String teamId;
	/**
	 * Together with teamId, it names the tourist the row is about. Nothing in this class limits
	 * rows to one per team and tourist.
	 */
	private String touristId;
	/**
	 * "0" or "" = no room yet; otherwise a number string.
	 */
	private String groupId;
	/**
	 * "0" single, "1" double, "2" triple, "" none.
	 */
	private String roomType;
	/**
	 * Kept as text; nothing here ties it to groupId or roomType.
	 */
	private String roomNumber;

	public SpearateRoomData() {
		super();
	}

	/**
	 * Takes five string arguments in field order. A tourist with no room yet would get groupId "0"
	 * or "" and roomType "", following the field notes.
	 */
	public SpearateRoomData(String teamId, String touristId, String groupId,
			String roomType, String roomNumber) {
		super();
		this.teamId = teamId;
		this.touristId = touristId;
		this.groupId = groupId;
		this.roomType = roomType;
		this.roomNumber = roomNumber;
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

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getRoomType() {
		return roomType;
	}

	public void setRoomType(String roomType) {
		this.roomType = roomType;
	}

	public String getRoomNumber() {
		return roomNumber;
	}

	public void setRoomNumber(String roomNumber) {
		this.roomNumber = roomNumber;
	}

	@Override
	public String toString() {
		return "SpearateRoomData [id=" + id + ", teamId=" + teamId
				+ ", touristId=" + touristId + ", groupId=" + groupId
				+ ", roomType=" + roomType + ", roomNumber=" + roomNumber
				+ "]";
	}

}
