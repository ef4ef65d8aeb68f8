/*
 * Mutable holder filled before payment setup. Channel entries are appended in call order, and the
 * manager reads them in that order.
 */
package com.brilano.paymentsmall;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** What TortaNix.AddPaymentChannelsFromConfig hands to ZenPaymentChannelManager. */
public class ZenPaymentChannelManagerConfig {
    public boolean enable;
    public Context context;
    /**
     * Package-private, so only this package reads it. Duplicate entries are kept and each is
     * built.
     */
    final List<ZenPaymentChannelConfig> channelConfigs = new ArrayList<>();

    public void AddChannelConfig(ZenPaymentChannelConfig channelConfig) {
        channelConfigs.add(channelConfig);
    }
}
