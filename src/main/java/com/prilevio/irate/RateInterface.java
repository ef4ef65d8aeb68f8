package com.prilevio.irate;

public class RateInterface {

	/**
	 * Implemented in native code.
	 */
	public static native void getRateGift();

}
