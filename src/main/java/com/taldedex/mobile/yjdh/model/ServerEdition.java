/*
 * Serializable holder with no fields; the fixed serialVersionUID keeps stored copies readable.
 */
package com.taldedex.mobile.yjdh.model;

import java.io.Serializable;

/**
 * 服务端版本信息, 保存在偏好设置中。
 */
public class ServerEdition implements Serializable {
	private static final long serialVersionUID = 1L;
}
