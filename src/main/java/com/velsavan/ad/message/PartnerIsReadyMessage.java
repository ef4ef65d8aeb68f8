/*
 * Wraps the partner instance that finished initializing for EventBus delivery; subscribers read it
 * through getPartner.
 */
package com.velsavan.ad.message;

import com.velsavan.ad.partner.PartnerInstance;

/** Posted on EventBus when a partner has initialized and can load ads. */
public class PartnerIsReadyMessage {
    private final PartnerInstance partner;

    public PartnerIsReadyMessage(PartnerInstance partner) {
        this.partner = partner;
    }

    public PartnerInstance getPartner() {
        return partner;
    }
}
