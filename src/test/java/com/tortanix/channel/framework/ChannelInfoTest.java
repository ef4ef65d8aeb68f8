/*
 * Feeds ChannelInfo.parseData JSON strings and checks the merged result. Top-level keys come
 * first, then params, then the sub-channel's params, and a later layer overrides an earlier one
 * for the same key. A required field that is absent raises JSONException, while the fields read
 * before it stay stored.
 */
package com.tortanix.channel.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.junit.Test;

/** The rules channel.json is read by: which value wins, and what a missing field does. */
public class ChannelInfoTest {

    @Test
    public void paramsOverrideAlphaKeysAndSubChannelOverridesBoth() throws JSONException {
        ChannelInfo info = new ChannelInfo();
        // alphaPackageId is set at top level (a1) and in params (a2), wxAppId in params (w1) and
        // in the sub-channel's params (w2), and betaPackageId only at top level, so each layer's
        // win shows.
        info.parseData("{\"channelName\":\"hykb\",\"protocol\":\"p\",\"packageCodes\":5,\"packageId\":\"id\","
                + "\"alphaPackageId\":\"a1\",\"betaPackageId\":\"b1\","
                + "\"params\":{\"alphaPackageId\":\"a2\",\"wxAppId\":\"w1\"},"
                + "\"subChannelInfo\":{\"name\":\"sub\",\"params\":{\"wxAppId\":\"w2\"}}}");

        // A numeric packageCodes comes back as the string "5".
        assertEquals("5", info.getPackageCodes());
        assertEquals("a2", info.getParam("alphaPackageId"));
        assertEquals("b1", info.getParam("betaPackageId"));
        assertEquals("w2", info.getParam("wxAppId"));
        assertEquals("sub", info.getSubChannelName());
        // A key set at no level gives null rather than an exception.
        assertNull(info.getParam("isAd"));
    }

    @Test
    public void aMissingRequiredFieldThrowsAndKeepsWhatWasRead() {
        ChannelInfo info = new ChannelInfo();
        try {
            // packageId is left out, while channelName and packageCodes come before it and are
            // expected to survive the failure.
            info.parseData("{\"channelName\":\"hykb\",\"protocol\":\"p\",\"packageCodes\":\"c\",\"params\":{}}");
            fail("packageId is required");
        } catch (JSONException expected) {
            assertEquals("hykb", info.getChannelName());
            assertEquals("c", info.getPackageCodes());
            assertNull(info.getPackageId());
        }
    }
}
