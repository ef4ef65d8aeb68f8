// Stand-in for the AIHelp help-desk SDK's AIHelpSupport: only init, the one member the code calls.
// There is no help desk here, so it takes the settings and does nothing with them.
package net.aihelp.init;

import android.content.Context;

public class AIHelpSupport {

    public static void init(Context context, String appKey, String domain, String appId, String language) {
    }
}
