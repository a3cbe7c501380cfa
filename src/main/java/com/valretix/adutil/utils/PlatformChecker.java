/*
 * Builds a diagnostic report of which ad SDKs are bundled into the host app, grouped by ad format.
 * checkPlatform first gathers three kinds of evidence about the running package: the top-level
 * asset names, the class names of every declared activity, service, receiver and provider, and the
 * application metadata bundle. It then runs one independent probe per SDK: each probe loads a
 * marker class by name and, only if that succeeds and every required asset, component, metadata
 * key or resource is present, appends a "Name_version, " tag to one or more of four static
 * builders for interstitial, video, splash and native formats. Finally it logs the non-empty lists
 * and returns an eight-line text summary.
 */
package com.valretix.adutil.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.properties.ClientProperties;

import java.io.IOException;
import java.util.HashSet;

/**
 * Stateless apart from the four static builders, so callers only ever use the static checkPlatform
 * entry point.
 */
public class PlatformChecker {

	public static final String TAG = "ValretixAds_PlatformChecker";
	/**
	 * Reported on its own line both in the log output and in the returned summary.
	 */
	public static final String version = "3.7.0";

	/**
	 * The four builders are shared static state filled during checkPlatform; each probe appends
	 * comma-and-space terminated tags, so a format with two detected SDKs reads "A_1, B_2, ".
	 */
	private static StringBuilder interstitial;
	private static StringBuilder video;
	private static StringBuilder splash;
	private static StringBuilder nativead;

