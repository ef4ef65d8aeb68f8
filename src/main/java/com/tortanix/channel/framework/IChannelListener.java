/*
 * Callback contract through which channel operations report outcomes, each passing an integer
 * result code with a message or data string.
 */
package com.tortanix.channel.framework;

public interface IChannelListener {
	void onInitFinished(int resultCode, String resultMsg);
	void onLoginFinished(int resultCode, String resultMsg);

	void onPayFinished(String storeName, int resultCode, String resultMsg);
	/**
	 * Here the message comes last, after the JSON SKU id list.
	 */
	void onReceiveProducts(int resultCode, final String jsonSkuIdList, final String resultMsg);
	void onConsume(int resultCode, final String orderIdList);

	void onUnverifiedReceiptProducts(String storeName, int resultCode, final String resultMsg);
	void onGameServiceCallBack(int resultCode,String data);
}
