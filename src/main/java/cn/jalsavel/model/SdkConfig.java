/*
 * Holds the core, bs and file path strings, settable only.
 */
package cn.jalsavel.model;

/**
 * SDK路径配置
 */
public class SdkConfig {

	private String corePath;

	private String bsPath;

	private String filePath;

	public void setCorePath(String corePath) {
		this.corePath = corePath;
	}

	public void setBsPath(String bsPath) {
		this.bsPath = bsPath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