	/**
	 * Returns the report as a string; it never throws for a missing SDK because every lookup
	 * failure is caught and printed, leaving the affected list unchanged.
	 */
	public static String checkPlatform(Context context){
		AssetManager assetManager = context.getAssets();
		// Holds only the names listed at the asset root, so probes can check for top-level files
		// or folders but not for nested paths.
		HashSet<String> assetsSet = new HashSet<>();
		// Every component type goes into one set, so a probe cannot tell whether a matched name
		// was declared as an activity, service, receiver or provider.
		HashSet<String> manifestSet = new HashSet<>();
		// Starts as an empty bundle so metadata checks simply return false when the package lookup
		// fails or the app has no metadata.
		Bundle bundle = new Bundle();
		// Reset on every call so tags from an earlier run do not carry over into this report.
		interstitial = new StringBuilder("");
		video = new StringBuilder("");
		splash = new StringBuilder("");
		nativead = new StringBuilder("");

		try {
			// If listing throws, the exception is printed and assetsSet stays empty, which makes
			// every asset-dependent probe fail rather than crash.
			String[] files = assetManager.list("");
			for (String fileName : files) {
				assetsSet.add(fileName);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Component arrays are null when the manifest declares none of that kind
		try {
			// Each component kind is fetched with its own flag and its own getPackageInfo call; a
			// NameNotFoundException at any of these stops the remaining lookups, leaving
			// manifestSet with whatever was collected before it.
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			ActivityInfo[] activityInfos = pInfo.activities;
			if (activityInfos != null) {
				for (ActivityInfo activityInfo : activityInfos) {
					manifestSet.add(activityInfo.name);
				}
			}

			// Services are merged into the same set as activities; probes below rely on some
			// service names being present here.
			PackageInfo sInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
			ServiceInfo[] serviceInfos = sInfo.services;
			if (serviceInfos != null) {
				for (ServiceInfo serviceInfo : serviceInfos) {
					manifestSet.add(serviceInfo.name);
				}
			}

			// Receivers come back as ActivityInfo objects, which is why this loop reuses that
			// type.
			PackageInfo rInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
			ActivityInfo[] receiverInfos = rInfo.receivers;
			if (receiverInfos != null) {
				for (ActivityInfo activityInfo : receiverInfos) {
					manifestSet.add(activityInfo.name);
				}
			}

			// Providers add names such as the FileProvider class that several probes require.
			PackageInfo prInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
			ProviderInfo[] providerInfos = prInfo.providers;
			if (providerInfos != null) {
				for (ProviderInfo providerInfo : providerInfos) {
					manifestSet.add(providerInfo.name);
				}
			}

			// Metadata needs a separate getApplicationInfo call with GET_META_DATA; the result
			// replaces the empty default only when non-null.
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (applicationInfo.metaData != null) {
				bundle = applicationInfo.metaData;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		try {
			// Class.forName throws ClassNotFoundException when the SDK is not on the classpath,
			// which is the normal way a probe ends without recording anything; the next probe
			// still runs because each has its own try block.
			Class<?> adcolony = Class.forName("com.adcolony.sdk.AdColony");
			if (adcolony != null) {
				// Both activity names must be declared; with only one, the SDK class is present
				// but nothing is recorded.
				if(manifestSet.contains("com.adcolony.sdk.AdColonyInterstitialActivity")&&manifestSet.contains("com.adcolony.sdk.AdColonyAdViewActivity")) {
					video.append("Adcolony_3.2.0, ");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			// A single manifest match here records the SDK under two formats at once.
			Class<?> admob = Class.forName("com.google.android.gms.ads.InterstitialAd");
			if (admob != null) {
				if(manifestSet.contains("com.google.android.gms.ads.AdActivity")) {
					interstitial.append("AdMob_11.0.4, ");
					video.append("AdMob_11.0.4, ");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> adview = Class.forName("com.kuaiyou.adbid.AdInstlBIDView");
			if (adview != null) {
				// Mixes evidence sources: an asset file at the root plus activity, video activity
				// and service entries must all be present before three formats are recorded.
				if(assetsSet.contains("close_ad_btn.png") && manifestSet.contains("com.kyview.AdActivity") &&
						manifestSet.contains("com.kyview.AdActivity") && manifestSet.contains("com.kuaiyou.video.vast.activity.VASTAdActivity") &&
						manifestSet.contains("com.kyview.DownloadService")) {
					interstitial.append("Adview_3.4.2, ");
					video.append("Adview_3.4.2, ");
					splash.append("Adview_3.4.2, ");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> applovin = Class.forName("com.applovin.sdk.AppLovinSdk");
			if (applovin != null) {
				// Also needs a key in the application metadata; if the package lookup failed
				// earlier, the empty bundle makes this false even when both activities are
				// declared.
				if(manifestSet.contains("com.applovin.adview.AppLovinInterstitialActivity")&& manifestSet.contains("com.applovin.adview.AppLovinConfirmationActivity")&&bundle.containsKey("applovin.sdk.key")) {
					interstitial.append("Applovin_7.3.1, ");
					video.append("Applovin_7.3.1, ");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> centrixlink = Class.forName("com.centrixlink.SDK.Centrixlink");
			if (centrixlink != null) {
				// Requires a top-level image asset in addition to the manifest activity.
				if(assetsSet.contains("cl_close_video_28px.png") && manifestSet.contains("com.centrixlink.SDK.FullScreenADActivity")) {
					video.append("Centrixlink_2.5.2, ");
					splash.append("Centrixlink_2.5.2, ");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> chartboost = Class.forName("com.chartboost.sdk.Chartboost");
			if (chartboost != null) {
				if(manifestSet.contains("com.chartboost.sdk.CBImpressionActivity")) {
					video.append("Chartboost_6.5.1, ");
					interstitial.append("Chartboost_6.5.1, ");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> domob = Class.forName("com.pad.android_independent_video_sdk.IndependentVideoManager");
			if (domob != null) {
				if(manifestSet.contains("com.pad.android_independent_video_sdk.view.DvxVideoActivity") &&
						manifestSet.contains("com.pad.android_independent_video_sdk.IndependentService")) {
					video.append("Domob_1.1.2, ");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> facebook = Class.forName("com.facebook.ads.Ad");
			if (facebook != null) {
				if(manifestSet.contains("com.facebook.ads.InterstitialAdActivity") &&
						manifestSet.contains("com.facebook.sdk.ApplicationId")) {
					interstitial.append("Facebook_4.13.2, ");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> gdt = Class.forName("com.qq.e.ads.interstitial.InterstitialAD");
			if (gdt != null) {
				// The asset entry here is matched by name only, so a folder or a file with that
				// name satisfies it equally.
				if(assetsSet.contains("gdt_plugin") && manifestSet.contains("com.qq.e.ads.ADActivity") &&
						manifestSet.contains("com.qq.e.comm.DownloadService")) {
					interstitial.append("GDT_4.13.555, ");
					// One detection writes two separate interstitial tags and a different tag to
					// video than to splash and native.
					interstitial.append("GDT_YS_4.13.555, ");
					splash.append("GDT_4.13.555, ");
					nativead.append("GDT_4.13.555, ");
					video.append("GDT_YS_4.13.555, ");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			// The four probes for this SDK family each load a different class, so one format can
			// be reported while another is not.
			Class<?> valretix = Class.forName("com.valretix.platform.interstitial.ValretixInterstitial");
			if (valretix != null) {
				// getIdentifier returns 0 when no xml resource named provider_paths exists, so the
				// > 0 test means that resource is packaged with the app.
				if(assetsSet.contains("IdreamskyLogo.png") && manifestSet.contains("com.valretix.adx.AdxInterstitialActivity")&&manifestSet.contains("android.support.v4.content.FileProvider")&&context.getResources().getIdentifier("provider_paths", "xml", context.getApplicationInfo().packageName)>0) {
					interstitial.append("Valretix_3.7.0, ");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> valretix = Class.forName("com.valretix.platform.video.ValretixVideo");
			if (valretix != null) {
				// Adds download service, receiver and video activity requirements on top of the
				// asset, FileProvider and provider_paths checks used by the other probes in this
				// family.
				if(assetsSet.contains("IdreamskyLogo.png") && manifestSet.contains("com.valretix.adutil.download.ApkDownloadService")&& manifestSet.contains("com.valretix.adx.AdxVideoActivity")&& manifestSet.contains("com.valretix.adutil.download.CompleteReceiver")&&manifestSet.contains("android.support.v4.content.FileProvider")&&context.getResources().getIdentifier("provider_paths", "xml", context.getApplicationInfo().packageName)>0) {
					video.append("Valretix_3.7.0, ");
					video.append("Valretix_YS_3.7.0, ");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}


		try {
			Class<?> valretix = Class.forName("com.valretix.platform.splash.ValretixSplash");
			if (valretix != null) {
				// Uses the same asset, FileProvider and resource conditions as the native probe
				// below, with no activity requirement.
				if(assetsSet.contains("IdreamskyLogo.png") && manifestSet.contains("android.support.v4.content.FileProvider")&&context.getResources().getIdentifier("provider_paths", "xml", context.getApplicationInfo().packageName)>0) {
					splash.append("Valretix_3.7.0, ");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> valretix = Class.forName("com.valretix.platform.nativead.ValretixNative");
			if (valretix != null) {
				if(assetsSet.contains("IdreamskyLogo.png") && manifestSet.contains("android.support.v4.content.FileProvider")&&context.getResources().getIdentifier("provider_paths", "xml", context.getApplicationInfo().packageName)>0) {
					nativead.append("Valretix_3.7.0, ");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> inmobi = Class.forName("com.inmobi.ads.InMobiInterstitial");
			if (inmobi != null) {
				// The three required names span an activity, a receiver and one more component
				// entry; all must be declared.
				if(manifestSet.contains("com.inmobi.rendering.InMobiAdActivity")&&manifestSet.contains("com.inmobi.commons.core.utilities.uid.ImIdShareBroadCastReceiver")&&manifestSet.contains("com.inmobi.signals.activityrecognition.ActivityRecognitionManager")) {
					interstitial.append("Inmobi_6.1.1, ");
					nativead.append("Inmobi_6.1.1, ");
					splash.append("Inmobi_6.1.1, ");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> lmjoy = Class.forName("com.md.videosdkshell.VideoSdk");
			if (lmjoy != null) {
				// Ten manifest entries plus a root asset must all be present; missing any single
				// one drops the video tag.
				if(assetsSet.contains("kernel.dat") && manifestSet.contains("com.md.activity.InterstitialVideoProxyActivity")&&manifestSet.contains("com.md.activity.StimulateVideoProxyActivity")&&manifestSet.contains("com.md.activity.ApkDetailsInfoProxyActivity")
						&&manifestSet.contains("com.md.activity.CommonProxyActivity")&&manifestSet.contains("com.md.activity.ShowImgActivityProxy")&&manifestSet.contains("com.md.activity.DialogProxyActivity")
						&&manifestSet.contains("com.md.activity.QuestionnaireProxyActivity")&&manifestSet.contains("com.md.listener.FileProvider")&&manifestSet.contains("com.md.service.LogicService"))
				{
					video.append("Lmjoy_3.0.3, ");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> mobvista = Class.forName("com.mobvista.msdk.out.MVInterstitialHandler");
			if (mobvista != null) {
				// The last condition looks up a drawable by name in the app's own package; a
				// result of 0 means it is absent.
				if(manifestSet.contains("com.mobvista.msdk.interstitial.view.MVInterstitialActivity") &&
						manifestSet.contains("com.mobvista.msdk.out.LoadingActivity") &&
						manifestSet.contains("com.mobvista.msdk.reward.player.MVRewardVideoActivity") &&
						context.getResources().getIdentifier("mobvista_cm_backward", "drawable", context.getApplicationInfo().packageName)>0) {
					interstitial.append("Mobvista_8.7.4, ");
					video.append("Mobvista_8.7.4, ");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> oneway = Class.forName("mobi.oneway.sdk.OnewaySdk");
			if (oneway != null) {
				if(manifestSet.contains("mobi.oneway.sdk.AdShowActivity")) {
					video.append("Oneway_1.3.0, ");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> tapjoy = Class.forName("com.tapjoy.Tapjoy");
			if (tapjoy != null) {
				if(manifestSet.contains("com.tapjoy.TJAdUnitActivity") &&
						manifestSet.contains("com.tapjoy.mraid.view.ActionHandler") &&
						manifestSet.contains("com.tapjoy.mraid.view.Browser") &&
						manifestSet.contains("com.tapjoy.TJContentActivity")) {
					video.append("Tapjoy_11.11.0, ");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> uniplay = Class.forName("com.uniplay.adsdk.InterstitialAd");
			if (uniplay != null) {
				if(assetsSet.contains("uniplayad_close.png") && manifestSet.contains("com.uniplay.adsdk.AdActivity")&&manifestSet.contains("com.uniplay.adsdk.InterstitialAdActivity")&&
						manifestSet.contains("com.uniplay.adsdk.PackageReceiver") && manifestSet.contains("com.uniplay.adsdk.DownloadService")) {
					interstitial.append("Uniplay_5.5.6, ");
					video.append("Uniplay_5.5.6, ");
					nativead.append("Uniplay_5.5.6, ");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> unity = Class.forName("com.unity3d.ads.UnityAds");
			if (unity != null) {
				if(manifestSet.contains("com.unity3d.ads.adunit.AdUnitActivity") &&
						manifestSet.contains("com.unity3d.ads.adunit.AdUnitSoftwareActivity")) {
					video.append("Unity_2.1.0, ");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> vungle = Class.forName("com.vungle.publisher.VunglePub");
			// Five classes are loaded in sequence inside one try; if any is missing, the exception
			// skips the rest of the block, so the SDK is recorded only when all four helper
			// libraries are also present.
			Class<?>dagger = Class.forName("dagger.Binds");

			Class<?> eventBus = Class.forName("de.greenrobot.event.EventBus");

			Class<?>javax = Class.forName("javax.inject.Inject");

			Class<?>rxjava = Class.forName("rx.Scheduler");
			// The manifest check runs only after every class above loaded successfully.
			if (vungle != null&&dagger!=null&&eventBus!=null&&javax!=null&&rxjava!=null) {
				if(manifestSet.contains("com.vungle.publisher.VideoFullScreenAdActivity") &&
						manifestSet.contains("com.vungle.publisher.MraidFullScreenAdActivity") &&
						manifestSet.contains("com.vungle.publisher.FlexViewAdActivity")) {
					video.append("Vungle_5.1.0, ");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> yumi = Class.forName("com.yumi.android.sdk.ads.publish.YumiInterstitial");
			// A second, unrelated class is required alongside the SDK class; either one missing
			// ends this probe.
			Class<?> message = Class.forName("com.google.protobuf.AbstractMessage");
			if (yumi != null && message != null) {
				// Records different version strings for the interstitial and video lists from the
				// same detection.
				if(assetsSet.contains("yumiad_flag.png") && manifestSet.contains("com.yumi.android.sdk.ads.self.module.receiver.ADReceiver") &&
						manifestSet.contains("com.yumi.android.sdk.ads.service.YumiAdsEventService") &&
						manifestSet.contains("com.yumi.android.sdk.ads.self.activity.YumiFullScreenActivity")) {
					interstitial.append("Yumi_3.0.0.8, ");
					video.append("Yumi_3.0.2.1, ");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> zalrelor = Class.forName("com.zalrelor.youlansdk.views.ad.RewardedVideo");
			if (zalrelor != null) {
				// Combines one activity entry with a drawable resource lookup, where 0 means not
				// found.
				if(manifestSet.contains("com.zalrelor.youlansdk.views.base.WebViewActivity")&&context.getResources().getIdentifier("ylsdk_ad", "drawable", context.getApplicationInfo().packageName)>0) {
					video.append("Zalrelor_1.0.6, ");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> ironSource = Class.forName("com.ironsource.mediationsdk.IronSource");
			if (ironSource != null) {
				if(manifestSet.contains("com.ironsource.sdk.controller.ControllerActivity")&&manifestSet.contains("com.ironsource.sdk.controller.InterstitialActivity")&&manifestSet.contains("com.ironsource.sdk.controller.OpenUrlActivity")) {
					interstitial.append("IronSource_6.7.3, ");
					video.append("IronSource_6.7.3, ");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> yezi = Class.forName("com.veltatra.client.ads.ADSDK");
			if (yezi != null) {
				if(assetsSet.contains("ay_storage") && manifestSet.contains("com.veltatra.client.ads.AdActivity")&&manifestSet.contains("com.veltatra.client.ads.DownloadService")) {
					video.append("Yezi_3.4.6, ");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> oppo = Class.forName("com.oppo.mobad.api.MobAdManager");
			if (oppo != null) {
				if(assetsSet.contains("oppo_cmn_ui_web_close_bn.png")&&manifestSet.contains("com.oppo.mobad.activity.AdActivity")&&manifestSet.contains("com.oppo.mobad.service.AdService")) {
					interstitial.append("Oppo_2.4.9, ");
					splash.append("Oppo_2.4.9, ");
					nativead.append("Oppo_2.4.9, ");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> vivo = Class.forName("com.vivo.mobilead.manager.VivoAdManager");
			if (vivo != null) {
				// Reuses asset and component names also checked by an earlier probe, plus two
				// more; when this passes, that earlier probe's conditions are satisfied too, so
				// both can be recorded if both marker classes load.
				if(assetsSet.contains("gdt_plugin") && assetsSet.contains("bdxadsdk.jar") && manifestSet.contains("com.qq.e.ads.ADActivity") &&
						manifestSet.contains("com.qq.e.comm.DownloadService") && manifestSet.contains("com.baidu.mobads.AppActivity")) {
					interstitial.append("Vivo_1.0.1, ");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> meizu = Class.forName("com.meizu.advertise.api.Interstitial");
			if (meizu != null) {
				if(assetsSet.contains("mz_ad_plugin.apk") && manifestSet.contains("com.meizu.adplatform.api.activity.WebSurfingActivity") &&
						manifestSet.contains("com.meizu.advertise.api.AppDownloadAndInstallReceiver") && manifestSet.contains("com.meizu.dynamic.DexService")) {
					interstitial.append("Meizu_2.3.1, ");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> jinli = Class.forName("com.gionee.ad.sspsdk.normalAd.HjInsertAd");
			if (jinli != null) {
				// The metadata key check depends on the bundle loaded earlier; it stays false when
				// the package lookup failed.
				if(assetsSet.contains("gionee_ad") && manifestSet.contains("com.gionee.ad.sdkbase.core.loopweb.BrowserActivity")
						&&bundle.containsKey("gionee_ad_appid")) {
					interstitial.append("Jinli_1.7.6.e, ");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> aliyun = Class.forName("cn.sirius.nga.NGASDK");
			if (aliyun != null) {
				if(assetsSet.contains("adpsdk") && manifestSet.contains("cn.sirius.nga.activity.ProxyActivity")) {
					interstitial.append("Aliyun_2.0.7, ");
					video.append("Aliyun_2.0.7, ");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> lenovo = Class.forName("com.lestore.ad.sdk.VideoAdvert");
			if (lenovo != null) {
				// Requires four manifest or asset items plus a metadata key before recording two
				// formats.
				if(assetsSet.contains("punchbox_banner_bg.png") && manifestSet.contains("com.chance.engine.ChanceAdService") &&
						manifestSet.contains("com.chance.ads.AdActivity") && manifestSet.contains("com.chance.ads.VideoAdActivity") && bundle.containsKey("lenovo.open.appid")) {
					interstitial.append("LenovoAd_3.3, ");
					video.append("LenovoAd_3.3, ");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> xiaomi = Class.forName("com.xiaomi.ad.adView.InterstitialAd");
			if (xiaomi != null) {
				if(manifestSet.contains("com.xiaomi.ad.AdActivity")) {
					interstitial.append("Xiaomi_20170622, ");
					splash.append("Xiaomi_20170622, ");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> kingsoft = Class.forName("com.ks.client.ads.ADSDK");
			if (kingsoft != null) {
				if(assetsSet.contains("ks_storage") && manifestSet.contains("com.ks.client.ads.AdActivity")&&manifestSet.contains("com.ks.client.ads.DownloadService")) {
					video.append("Kingsoft_3.3.0, ");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> toutiao = Class.forName("com.bytedance.sdk.openadsdk.TTAdManager");
			if (toutiao != null) {
				// Six component entries, mixing activities and services, must all be declared.
				if (manifestSet.contains("com.bytedance.sdk.openadsdk.activity.TTLandingPageActivity") &&
						manifestSet.contains("com.bytedance.sdk.openadsdk.activity.TTVideoLandingPageActivity") &&
						manifestSet.contains("com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity") &&
						manifestSet.contains("com.bytedance.sdk.openadsdk.activity.TTDelegateActivity") &&
						manifestSet.contains("com.bytedance.sdk.openadsdk.service.TTDownloadService") &&
						manifestSet.contains("com.bytedance.sdk.openadsdk.service.TTDownloadHandlerService")) {
					interstitial.append("Toutiao_1.7.0, ");
					video.append("Toutiao_1.7.0, ");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// The header and version lines are always logged, whatever was detected.
		Log.i(TAG,"MobGi创量");
		Log.i(TAG,"SDKVersion："+version);
		// TextUtils.isEmpty takes the builder as a CharSequence, so a format with no detections is
		// not logged; otherwise substring drops the final character, e.g. "A_1, B_2, " is logged
		// as "A_1, B_2,".
		if (!TextUtils.isEmpty(interstitial))
			Log.i(TAG,"Interstitial："+interstitial.toString().substring(0,interstitial.length()-1));
		if (!TextUtils.isEmpty(video))
			Log.i(TAG,"Video："+video.toString().substring(0,video.length()-1));
		if (!TextUtils.isEmpty(splash))
			Log.i(TAG,"Splash："+splash.toString().substring(0,splash.length()-1));
		if (!TextUtils.isEmpty(nativead))
			Log.i(TAG,"Native："+nativead.toString().substring(0,nativead.length()-1));

		// Unlike the log, the returned text always contains all four format lines, empty ones
		// included, and keeps each list exactly as built, trailing ", " and all.
		StringBuilder result = new StringBuilder("");
		result.append("MobGi创量"+"\n");
		result.append("SDKVersion："+version+"\n");
		result.append("Interstitial："+interstitial+"\n");
		result.append("Video："+video+"\n");
		result.append("Splash："+splash+"\n");
		result.append("Native："+nativead+"\n");
		// String concatenation turns a null app key into the text "null" rather than failing.
		result.append("Appkey："+ClientProperties.getAppKey()+"\n");
		result.append("渠道号："+ IdsUtil.getChannel(context)+"\n");

		// Eight newline-terminated lines: header, version, four format lists, app key and channel.
		return result.toString();
	}
}
