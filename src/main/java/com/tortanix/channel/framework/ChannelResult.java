/*
 * Maps each channel outcome (payment, product lookup, consumption, init, login and game events) to
 * a fixed int code, and turns a code back into its constant.
 */
package com.tortanix.channel.framework;

public enum ChannelResult {
	PAY_VERIFY(0),
	PAY_FAIL(1),
	PAY_CANCEL(2),
	PAY_INIT_FAIL(1003),
	PAY_WX_NOT_INSTALLED(1004),
	PAY_WX_NOT_SUPPORT_PAY(1005),
	
	PAY_GET_PRODUCTS_SUCCESS(6),
	PAY_GET_PRODUCTS_FAIL(7),
	PAY_CONSUME_SUCCESS(8),
	PAY_CONSUME_FAIL(9),

	PAY_UNVERIFIED_RECEIPT_LIST(10),
	PAY_PENDING_QUERY(1007),
	PAY_PENDING_VERIFY(1008),
	PAY_UNKNOWN(1009),

	INIT_SUCCESS(2000),
	INIT_FAIL(2001),
	LOGIN_SUCCESS(3000),
	LOGIN_FAIL(3001),

	GAME_EXIT(5000),
	GET_USER_INFO(5001),
	GAME_EXIT_CANCEL(5002),
	GAME_PLAYER_ISADULT(5003),			//成人回调;
	;
	
	public int getValue() {
		return m_value;
	}
	
	/**
	 * Scans values() in declaration order and returns the constant whose code equals val, or null
	 * when none does; for example 1004 gives PAY_WX_NOT_INSTALLED, while 1006, which no constant
	 * uses, gives null.
	 */
	public static ChannelResult forValue(int val) {
		ChannelResult result = null;
		for(ChannelResult _value : ChannelResult.values()) {
			if(_value.getValue() == val) {
				result = _value;
				break;
			}
		}
		
		return result;
	}

	private int m_value;
	
	private ChannelResult(int value) {
		m_value = value;
	}
}
