/*
 * Fixed build-variant switches: isJigou returns true and each of the other four returns false.
 */
package net.cylalix.app.utils;

/**
 * App切换配置变量
 */
public class AppUtil {

	/** 是否是测试版 */
	public static boolean isTest() {
		return false;
	}

	/** 是否是机构 */
	public static boolean isJigou() {
		return true;
	}

	/**
	 * 是否是家长版
	 */
	public static boolean isJiazhang() {
		return false;
	}

	/** 管理版 */
	public static boolean isGuanli() {
		return false;
	}
	
	/** 人人通扫码问题定位用 */
	public static boolean isRRTScan() {
		return false;
	}
}
