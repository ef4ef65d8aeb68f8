/*
 * Lists the deployment environments and resolves one from its lowercase name string.
 */
package com.tortanix.channel.framework;

import android.text.TextUtils;

public enum EnvType {
	Alpha("alpha"),
	Beta("beta"),
	Production("production"),;

	private String m_name;

	private EnvType(String name) {
		m_name = name;
	}

	/**
	 * Exact, case-sensitive match, so "Beta" or null returns null.
	 */
	public static EnvType forName(String name) {
		for (EnvType type : EnvType.values()) {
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
