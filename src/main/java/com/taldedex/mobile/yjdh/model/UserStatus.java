/*
 * XStream maps a userstatus element from login and status queries onto these public fields.
 */
package com.taldedex.mobile.yjdh.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 登录与状态查询的结果条目。
 */
@XStreamAlias("userstatus")
public class UserStatus {
	public int status;
	public int userType;
	public int offWeekend;
	public int periodFlag;
	public String virtualPhone;
}
