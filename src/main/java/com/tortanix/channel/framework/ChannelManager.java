/*
 * Process-wide singleton that forwards calls to one ChannelProtocol subclass and returns its
 * results to an IChannelListener. The protocol class is named in ChannelInfo and created by
 * reflection on the first loadProtocolsApplication or init call. If creation fails, the forwarding
 * methods do nothing or return fixed defaults, and pay reports PAY_FAIL. Protocols report results
 * through the on... methods, and each starts a new thread to call the listener. setChannelListener
 * must run before results arrive, or those results are dropped.
 */
package com.tortanix.channel.framework;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.util.Log;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class ChannelManager {
    /**
     * Created lazily by getInstance and kept in a static field afterwards.
     */
    private static ChannelManager m_Instance = null;

    private ChannelProtocol m_Protocol = null;
    private IChannelListener m_ChannelListener = null;

    public static ChannelManager getInstance() {
        if (m_Instance == null) {
            m_Instance = new ChannelManager();
        }

        return m_Instance;
    }

    /**
     * Both this and init create the protocol on first use, so either may run first. Later calls
     * reuse the same instance. With no protocol created, both do nothing further.
     */
    public void loadProtocolsApplication(Application application) {
        if (m_Protocol == null) {
            m_Protocol = createProtocol();
        }
        if (m_Protocol != null) {
            m_Protocol.initApplication(application);
        }
    }

    public void init(Activity activity) {
        if (m_Protocol == null) {
            m_Protocol = createProtocol();
        }

        if (m_Protocol != null) {
            m_Protocol.init(activity);
        }
    }

    /**
     * Converts the params JSON to a map before handing it on. With no protocol, the listener
     * receives PAY_FAIL with msg "unknown store".
     */
    public void pay(PayType payType, String params) {
        if (m_Protocol != null) {
            m_Protocol.pay(payType, Utils.jsonStrToMap(params));
        } else {
            onPayFinish(payType, ChannelResult.PAY_FAIL, new BuilderData().setMsg("unknown store"));
        }
    }

    public void consume(final String purchaseId) {
        if (m_Protocol != null) {
            m_Protocol.consume(purchaseId);
        }
    }

    public void getUnverifiedReceiptList() {
        if (m_Protocol != null) {
            m_Protocol.getUnverifiedReceiptList();
        }
    }


    public void requestProducts(String[] mSkuArray) {
        if (m_Protocol != null) {
            m_Protocol.requestProducts(mSkuArray);
        }
    }

    /**
     * Every on... callback runs on its own new thread, so two results sent back to back may reach
     * the listener in either order.
     */
    public void onConsume(final ChannelResult result, final String errorMsg) {
        if (m_ChannelListener != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    m_ChannelListener.onConsume(result.getValue(), errorMsg);
                }
            }).start();
        }
    }

    public void onReceiveProducts(final ChannelResult result, final String data, final String errorMsg) {
        if (m_ChannelListener != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    m_ChannelListener.onReceiveProducts(result.getValue(), data, errorMsg);
                }
            }).start();
        }
    }

    /**
     * The store name and builderData.toString() are read on the new thread, so changing
     * builderData after this call can change what the listener receives.
     */
    public void onPayFinish(final PayType storeName, final ChannelResult result, final BuilderData builderData) {
        if (m_ChannelListener != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    m_ChannelListener.onPayFinished(storeName.getName(), result.getValue(), builderData.toString());
                }
            }).start();
        }
    }

    public void onInitFinish(final ChannelResult result, final BuilderData builderData) {
        if (m_ChannelListener != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    m_ChannelListener.onInitFinished(result.getValue(), builderData.toString());
                }
            }).start();
        }
    }

    public void onLoginFinished(final ChannelResult result, final BuilderData builderData) {
        if (m_ChannelListener != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    m_ChannelListener.onLoginFinished(result.getValue(), builderData.toString());
                }
            }).start();
        }
    }

    public void onGameServiceCallBack(final ChannelResult result, final String msg) {
        if (m_ChannelListener != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    m_ChannelListener.onGameServiceCallBack(result.getValue(), msg);
                }
            }).start();
        }
    }

    public void onUnverifiedReceiptProducts(final PayType payType, final ChannelResult result, final String unconsumedJsonStr) {
        if (m_ChannelListener != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    m_ChannelListener.onUnverifiedReceiptProducts(payType.getName(), result.getValue(), unconsumedJsonStr);
                }
            }).start();
        }
    }


    /**
     * Loads the class named by the protocol key and calls its no-arg constructor, which must be
     * accessible. A class that does not extend ChannelProtocol, and every caught reflection error,
     * ends at the log line below and returns null.
     */
    private ChannelProtocol createProtocol() {
        Object obj = null;
        try {
            obj = Class.forName(ChannelWrapper.getChannelInfo().getProtocolName()).getDeclaredConstructor().newInstance();
            // 检查obj是否是前者的子类或者本身
            if (obj instanceof ChannelProtocol) {
                // 将obj强转后返回
                return (ChannelProtocol) obj;
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Log.e("ChannelManager", "createProtocol failed, no ChannelProtocol from " + ChannelWrapper.getChannelInfo().getProtocolName());
        return null;
    }

    /**
     * Maps a store name to a PayType through PayType.forName, then follows the same path as the
     * typed overload.
     */
    public void pay(String storeName, String params) {
        pay(PayType.forName(storeName), params);
    }

    public boolean isSupportFunction(String functionName) {
        if (m_Protocol != null) {
            return m_Protocol.isSupportFunction(functionName);
        }

        return false;
    }

    public void callFunction(String functionName) {
        if (m_Protocol != null) {
            m_Protocol.callFunction(functionName);
        }
    }

    /**
     * The cast unboxes the result, so a null result throws NullPointerException and a non-Boolean
     * result throws ClassCastException. The same applies to the int variant below.
     */
    public boolean callFunctionReturnBoolean(String functionName) {
        if (m_Protocol != null) {
            return (boolean) m_Protocol.callFunctionReturn(functionName);
        }

        return false;
    }

    public String callFunctionReturnString(String functionName) {
        if (m_Protocol != null) {
            return (String) m_Protocol.callFunctionReturn(functionName);
        }

        return "";
    }

    /**
     * -1 signals that no protocol exists, so callers cannot tell it apart from a real -1 result.
     */
    public int callFunctionReturnInt(String functionName) {
        if (m_Protocol != null) {
            return (int) m_Protocol.callFunctionReturn(functionName);
        }

        return -1;
    }

    public void callFunctionMap(String functionName, String params) {
        if (m_Protocol != null) {
            m_Protocol.callFunctionMap(functionName, params);
        }
    }

    public void checkInit() {
        if (m_Protocol != null) {
            m_Protocol.checkInit();
        }
    }

    public void enterMain() {
        if (m_Protocol != null) {
            m_Protocol.enterMain();
        }
    }

    /**
     * Reads the package name of the running app, not the packageId from ChannelInfo.
     */
    public String getPackageId() {
        return ChannelWrapper.getContext().getPackageName();
    }

    /**
     * Chooses package codes by environment. With env Beta, betaPackageCodes "b1" and packageCodes
     * "p", it returns "b1". With env Alpha and no alphaPackageCodes, it returns "p". If
     * packageCodes is empty, that empty value is returned even when alpha or beta codes exist.
     */
    public String getPackageCodes() {
        String cp = null;
        String alphaCP = ChannelWrapper.getChannelInfo().getParam("alphaPackageCodes");
        String betaCP = ChannelWrapper.getChannelInfo().getParam("betaPackageCodes");
        String channelCP = ChannelWrapper.getChannelInfo().getPackageCodes();
        if (!TextUtils.isEmpty(channelCP)) {
            if (ChannelWrapper.getEnvType() == EnvType.Alpha && !TextUtils.isEmpty(alphaCP)){
                cp = alphaCP;
            } else if (ChannelWrapper.getEnvType() == EnvType.Beta & !TextUtils.isEmpty(betaCP)){
                cp = betaCP;
            } else {
                cp = channelCP;
            }
        } else {
            cp = channelCP;
        }
        return cp;
    }

    public String ChannelName() {
        if (m_Protocol != null) {
            return m_Protocol.getChannelName();
        }
        return "";
    }

    /**
     * Serializes the merged param map that ChannelInfo.parseData built, including any alpha, beta
     * and sub-channel entries.
     */
    public String getChannelParams() {
        Map<String, String> params = ChannelWrapper.getChannelInfo().getParams();
        if (params != null) {
            return Utils.mapToJsonStr(params);
        }

        return "";
    }

    public ChannelProtocol getProtocol() {
        return m_Protocol;
    }

    public void setChannelListener(IChannelListener listener) {
        m_ChannelListener = listener;
    }

    /**
     * Runs the update on a new thread with its own Looper, so protocol code there can create
     * Handlers. Looper.loop blocks, and the thread stays alive until that looper is quit.
     */
    public void tryUpdate(final String gameIGCPath) {
        if (m_Protocol != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    m_Protocol.tryUpdate(gameIGCPath);
                    Looper.loop();
                }
            }).start();
        }
    }
}
