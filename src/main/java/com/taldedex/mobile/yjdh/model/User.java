/*
 * Serializable holder for the local user: the two numbers, the SIM identifier, status, user type
 * and two flags.
 */
package com.taldedex.mobile.yjdh.model;

import java.io.Serializable;

/**
 * 本机用户: 主号, 副号, 登录时的 SIM 标识与服务状态。
 */
public class User implements Serializable {
	/**
	 * Fixed, so serialized users stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String primaryNumber;
	private String secondaryNumber;
	private String simNo;
	/**
	 * ServiceBaseActivity treats 1 as an active account, and BaseActivity reports 4001 in place of
	 * this when there is no user.
	 */
	private int status;
	private int userType;
	private int weekendFlag;
	private int periodFlag;

	public String getPrimaryNumber() {
		return primaryNumber;
	}

	public void setPrimaryNumber(String primaryNumber) {
		this.primaryNumber = primaryNumber;
	}

	public String getSecondaryNumber() {
		return secondaryNumber;
	}

	public void setSecondaryNumber(String secondaryNumber) {
		this.secondaryNumber = secondaryNumber;
	}

	public String getSimNo() {
		return simNo;
	}

	public void setSimNo(String simNo) {
		this.simNo = simNo;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public void setWeekendFlag(int weekendFlag) {
		this.weekendFlag = weekendFlag;
	}

	public void setPeriodFlag(int periodFlag) {
		this.periodFlag = periodFlag;
	}
}
