package cn.prilatec.tourguide.entity;

import com.lidroid.xutils.db.annotation.Table;

/**
 * Stored in table "team_tourist"; one row links a tourist to a team.
 */
@Table(name = "team_tourist")
public class TeamTouristData {

	private long id;
	private String teamId;
	private String touristId;
	/**
	 * True marks this tourist as the team's leader. The accessors are isLeader() and
	 * setLeader(boolean).
	 */
	private boolean isLeader;
	/**
	 * "0" = link not yet uploaded, "1" = uploaded, otherwise the server group id of a row fetched
	 * from the server.
	 */
	private String serverId;

	public TeamTouristData() {
		super();
	}

	/**
	 * id is not set here, so it stays 0 until assigned.
	 */
	public TeamTouristData(String teamId, String touristId, boolean isLeader,
			String serverId) {
		super();
		this.teamId = teamId;
		this.touristId = touristId;
		this.isLeader = isLeader;
		this.serverId = serverId;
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

	public boolean isLeader() {
		return isLeader;
	}

	public void setLeader(boolean isLeader) {
		this.isLeader = isLeader;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	@Override
	public String toString() {
		return "TeamTouristData [id=" + id + ", teamId=" + teamId
				+ ", touristId=" + touristId + ", isLeader=" + isLeader
				+ ", serverId=" + serverId + "]";
	}

}
