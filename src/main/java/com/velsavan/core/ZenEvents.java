/*
 * Event classes shared by all modules; each is a plain immutable carrier posted on EventBus, with
 * consentedType fixed when it is built.
 */
package com.velsavan.core;

/** EventBus events the core defines for every module. */
public class ZenEvents {

    /** Posted when the user accepts consent; consentedType names what was consented to. */
    public static class UserConsentAccepted {
        public final String consentedType;

        public UserConsentAccepted(String consentedType) {
            this.consentedType = consentedType;
        }
    }
}
