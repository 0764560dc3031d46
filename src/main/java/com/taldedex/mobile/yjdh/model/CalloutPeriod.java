/*
 * XStream maps a period element; startTime and endTime follow the format chosen by type.
 */
package com.taldedex.mobile.yjdh.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 呼入限制时段: type 0 按日期(yyyyMMdd), 1 按时间(kkmm)。
 */
@XStreamAlias("period")
public class CalloutPeriod {
	public String periodId;
	public int type;
	public String startTime;
	public String endTime;
}
