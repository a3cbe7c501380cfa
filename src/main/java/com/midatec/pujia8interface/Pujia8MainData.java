/*
 * Holds the game's ad key, block ids, recommend page, package name and pay app ids as public
 * mutable strings behind one static instance. Readers such as WXPayEntryActivity fetch
 * Pujia8MainData.data at the moment of use, so replacing it affects only later reads.
 */
package com.midatec.pujia8interface;

/**
 * The game's settings, read by MainActivity and the pay channels. The game may replace
 * {@link #data} before MainActivity starts.
 */
public class Pujia8MainData {

	public static Pujia8MainData data = new Pujia8MainData();

	/** Ad SDK app key. */
	public String mobgikey = "demo_app_key";
	/** Interstitial block id. */
	public String mobgiint = "demo_inters";
	/** Rewarded video block id. */
	public String mobgimov = "demo_video";
	/** Native (banner) block id. */
	public String mobgibanner = "demo_native";
	/** Page shown in the "游戏推荐" panel. */
	public String prurl = "https://www.games.example/recommend";
	/** Package name sent to the pay gateway. */
	public String pack = "com.midatec.demo";
	/** Alipay app id. */
	public String aliid = "2021000000000001";
	/** WeChat app id. */
	public String wxid = "wx00demo00000001";
}
