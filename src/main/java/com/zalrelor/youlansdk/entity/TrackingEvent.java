/*
 * Holds one tracking checkpoint from a creative: its event code and the URLs for that point.
 */
package com.zalrelor.youlansdk.entity;

import java.util.List;

import com.zalrelor.youlansdk.utils.json.JsonField;

public class TrackingEvent {
	/**
	 * et：监测点
	 */
	@JsonField(name = "et")
	public int eventType;
	/**
	 * tku：到达本监测点的追踪地址
	 */
	@JsonField(name = "tku")
	public List<String> trackingUrls;
}
