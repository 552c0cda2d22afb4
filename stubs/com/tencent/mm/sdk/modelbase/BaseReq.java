// Stand-in for the WeChat SDK's request (see WXAPIFactory): it travels to WeChat in a Bundle.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public abstract void toBundle(Bundle bundle);
}
