/*
 * Each public method names a ctl/act pair and its form fields, hands them to post, and passes the
 * returned JSON to the matching bean parser. post builds the form from the auth values saved in
 * preferences, appends the caller's pairs, sends it as a UTF-8 URL-encoded POST and reads the
 * whole reply as one JSON object. Transport failures, any status other than 200 and malformed JSON
 * all surface as SwiException. A reply whose errorCode is not 1 raises nothing, so callers must
 * check it through the parsed bean.
 */
package com.renvarex.platform.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvarex.platform.SwiException;
import com.renvarex.platform.bean.Order;
import com.renvarex.platform.bean.PostList;
import com.renvarex.platform.bean.QuestionList;
import com.renvarex.platform.bean.RechargeList;
import com.renvarex.platform.bean.Result;
import com.renvarex.platform.bean.TmpUser;
import com.renvarex.platform.bean.User;
import com.renvarex.platform.common.PlatformInternal;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 平台服务器接口：表单POST到 <base>?ctl=…&act=…，返回JSON（errorCode为1表示成功）。
 * <base> 为系统属性 swi.api.url。会话、用户名、设备信息与平台编号取自登录保存的 swiUserAuth。
 */
public class ApiClient {

	/**
	 * Used only when the swi.api.url system property is unset. The query ?ctl=…&act=… is appended
	 * to the base directly, so the base must end where a query string may begin.
	 */
	private static final String DEFAULT_URL = "http://api.platform.example/";

	/** swiUserAuth 中随每个请求发送的字段 */
	private static final String[] AUTH_KEYS = { "sessionId", "userName",
			"platformId", "gameId", "channelId", "versionName", "imei",
			"mobileNumber", "ishasSD", "phonetype", "sysversion", "screen",
			"operators", "net" };

	public static Result activate(Context ctx) throws SwiException {
		return Result.parse(post(ctx, "sdk", "activate"));
	}

	public static Result checkInstall(Context ctx) throws SwiException {
		return Result.parse(post(ctx, "sdk", "checkInstall"));
	}

	public static TmpUser getTmpUser(Context ctx) throws SwiException {
		return TmpUser.parse(post(ctx, "user", "tmpUser"));
	}

	public static User register(Context ctx, String account, String pwd,
			String code) throws SwiException {
		return User.parse(post(ctx, "user", "register", "account", account,
				"password", pwd, "code", code));
	}

	public static Result regPhoneSmsCode(Context ctx, String mobile)
			throws SwiException {
		return Result.parse(post(ctx, "sms", "regPhone", "mobile", mobile));
	}

	public static User login(Context ctx, String account, String pwd)
			throws SwiException {
		return User.parse(post(ctx, "user", "login", "account", account,
				"password", pwd));
	}

	public static Result checkMobile(Context ctx, String account)
			throws SwiException {
		return Result.parse(post(ctx, "user", "checkMobile", "account",
				account));
	}

	public static Result smsCode(Context ctx, String account)
			throws SwiException {
		return Result.parse(post(ctx, "sms", "findPwd", "account", account));
	}

	public static Result smsEditPwd(Context ctx, String account, String code,
			String newPwd) throws SwiException {
		return Result.parse(post(ctx, "user", "smsEditPwd", "account",
				account, "code", code, "newPassword", newPwd));
	}

	public static Result editPwd(Context ctx, String account, String pwd,
			String newPwd) throws SwiException {
		return Result.parse(post(ctx, "user", "editPwd", "account", account,
				"password", pwd, "newPassword", newPwd));
	}

	public static User getUserInfo(Context ctx) throws SwiException {
		return User.parse(post(ctx, "user", "info"));
	}

	public static User getUserBalance(Context ctx) throws SwiException {
		return User.parse(post(ctx, "user", "balance"));
	}

	public static Result bindPhoneSmsCode(Context ctx, String sessionId,
			String mobile) throws SwiException {
		// sessionId is also one of the stored auth fields. The explicit pair overwrites that value
		// in the form but keeps the auth field's original position.
		return Result.parse(post(ctx, "sms", "bindPhone", "sessionId",
				sessionId, "mobile", mobile));
	}

	public static Result bindPhone(Context ctx, String sessionId,
			String mobile, String checkcode) throws SwiException {
		return Result.parse(post(ctx, "user", "bindPhone", "sessionId",
				sessionId, "mobile", mobile, "code", checkcode));
	}

	public static Result usedPhoneSmsCode(Context ctx, String sessionId)
			throws SwiException {
		return Result.parse(post(ctx, "sms", "usedPhone", "sessionId",
				sessionId));
	}

	public static Result modifyPhone(Context ctx, String sessionId,
			String mobile, String oldCheckcode, String newCheckcode)
			throws SwiException {
		return Result.parse(post(ctx, "user", "modifyPhone", "sessionId",
				sessionId, "mobile", mobile, "oldCode", oldCheckcode,
				"newCode", newCheckcode));
	}

