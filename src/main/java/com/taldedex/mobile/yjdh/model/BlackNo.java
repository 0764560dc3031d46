/*
 * XStream maps a black element onto this single number field.
 */
package com.taldedex.mobile.yjdh.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 黑名单号码。
 */
@XStreamAlias("black")
public class BlackNo {
	public String blackNo;
}
