/*
 * Holds fixed identifiers and the app key read by the 35i game SDK bridge.
 */
package com.teltenor.game.sdk.i35;

public class GameConstant {
	
	public static final String gameId ="1";
	public static final String AppID="1";
	public static final String AppKey="YOUR_APP_KEY";

	public static final String platfromId ="35i";
	
}
