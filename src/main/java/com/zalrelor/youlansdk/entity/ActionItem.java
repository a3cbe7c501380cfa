/*
 * Holds one click action from a creative's JSON "action" list, carrying its target URL.
 */
package com.zalrelor.youlansdk.entity;

import com.zalrelor.youlansdk.utils.json.JsonField;

public class ActionItem {
	/**
	 * eu：点击跳转地址
	 */
	@JsonField(name = "eu")
	public String url;
}
