/*
 * XStream maps each soft element onto these five public string fields.
 */
package com.taldedex.mobile.yjdh.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 推荐软件: 名称, 下载地址, 图标地址, 简介与详情页地址。
 */
@XStreamAlias("soft")
public class RecommendSoft {
	public String softName;
	public String softUrl;
	public String softImg;
	public String abstractInfo;
	public String abstractUrl;
}
