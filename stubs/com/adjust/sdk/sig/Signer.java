// Stand-in for Adjust's signature library (com.adjust.signature:adjust-android-signature, native
// code that cannot run here). Adjust 5 will not start without this class (it creates it by name and
// calls onResume and sign by reflection); this one signs nothing, so requests go out unsigned.
package com.adjust.sdk.sig;

import android.content.Context;

import java.util.Map;

public class Signer {
    public void onResume() {
    }

    public void sign(Context context, Map<String, String> parameters, Map<String, String> extraParameters, Map<String, String> output) {
    }
}
