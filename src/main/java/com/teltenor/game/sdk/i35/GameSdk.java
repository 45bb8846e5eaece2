/*
 * Connects a Unity game to the Swi platform SDK for login, coin payment and signed identity
 * values. Each call that reaches the platform from login or pay is posted to the Unity activity's
 * UI thread. login stores the platform user name in userName, which getExtraValue returns directly
 * or hashes with the app key. enterUI with uiType 201 stores serverId, which pay parses as an
 * integer, so enterUI must run before pay. Malformed JSON from the game is reported back through a
 * dialog callback with code 3.
 */
package com.teltenor.game.sdk.i35;

import android.util.Log;

import com.renvarex.platform.SwiErrorCode;
import com.renvarex.platform.SwiPlatform;
import com.renvarex.platform.SwiProCallbackListener;
import com.teltenor.game.sdk.SdkTypeConstant;
import com.teltenor.game.sdk.base.IGameSdk;
import com.teltenor.game.sdk.base.SdkCallback;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GameSdk implements IGameSdk {

	/**
	 * Keys accepted by getExtraValue; 103 has no case there, so it yields null.
	 */
	public static final int ExtraValueType_OPENID = 101;
	public static final int ExtraValueType_INFO = 102;
	public static final int ExtraValueType_SIGN = 103;

	/**
	 * Filled by login and enterUI respectively; both stay null until those calls succeed.
	 */
	String userName;
	String serverId;

	
	/**
	 * Replaced on every pay call and handed to the platform; its doOrderCheck only logs the order
	 * id.
	 */
	private SwiProCallbackListener.OnExitChargeCenterListener mOnExitChargeCenterListener;
	

	@Override
	public int getSdkType() {
		return SdkTypeConstant.SdkType_35i;
	}

	@Override
	public void initSdk(String info) {
		
	}

	@Override
	public void login(String info) {
		// The platform login starts on the UI thread; result codes other than success and cancel
		// produce no callback.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SwiPlatform.getInstance().swiLogin(UnityPlayer.currentActivity,
						new SwiProCallbackListener.OnLoginProcessListener() {
							@Override
							public void onLoginProcess(int code) {
								switch (code) {
								// 登录成功
								case SwiErrorCode.SWI_LOGIN_SUCCESS: {
									SdkCallback.doLoginCallback(
											10,
											"登录成功");
									// The user name is read only after the success callback has
									// been sent.
									userName = SwiPlatform.getInstance()
											.swiGetLoginUserName();
									Log.i("GameSdk", "username = "+userName);
									break;
								}
								// 登录取消
								case SwiErrorCode.SWI_LOGIN_CANCELED: {
									SdkCallback.doLoginCallback(
											11,
											"登录取消成功");
									break;
								}
								default:
									break;
								}
							}
						});
			}
		});
	}

	@Override
	public void logout() {
	}

	@Override
	public void pay(String info) {
		try {
			JSONObject jobj = new JSONObject(info);
			// A missing tradeNo or mount, or a non-integer mount, throws JSONException and ends in
			// the dialog callback before anything is posted.
			String tradeNo = jobj.getString("tradeNo");
			final int mount = jobj.getInt("mount");
			
			mOnExitChargeCenterListener=new SwiProCallbackListener.OnExitChargeCenterListener() {
				@Override
				public void doOrderCheck(boolean needCheck, String orderId) {
					Log.d("test", "orderid == " + orderId);
				}
			};
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UUID guid = UUID.randomUUID(); 
					String cooOrderSerial = guid.toString();
					// Removing the four dashes turns the 36-character UUID into 32 hex characters.
					cooOrderSerial = cooOrderSerial.replace("-", "");
					 // Ten coins per yuan, matching the currency label passed below.
					 int exchangeRatio = 10;
					
					Log.i("test","cooOrderSerial:"+cooOrderSerial);
					Log.i("test","tradeNo : "+tradeNo);
					// serverId must already be set by enterUI with uiType 201 for Integer.valueOf
					// to parse it.
					SwiPlatform.getInstance()
					.swiUniPayForCoin(
								UnityPlayer.currentActivity,
								Integer.valueOf(serverId), // 服务器ID
								exchangeRatio, // 兑换比例
								"元宝",         //货币名（1元=10元宝）
								tradeNo, // 订单号
								mount, // 商品价格
								"1元=10元宝", // 商品名
								mOnExitChargeCenterListener);
				}
			});
		} catch (JSONException e) {
			SdkCallback.doDialogCallback(3,
					"初始化参数设置错误!");
		}
	}

	@Override
	public void enterUI(String info) {
		try {
			JSONObject jobj = new JSONObject(info);
			int uiType = jobj.getInt("uiType");
			switch (uiType) {
			// Only uiType 201 is handled; it records the server id used by later pay calls, and
			// other types are ignored.
			case 201: {
				serverId = jobj.getString("serverId");
				break;
			}
			default:
				break;
			}
		} catch (JSONException e) {
			SdkCallback.doDialogCallback(3,
					"初始化参数设置错误!");
		}
	}

	@Override
	public void exitSdk() {
	}


	/**
	 * Returns the lowercase 32-character hex MD5 of the UTF-8 bytes, or "" if the digest algorithm
	 * is unavailable.
	 */
	public static String MD5(String str) {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		byte[] md5Bytes = md5.digest(str.getBytes(StandardCharsets.UTF_8));
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			// Masking maps a signed byte into 0–255, e.g. -1 becomes 255 and prints "ff".
			int val = md5Bytes[i] & 0xff;
			// Pads single-digit values so each byte gives two characters, e.g. 10 becomes "0a".
			if (val < 16)
				hexValue.append("0");
			hexValue.append(Integer.toHexString(val));
		}

		return hexValue.toString();

	}

	@Override
	public String getExtraValue(int valueType) {
		switch (valueType) {
		case ExtraValueType_OPENID:
		{
			
		    Log.i("Gamesdk", "username : "+userName);
			return userName;
		}
		case ExtraValueType_INFO: 
		{
			// The sign is MD5 of "userName|AppKey"; before login userName is null and the string
			// begins with "null".
			String token = userName + "|" + GameConstant.AppKey;
			
			// 计算MD5
			String sign=MD5(token);
			
		    Log.i("Gamesdk", "sign = "+sign);
			return sign;
		}
		default:
			return null;
		}
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
		// Ends the platform session during the activity's destroy callback.
		SwiPlatform.getInstance().swiExit(UnityPlayer.currentActivity);
	}


	String getPacketId() {
		String pid = getFromAssets("cw_packetid.txt");
		// getFromAssets returns "" on any read failure, so a missing asset also falls back to this
		// default.
		if (pid == null || pid.length() == 0) {
			pid = "15180";
		}
		return pid;
	}

	/**
	 * Reads a whole asset as UTF-8 text, sizing the buffer by available() and reading into it
	 * once; any exception is printed and "" is returned.
	 */
	public String getFromAssets(String fileName) {

		String result = "";
		try (InputStream in = UnityPlayer.currentActivity.getResources()
					.getAssets().open(fileName)) {
			// 获取文件的字节数
			int lenght = in.available();
			// 创建byte数组
			byte[] buffer = new byte[lenght];
			// 将文件中的数据读到byte数组中
 
			in.read(buffer);
			result = EncodingUtils.getString(buffer, "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
