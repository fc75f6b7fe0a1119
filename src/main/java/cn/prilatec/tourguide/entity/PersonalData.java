/*
 * Holds the guide's own profile data, which is name, gender code, phone and email, mapped by
 * xUtils to the personal table.
 */
package cn.prilatec.tourguide.entity;

import com.lidroid.xutils.db.annotation.Table;

/**
 * Stored in table "personal"; the first row holds the guide's certification data.
 */
@Table(name = "personal")
public class PersonalData {

	private long id;
	private String name;
	/**
	 * "1" male, "0" female.
	 */
	private String gender;
	private String phone;
	private String email;

	public PersonalData() {
		super();
	}

	/**
	 * Takes the four text fields in field order and leaves id at 0. gender must use the codes
	 * noted on the field.
	 */
	public PersonalData(String name, String gender, String phone, String email) {
		super();
		this.name = name;
		this.gender = gender;
		this.phone = phone;
		this.email = email;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public String toString() {
		return "PersonalData [id=" + id + ", name=" + name + ", gender="
				+ gender + ", phone=" + phone + ", email=" + email + "]";
	}

}
