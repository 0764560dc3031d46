/*
 * Root object XStream maps a response element onto, holding the result and, for queries, the data;
 * data has only a getter.
 */
package com.taldedex.mobile.yjdh.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 服务应答: 结果码与描述, 以及查询类操作的数据列表。
 */
@XStreamAlias("response")
public class Response {
	private ResponseResult result;
	private ResponseData data;

	public ResponseResult getResult() {
		return result;
	}

	public void setResult(ResponseResult result) {
		this.result = result;
	}

	public ResponseData getData() {
		return data;
	}
}
