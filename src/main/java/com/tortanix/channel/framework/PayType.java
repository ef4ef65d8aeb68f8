/*
 * Names each payment provider with the string used to look it up.
 */
package com.tortanix.channel.framework;

import android.text.TextUtils;

public enum PayType {
	NONE("none"), 
	HuaWei("Huawei"), 
	WeiXin("Weixin"),
	AliPay("Alipay"), 
	Oppo("Oppo"), 
	Vivo("Vivo"), 
	XiaoMi("Xiaomi"), 
	HMS("HMS");

	private String m_name;

	private PayType(String name) {
		m_name = name;
	}

	/**
	 * Case-sensitive match against the names above, so "huawei" yields null rather than HuaWei;
	 * NONE is returned only for "none".
	 */
	public static PayType forName(String name) {
		for (PayType type : PayType.values()) {
			if (TextUtils.equals(type.m_name, name)) {
				return type;
			}
		}

		return null;
	}

	public String getName() {
		return m_name;
	}
}
