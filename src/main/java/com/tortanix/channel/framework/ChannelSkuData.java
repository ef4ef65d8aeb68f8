/*
 * Holds one purchasable product's id, title, price, introductory price and description as plain
 * strings, set through the constructor and never changed here. toString renders them as a
 * key-value map and returns whatever Utils.mapToJsonStr makes of it.
 */
package com.tortanix.channel.framework;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ChannelSkuData {
    protected String  m_price;
    protected String m_product_id;
    protected String m_description;
    protected String m_title;
    protected String m_introductoryPrice;

    /**
     * These are the keys toString writes under. The description goes under "priceNum" and the
     * introductory price under "errorCode", so a reader of the output must use these keys, not the
     * field names.
     */
    public final static String CONST_PRODUCT_ID = "product_id";
    public final static String CONST_PRICE = "price";
    public final static String CONST_DESCRIPTION = "priceNum";
    public final static String CONST_TITLE = "title";
    public final static String CONST_INTRODUCTORY_PRICE = "errorCode";

    public ChannelSkuData(String productId, String title, String price, String introductoryPrice, String description){
        this.m_price = price;
        this.m_product_id = productId;
        this.m_description = description;
        this.m_title = title;
        this.m_introductoryPrice = introductoryPrice;
    }

    public ChannelSkuData() {

    }

    public String getProductId(){
        return m_product_id;
    }
    public String getPrice(){
        return m_price;
    }
    public String getIntroductoryPrice(){
        return m_introductoryPrice;
    }

    public String getTitle(){
        return m_title;
    }

    public String getDescription(){
        return m_description;
    }



    @Override
    public String toString () {
        // Each field passes through getParam first, so a null or empty field appears as an empty
        // string and all five keys are always present.
        Map<String, String> params = new HashMap<>();
        params.put(CONST_PRODUCT_ID, getParam(m_product_id));
        params.put(CONST_TITLE, getParam(m_title));
        params.put(CONST_PRICE, getParam(m_price));
        params.put(CONST_INTRODUCTORY_PRICE, getParam(m_introductoryPrice));
        params.put(CONST_DESCRIPTION, getParam(m_description));
        return Utils.mapToJsonStr(params);
    }

    private String getParam(String param) {
        return TextUtils.isEmpty(param) ? "" : param;
    }
}
