/*
 * Plain mutable fields filled from the config; no field is checked here, and a level that is not
 * set stays 0.
 */
package com.velsavan.tracking.model.po;

/**
 * One entry of a provider's "eventRecorders" in the tracking config: the provider records the
 * event of that name, with its own token (and, for level_achieved, only at that level).
 */
public class TKEventRecorderModel {
    public String eventName;
    public String eventToken;
    public int level;
}
