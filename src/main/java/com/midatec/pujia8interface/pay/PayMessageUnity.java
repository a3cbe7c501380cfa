/*
 * Forwards string messages to the Unity game by calling a named method on a named game object:
 * purchase, price and restore messages go to the pay object, and movie rewards go to the ads
 * object.
 */
package com.midatec.pujia8interface.pay;

import com.unity3d.player.UnityPlayer;

public class PayMessageUnity {
	
	static public void sendToAndroidBuyMessage(String msg){
		
		UnityPlayer.UnitySendMessage("pujia8androidtounitypay","SendToAndroidBuyMessage",msg );
	}
	
	static public void sendToAndroidPriceMessage(String msg){
		
		UnityPlayer.UnitySendMessage("pujia8androidtounitypay","SendToAndroidPriceMessage",msg );
	}
	
	static public void sendToAndroidReStoreMessage(String msg){
		UnityPlayer.UnitySendMessage("pujia8androidtounitypay","SendToAndroidReStoreMessage",msg );
	}
	
	static public void sendToAndroidMovieReward(String msg){
		UnityPlayer.UnitySendMessage("pujia8androidtounityads","SendToAndroidMovieReward",msg );
	}

	
}
