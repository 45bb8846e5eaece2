package com.renvarex.platform.bean;

/**
 * 列表附带的通知（客服列表未使用其内容）
 */
public class Notice {
}
