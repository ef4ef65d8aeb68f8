/*
 * Collects result fields for a channel callback and serializes them to a JSON string. Each setter
 * stores one value and returns this, so calls chain, e.g. new BuilderData().setMsg("init fail").
 * toString writes all twelve fields under the CONST_ keys through Utils.mapToJsonStr.
 * ChannelManager and ChannelProtocol build one per listener callback.
 */
package com.tortanix.channel.framework;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class BuilderData
{
	/**
	 * These strings are the JSON keys in toString's output. The user id and user name keys are
	 * "channelUserId" and "channelUserName", not the setter names.
	 */
	public static final String CONST_TRANSACTION_ID="transactionId";
	public static final String CONST_ORDER_ID="orderId";
	public static final String CONST_ERROR_CODE="errorCode";
	public static final String CONST_MSG="msg";
	public static final String CONST_PRICE_NUM="priceNum";
	public static final String CONST_PRODUCT_ID="productId";
	public static final String CONST_LOGIN_TOKEN="loginToken";
	public static final String CONST_USER_ID ="channelUserId";
	public static final String CONST_USER_NAME ="channelUserName";
	public static final String CONST_PLAYER_ISADULT="playerIsAdult";
	public static final String CONST_RECEIPT="receipt";
	public static final String CONST_PURCHASE_TOKEN="purchaseToken";

	/**
	 * Every field starts as an empty string, so a field that is never set is written as "".
	 */
	private String m_TransactionId="";
	private String m_OrderId="";
	private String m_ErrorCode="";
	private String m_Msg="";
	private String m_PriceNum="";
	private String m_ProductId="";
	private String m_LoginToken="";
	private String m_UserId="";
	private String m_PlayerIsAdult="";
	private String m_UserName="";
	private String m_Receipt = "";
	private String m_PurchaseToken = "";

	public BuilderData setTransactionId(String val) {
		m_TransactionId = val;
		return this;
	}
	
	public BuilderData setOrderId(String val) {
		m_OrderId = val;
		return this;
	}
	
	public BuilderData setMsg(String val) {
		m_Msg = val;
		return this;
	}
	
	public BuilderData setErrorCode(String val) {
		m_ErrorCode = val;
		return this;
	}

	public BuilderData setPriceNum(String val) {
		m_PriceNum = val;
		return this;
	}

	public BuilderData setProductId(String val) {
		m_ProductId = val;
		return this;
	}
	
	public BuilderData setLoginToken(String val) {
		m_LoginToken = val;
		return this;
	}

	public BuilderData setChannelUserId(String val) {
		m_UserId = val;
		return this;
	}

	public BuilderData setUserName(String val){
		m_UserName = val;
		return this;
	}
	public BuilderData setReceipt(String val){
		m_Receipt = val;
		return this;
	}
	public BuilderData setPurchaseToken(String val){
		m_PurchaseToken = val;
		return this;
	}
	
	public BuilderData setPlayerIsAdult(String val){
		m_PlayerIsAdult = val;
		return this;
	}

	@Override
	public String toString() {
		// All twelve keys are always written. setMsg("init fail") alone yields msg "init fail" and
		// eleven keys holding "". A HashMap keeps no fixed key order.
		Map<String,String> params = new HashMap<String, String>();
		params.put(CONST_TRANSACTION_ID, getParam(m_TransactionId));
		params.put(CONST_ORDER_ID, getParam(m_OrderId));
		params.put(CONST_MSG, getParam(m_Msg));
		params.put(CONST_ERROR_CODE, getParam(m_ErrorCode));
		params.put(CONST_PRICE_NUM, getParam(m_PriceNum));
		params.put(CONST_PRODUCT_ID, getParam(m_ProductId));
		params.put(CONST_LOGIN_TOKEN, getParam(m_LoginToken));
		params.put(CONST_USER_ID, getParam(m_UserId));
		params.put(CONST_USER_NAME, getParam(m_UserName));
		params.put(CONST_RECEIPT, getParam(m_Receipt));
		params.put(CONST_PURCHASE_TOKEN, getParam(m_PurchaseToken));
		params.put(CONST_PLAYER_ISADULT, getParam(m_PlayerIsAdult));
		return Utils.mapToJsonStr(params);
	}

	/**
	 * TextUtils.isEmpty is true for null and for length 0, so a setter given null still serializes
	 * as "" and no key holds a null value.
	 */
	private String getParam(String val){
		return TextUtils.isEmpty(val)?"":val;
	}
}
