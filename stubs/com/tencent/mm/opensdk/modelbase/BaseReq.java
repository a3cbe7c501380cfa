package com.tencent.mm.opensdk.modelbase;

/** Stand-in for WeChat opensdk's request base class (a request sent to WeChat). */
public abstract class BaseReq {
}
