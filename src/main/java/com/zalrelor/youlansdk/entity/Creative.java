/*
 * Describes one ad creative parsed from JSON. It holds its type, size, URL, a rewarded event code,
 * and lists of click actions and tracking events.
 */
package com.zalrelor.youlansdk.entity;

import java.util.List;

import com.zalrelor.youlansdk.utils.json.JsonField;

public class Creative {
	/**
	 * type: 素材类型
	 */
	@JsonField(name = "type")
	public String type;
	/**
	 * w: 宽
	 */
	@JsonField(name = "w")
	public int width;
	/**
	 * h: 高
	 */
	@JsonField(name = "h")
	public int height;
	/**
	 * url: 素材url
	 */
	@JsonField(name = "url")
	public String url;
	/**
	 * 完播事件
	 */
	@JsonField(name = "rewardedevent")
	public int rewardedEvent = 23;
	
	/**
	 * AdResponse reads only the first entry of this list.
	 */
	@JsonField(name = "action")
	public List<ActionItem> actions;
	
	@JsonField(name = "tracking")
	public List<TrackingEvent> trackings;
}
