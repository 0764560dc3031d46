/*
 * XStream maps a status element onto the single status value.
 */
package com.taldedex.mobile.yjdh.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 呼入限制与周末开关的查询结果条目。
 */
@XStreamAlias("status")
public class Status {
	public int status;
}
