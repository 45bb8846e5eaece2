/*
 * Persists SDK key/value settings as a java.util.Properties file named sdkconfig inside the
 * private directory that getDir returns for that name. Every read reparses the file, and every
 * write reads it, changes the copy and rewrites the whole file, so stored keys the call does not
 * touch are kept. The instance is created once, with the first Context passed in.
 */
package com.renvarex.platform;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * 存储读取配置信息
 */
public class SwiPlatformConfig {

	/** SDK内部配置 */
	public static final String CONF_SDK_UNIQUEID = "SDK_UNIQUEID";
	public static final String CONF_CHECKUP = "perf_checkup";

	/** 存储的目录名及文件名 */
	private static final String SDK_CONFIG = "sdkconfig";
	private Context mContext;
	/** 实例，请直接调用getSdkConfig静态方法 */
	private static SwiPlatformConfig sdkConfig;

	public static SwiPlatformConfig getSdkConfig(Context context) {
		if (sdkConfig == null) {
			sdkConfig = new SwiPlatformConfig();
			sdkConfig.mContext = context;
		}
		return sdkConfig;
	}

	/**
	 * Any failure, such as a missing file on first run, yields an empty Properties instead of an
	 * exception; the finally also swallows close errors, including when no stream was opened.
	 */
	public Properties get() {
		Properties ps = new Properties();
		FileInputStream stream = null;
		try {
			File fs = mContext.getDir(SDK_CONFIG, Context.MODE_PRIVATE);
			stream = new FileInputStream(fs.getPath() + File.separator
					+ SDK_CONFIG);
			ps.load(stream);
		} catch (Exception e) {
			return ps;
		} finally {
			try {
				stream.close();
			} catch (Exception e) {
			}
		}
		return ps;
	}

	public String get(String key) {
		String v = null;
		Properties ps = get();
		if (ps != null) {
			v = ps.getProperty(key);
		}
		return v;
	}

	private void setProps(Properties p) {
		FileOutputStream fos = null;
		try {
			File fs = mContext.getDir(SDK_CONFIG, Context.MODE_PRIVATE);
			File f = new File(fs, SDK_CONFIG);
			fos = new FileOutputStream(f);
			p.store(fos, null);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	public void set(Properties ps) {
		Properties temp = get();
		temp.putAll(ps);
		setProps(temp);
	}

	/**
	 * Example: with {a=1, b=2} stored, set("b", "3") writes {a=1, b=3}.
	 */
	public void set(String key, String value) {
		Properties temp = get();
		temp.setProperty(key, value);
		setProps(temp);
	}

	public void remove(String... key) {
		Properties temp = get();
		for (String k : key) {
			temp.remove(k);
		}
		setProps(temp);
	}
}
