/*
 * Holds the values a game passes to SwiPlatform.init: game category, app id, app key, signing
 * secret, screen orientation and platform, game and channel ids. Each field is plain mutable state
 * with a getter and setter, except the secret, which has no setter and is fixed by whichever
 * constructor ran.
 */
package com.renvarex.platform;

/**
 * 平台接入参数配置
 */
public class SwiPlatformSettings {

    /**
     * Values for mOrient; setmOrient accepts any int, not only these two.
     */
    public static int SCREEN_ORIENTATION_LANDSCAPE = 1;
    public static int SCREEN_ORIENTATION_PORTRAIT = 0;
    public static final String	SWI_KEY = "";

	/**
	 * ONLINE_Game 在线游戏<br/>
	 * WEAKLINE_Game 单机游戏
	 */
    public enum GameCategory {
        ONLINE_Game, WEAKLINE_Game
    };

	private GameCategory mGameCategory;
	private String mAppkey;
	/**
	 * 平台分配的AppID
	 */
	private String mAppid;

	/**
	 * 签名密钥
	 */
	private String mAppSecret;
	/**
	 * 屏幕朝向
	 */
	private int mOrient = SwiPlatformSettings.SCREEN_ORIENTATION_PORTRAIT;
    private String   mPlatfromId;
    private String   mGameId;
    private String   mChannelId;



	/**
	 * Only the secret is set here. Category, appid, appkey and the three ids stay null until the
	 * caller sets them.
	 */
	public SwiPlatformSettings() {
		mAppSecret = "abcdefgh";
	}

    // 第四个参数为签名密钥
    public SwiPlatformSettings(GameCategory gameCategory, String appid, String appkey, String extra) {
        // Leaves orientation at portrait and the three ids null; SwiPlatform.init builds its copy
        // with this constructor and then sets the ids.
        this.mGameCategory = gameCategory;
        this.mAppid = appid;
        this.mAppkey = appkey;
        this.mAppSecret = extra;
    }

	public GameCategory getGameCategory() {
		return mGameCategory;
	}

	public void setGameCategory(GameCategory gameCategory) {
		mGameCategory = gameCategory;
	}

	public String getmAppid() {
		return mAppid;
	}

	public void setmAppid(String mAppid) {
		this.mAppid = mAppid;
	}

	public String getmAppkey() {
		return mAppkey;
	}

	public void setmAppkey(String mAppkey) {
		this.mAppkey = mAppkey;
	}

	/**
	 * Returns the secret given to the four-argument constructor, or the fixed one from the
	 * no-argument constructor.
	 */
	public String getmApp_secret() {
		return mAppSecret;
	}

	public int getmOrient() {
		return mOrient;
	}

	public void setmOrient(int mOrient) {
		this.mOrient = mOrient;
	}

	public String getPlatfromId() {
		return mPlatfromId;
	}

	public void setPlatfromId(String mPlatfromId) {
		this.mPlatfromId = mPlatfromId;
	}

	public String getGameId() {
		return mGameId;
	}

	public void setGameId(String mGameId) {
		this.mGameId = mGameId;
	}

	public String getChannelId() {
		return mChannelId;
	}

	public void setChannelId(String mChannelId) {
		this.mChannelId = mChannelId;
	}
	
}
