package com.taldedex.mobile.yjdh;

import java.util.regex.Pattern;

/**
 * Patterns starting with ^ match only at the start. PREFIXED_NUMBER_PATTERN takes one or more
 * leading 118333 groups, then at least five digits.
 */
public final class PhonePatterns {

	/**
	 * 检测号码前缀
	 */
	public static final Pattern PHONE_PREFIX_PATTERN = Pattern
			.compile("^(\\+86|17951|17911)");

	/**
	 * 检查手机号码
	 */
	public static final Pattern MOBILE_NUMBER_PATTERN = Pattern
			.compile("^(133\\d{8}|153\\d{8}|189\\d{8}|180\\d{8}|181\\d{8})$");

	/**
	 * 检测带118333前缀的号码
	 */
	public static final Pattern PREFIXED_NUMBER_PATTERN = Pattern
			.compile("^(118333)+(\\d{5,})");

	/**
	 * 天翼服务包
	 */
	public static final Pattern TIANYI_PATTERN = Pattern
			.compile(".*天翼.*一机多号.*");
	
	/**
	 * 天翼服务包
	 */
	public static final Pattern CUSTOM_PLAN_PATTERN = Pattern
			.compile(".*即将定制.*天翼.*四川C网一机多号.*9.8元.*");
}
