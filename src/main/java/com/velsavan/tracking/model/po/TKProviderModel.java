/*
 * Mutable config entry for one provider; eventRecorders starts as an empty list, so code iterating
 * it needs no null check unless it is overwritten with null.
 */
package com.velsavan.tracking.model.po;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of "providers" in the tracking config. An auto-recording provider gets every event;
 * the others only the events their recorders name.
 */
public class TKProviderModel {
    public String provider;
    public String appToken;
    public boolean isAutoRecord;
    public String deeplinkScheme;
    public List<TKEventRecorderModel> eventRecorders = new ArrayList<>();

    public TKProviderModel() {
    }

    /**
     * A bare model naming only the provider: no token, no auto-record and no recorders.
     */
    public TKProviderModel(String provider) {
        this.provider = provider;
    }
}
