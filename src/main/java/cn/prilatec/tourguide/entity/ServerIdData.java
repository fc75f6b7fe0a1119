package cn.prilatec.tourguide.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One element of the "group" array the server returns after teams are uploaded (read by Jackson):
 * the local teamId echoed back and the id the server gave the team.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerIdData {

	/**
	 * Jackson takes the property names from the getters, so getGroup_id binds the key "group_id".
	 * These names must match the server's keys exactly.
	 */
	private String group_id;
	private String server_id;

	/**
	 * Jackson needs this no-argument constructor to create instances.
	 */
	public ServerIdData() {
		super();
	}

	public ServerIdData(String group_id, String server_id) {
		super();
		this.group_id = group_id;
		this.server_id = server_id;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getServer_id() {
		return server_id;
	}

	public void setServer_id(String server_id) {
		this.server_id = server_id;
	}

	@Override
	public String toString() {
		return "ServerIdData [group_id=" + group_id + ", server_id="
				+ server_id + "]";
	}

}
