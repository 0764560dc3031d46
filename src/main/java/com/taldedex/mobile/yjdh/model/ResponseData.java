package com.taldedex.mobile.yjdh.model;

import java.util.ArrayList;

/**
 * 应答数据: 查询结果条目, 类型由调用方传给 XmlUtils 的条目类决定。
 */
public class ResponseData {
	private ArrayList resultXml;

	public ArrayList getResultXml() {
		return resultXml;
	}
}
