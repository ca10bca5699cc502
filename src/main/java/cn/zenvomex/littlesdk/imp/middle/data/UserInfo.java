/*
 * Serializable bean for one locally stored account, holding its name, password, last login time
 * and bind/tourist flags behind plain accessors; its natural order puts the most recent login
 * first.
 */
package cn.zenvomex.littlesdk.imp.middle.data;

import java.io.Serializable;

/**
 * 客户端储存的用户信息bean
 */
public class UserInfo implements Comparable<UserInfo>,Serializable{
	private static final long serialVersionUID = 1L;
	public String username;
	public String password;
	public long logintime;
	public boolean isBind;
	public boolean isTourist;

	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public long getLogintime() {
		return logintime;
	}
	public void setLogintime(long logintime) {
		this.logintime = logintime;
	}
	public boolean isBind() {
		return isBind;
	}
	public void setBind(boolean isBind) {
		this.isBind = isBind;
	}

	public boolean isTourist() {
		return isTourist;
	}
	public void setTourist(boolean istourist) {
		this.isTourist = istourist;
	}

	/**
	 * Compares the other user's time against this one's, so the order is descending: with this=100
	 * and u=200 the result is positive and u sorts first.
	 */
	@Override
	public int compareTo(UserInfo u) {
		return new Long(u.getLogintime()).compareTo(new Long(getLogintime()));
	}

}
