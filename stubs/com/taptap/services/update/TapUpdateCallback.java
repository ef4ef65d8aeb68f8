// Stand-in for the TapTap update SDK's TapUpdateCallback.
package com.taptap.services.update;

public interface TapUpdateCallback {
    void onCancel();
}
