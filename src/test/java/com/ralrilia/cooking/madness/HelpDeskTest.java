package com.ralrilia.cooking.madness;

import static org.junit.Assert.assertEquals;

import net.aihelp.init.AIHelpSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Help desk: Main's AIHelpSupport.init reaches the help-desk stand-in with Main's values. */
@RunWith(RobolectricTestRunner.class)
public class HelpDeskTest {

    @After
    public void stopBackend() {
        LaunchedGame.stop();
    }

    @Test
    public void mainInitializesTheHelpDesk() throws Exception {
        LaunchedGame.launch(null);
        assertEquals("YOUR_AIHELP_APP_KEY", AIHelpSupport.getAppKey());
        assertEquals("helpdesk.example", AIHelpSupport.getDomain());
        assertEquals("YOUR_AIHELP_APP_ID", AIHelpSupport.getAppId());
        assertEquals("zh-CN", AIHelpSupport.getLanguage());
    }
}
