/*
 * Holds one member's profile, not a list: number, name, address, birthday, gender, last login,
 * phone and registration time.
 */
package cn.jalsavel.model;

/**
 * 会员资料
 */
public class SessionEventList {

	private String vipNo;

	private String vipName;

	private String address;

	/**
	 * Birthday and both time fields are strings in whatever format was supplied; nothing here
	 * parses or validates them.
	 */
	private String birthday;

	private String gender;

	private String lastLoginTime;

	private String phone;

	private String regTime;

	public String getVipNo() {
		return vipNo;
	}

	public void setVipNo(String vipNo) {
		this.vipNo = vipNo;
	}

	public String getVipName() {
		return vipName;
	}

	public void setVipName(String vipName) {
		this.vipName = vipName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRegTime() {
		return regTime;
	}

	public void setRegTime(String regTime) {
		this.regTime = regTime;
	}
}
