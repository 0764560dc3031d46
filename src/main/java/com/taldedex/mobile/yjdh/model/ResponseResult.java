/*
 * Holder for a response's code, description and virtualno, each readable through a getter; only
 * code and description have setters.
 */
package com.taldedex.mobile.yjdh.model;

/**
 * 应答结果: 0 为成功, 其它为失败, 此时 resultDesc 说明原因。申请副号时带回 virtualno。
 */
public class ResponseResult {
	private int resultCode;
	private String resultDesc;
	private String virtualno;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}

	public String getVirtualno() {
		return virtualno;
	}
}
