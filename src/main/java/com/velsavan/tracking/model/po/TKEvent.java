/*
 * Pairs an event name with its parameters; the JsonObject is kept by reference, so later changes
 * by its owner show in the event.
 */
package com.velsavan.tracking.model.po;

import com.google.gson.JsonObject;

/** A named event with its parameters, as the providers receive it. */
public class TKEvent {
    public final String name;
    public final JsonObject parameters;

    public TKEvent(String name, JsonObject parameters) {
        this.name = name;
        this.parameters = parameters;
    }

    @Override
    public String toString() {
        return name + " " + parameters;
    }
}
