package com.ralrilia.cooking.madness.wxapi;

import com.tortanix.channel.protocol.pay.extra.WXPayBaseEntryActivity;

/** WeChat delivers pay results to <package>.wxapi.WXPayEntryActivity. */
public class WXPayEntryActivity extends WXPayBaseEntryActivity {
}
