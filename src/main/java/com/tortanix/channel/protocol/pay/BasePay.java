/*
 * Base class for payment handlers: keeps the activity subclasses use, then the protocol calls init
 * once and pay for each request.
 */
package com.tortanix.channel.protocol.pay;

import android.app.Activity;

import com.tortanix.channel.framework.PayType;

import java.util.Map;

public abstract class BasePay {
    protected Activity m_Activity;

    protected BasePay(Activity activity) {
        this.m_Activity = activity;
    }

    public abstract boolean init();

    public abstract PayType getPayType();

    public abstract void pay(Map<String, String> payData);



}
