/*
 * One partner's config entry. create fills in only the name, so banned and useAsMediationProvider
 * start false and appId null; toString leaves appId out.
 */
package com.velsavan.ad.model.po;

/** One entry of the config's "partners" list. */
public class AdPartner {
    public String name;
    public boolean banned;
    public boolean useAsMediationProvider;
    /** The partner SDK's app id, for partners that need one to start. */
    public String appId;

    public static AdPartner create(String name) {
        AdPartner partner = new AdPartner();
        partner.name = name;
        return partner;
    }

    @Override
    public String toString() {
        return "AdPartner{name=" + name + ", banned=" + banned + ", useAsMediationProvider=" + useAsMediationProvider + "}";
    }
}
