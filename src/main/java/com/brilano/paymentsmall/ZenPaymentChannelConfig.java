/*
 * Plain settings record, filled field by field. When several entries are selected, the manager
 * keeps the last one in list order.
 */
package com.brilano.paymentsmall;

/** One payment channel of a ZenPaymentChannelManagerConfig. */
public class ZenPaymentChannelConfig {
    /** A ZenPaymentChannel class with a no-argument constructor. */
    public String channel_class_name;
    /** The channel that takes the game's payment requests. */
    public boolean selected;
    public String device_id;
}
