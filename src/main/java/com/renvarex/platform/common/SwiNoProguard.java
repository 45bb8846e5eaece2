package com.renvarex.platform.common;

/**
 * 不混淆标记接口
 * 
 */

public interface SwiNoProguard {

}
