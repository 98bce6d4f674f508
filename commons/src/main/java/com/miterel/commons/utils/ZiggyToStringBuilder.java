package com.miterel.commons.utils;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * The product's toString style: short class name, fields in brackets.
 */
public class ZiggyToStringBuilder extends ToStringBuilder {

	public ZiggyToStringBuilder(Object object) {
		super(object, ToStringStyle.SHORT_PREFIX_STYLE);
	}

	public static String reflectionToString(Object object) {
		return ToStringBuilder.reflectionToString(object, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
