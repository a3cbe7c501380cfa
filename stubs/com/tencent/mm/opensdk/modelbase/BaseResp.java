package com.tencent.mm.opensdk.modelbase;

/** Stand-in for WeChat opensdk's response base class: errCode 0 done, -2 cancelled by the user. */
public class BaseResp {
	public int errCode;
	public String errStr;
}
