package com.prilevio.irate;

public class RateInterface {

	/**
	 * Implemented in native code; there is no Java body to change here.
	 */
	public static native void getRateGift();

}
