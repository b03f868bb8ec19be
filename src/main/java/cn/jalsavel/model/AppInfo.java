/*
 * Holds the company id plus app id, name, key, secret and icon, filled in only through setters.
 */
package cn.jalsavel.model;

/**
 * 应用信息
 */
public class AppInfo {

	private int compId;

	private String appId;

	private String appName;

	private String appKey;

	private String appSecret;

	private String appIcon;

	public void setCompId(int compId) {
		this.compId = compId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}
}
