package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * Stand-in for Tencent's X5 WebView: the plug-in only builds one and loads a URL, which the
 * platform WebView it extends does.
 */
public class WebView extends android.webkit.WebView {

	public WebView(Context context) {
		super(context);
	}
}
