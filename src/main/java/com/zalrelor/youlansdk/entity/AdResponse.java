/*
 * Models a parsed ad reply: a status, an error code and a list of creatives. Its helpers read only
 * the first creative and, within it, the first action, returning null when any link in that chain
 * is missing.
 */
package com.zalrelor.youlansdk.entity;

import java.util.ArrayList;
import java.util.List;

import com.zalrelor.youlansdk.utils.json.JsonField;

public class AdResponse {
	/**
	 * status: 状态码
	 */
	@JsonField(name = "status")
	public String status;
	/**
	 * errcode: 错误号
	 */
	@JsonField(name = "errcode")
	public String errorCode;
	@JsonField(name = "creative")
	public List<Creative> creatives;
	
	/**
	 * Returns null for a null or empty list, so callers need only one null check.
	 */
	public Creative firstCreative(){
		if(creatives == null || creatives.size() == 0)
			return null;
		
		return creatives.get(0);
	}
	/**
	 * Gives an empty list only when there is no creative; otherwise it returns the creative's own
	 * list, which may itself be null.
	 */
	public List<TrackingEvent> trackings(){
		Creative creative = firstCreative();
		if(creative == null)
			return new ArrayList<TrackingEvent>(){};
		return creative.trackings;
	}
	/**
	 * Returns null if there is no creative or its action list is null or empty.
	 */
	public ActionItem firstAction(){
		Creative creative = firstCreative();
		if(creative == null || creative.actions == null || creative.actions.size() == 0)
			return null;
		return creative.actions.get(0);
	}
	/**
	 * Returns null when there is no first action, so callers can test the URL alone.
	 */
	public String actionUrl(){
		ActionItem item = firstAction();
		if(item == null)
			return null;
		return item.url;
	}
}