	/**
	 * Every order field comes from the PlatformInternal singleton, so it must hold the current
	 * purchase before this call. A getter that returns null is sent as an empty value.
	 */
	public static Order createOrder(Context ctx) throws SwiException {
		PlatformInternal p = PlatformInternal.getInstance();
		return Order.parse(post(ctx, "pay", "createOrder", "serverId",
				p.getServerId(), "cpOrderId", p.getcpOrderId(), "cpAmount",
				p.getcpAmount(), "amount", p.getAmount(), "cpExchageRatio",
				p.getcpExchageRatio(), "exchageRatio", p.getExchageRatio(),
				"cpGameBiName", p.getcpGameBiName(), "cpPayDesc",
				p.getcpPayDesc(), "payway", p.getPayway()));
	}

	public static Result payYPCard(Context ctx, String p2_Order,
			String p3_Amt, int pa7_cardAmt, String pa8_cardNo,
			String pa9_cardPwd, String pd_FrpId) throws SwiException {
		return Result.parse(post(ctx, "pay", "ypCard", "p2_Order", p2_Order,
				"p3_Amt", p3_Amt, "pa7_cardAmt", pa7_cardAmt, "pa8_cardNo",
				pa8_cardNo, "pa9_cardPwd", pa9_cardPwd, "pd_FrpId", pd_FrpId));
	}

	public static Result addThread(Context ctx, String contacts,
			String gamearea, String rolename, String content)
			throws SwiException {
		return Result.parse(post(ctx, "kefu", "addThread", "contacts",
				contacts, "gamearea", gamearea, "rolename", rolename,
				"content", content));
	}

	/**
	 * The page size is only a request. getPageSize on the result counts the items actually
	 * returned, which may be fewer.
	 */
	public static QuestionList getQuestionList(Context ctx, int pageIndex,
			int pageSize) throws SwiException {
		return QuestionList.parse(post(ctx, "kefu", "questionList",
				"pageIndex", pageIndex, "pageSize", pageSize));
	}

	public static PostList getPostList(Context ctx, int tid, int pageIndex,
			int pageSize) throws SwiException {
		return PostList.parse(post(ctx, "kefu", "postList", "tid", tid,
				"pageIndex", pageIndex, "pageSize", pageSize));
	}

	public static Result submitRate(Context ctx, int tid, int ratePid,
			int rateVal, String msgVal) throws SwiException {
		return Result.parse(post(ctx, "kefu", "rate", "tid", tid, "pid",
				ratePid, "rate", rateVal, "message", msgVal));
	}

	public static Result addPost(Context ctx, int tid, String content)
			throws SwiException {
		return Result.parse(post(ctx, "kefu", "addPost", "tid", tid,
				"content", content));
	}

	public static RechargeList getRechargeList(Context ctx, int pageIndex,
			int pageSize) throws SwiException {
		return RechargeList.parse(post(ctx, "pay", "rechargeList",
				"pageIndex", pageIndex, "pageSize", pageSize));
	}

	/**
	 * POST表单（swiUserAuth字段 + 名称/值对），返回JSON对象
	 */
	private static JSONObject post(Context ctx, String ctl, String act,
			Object... params) throws SwiException {
		// The values are read on every call, so a newly saved login takes effect on the next
		// request. A key that was never saved is sent as an empty string, and versionCode as 0.
		SharedPreferences sp = ctx.getSharedPreferences("swiUserAuth",
				Context.MODE_PRIVATE);
		// LinkedHashMap keeps the fields in insertion order, with the auth fields first.
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		for (String key : AUTH_KEYS) {
			form.put(key, sp.getString(key, ""));
		}
		form.put("versionCode", sp.getInt("versionCode", 0));
		// params must alternate a String name and its value, and i steps by two. For example
		// ("tid", 5, "content", null) adds tid=5 and content with an empty value.
		for (int i = 0; i < params.length; i += 2) {
			form.put((String) params[i], params[i + 1] == null ? "" : params[i + 1]);
		}
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, Object> e : form.entrySet()) {
				if (body.length() > 0)
					body.append('&');
				// Names and values are both URL-encoded as UTF-8, so a value such as a+b&c is sent
				// as a%2Bb%26c and cannot split the form.
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
			String base = System.getProperty("swi.api.url", DEFAULT_URL);
			conn = (HttpURLConnection) new URL(base + "?ctl=" + ctl + "&act="
					+ act).openConnection();
			// Timeouts are in milliseconds: 15 s to connect and 30 s between reads. Going over
			// either raises an IOException, which is reported as a network error.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200, including other 2xx codes, throws an HTTP-type
			// SwiException carrying the code. It is neither an IOException nor a JSONException, so
			// it passes through both catch blocks unchanged.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw SwiException.http(code);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			// Copies the body in 4 KB chunks until read returns -1, so a reply of any length is
			// collected in full.
			for (int n; (n = in.read(b)) != -1;)
				buf.write(b, 0, n);
			in.close();
			// The body is decoded only once it is complete, so a multibyte UTF-8 character split
			// across two chunks is not broken. Text that is not a JSON object throws
			// JSONException.
			return new JSONObject(buf.toString("UTF-8"));
		} catch (IOException e) {
			throw SwiException.network(e);
		} catch (JSONException e) {
			throw SwiException.parse(e);
		} finally {
			// Runs on every exit, including the HTTP-status throw, so the connection is released
			// each time.
			if (conn != null)
				conn.disconnect();
		}
	}
}
