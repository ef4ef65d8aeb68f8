package com.ralrilia.cooking.madness;

import com.tortanix.channel.protocol.pay.extra.AppRegister;

/**
 * WxSDK接口注册
 */
public class MainWxRegister extends AppRegister {
}
