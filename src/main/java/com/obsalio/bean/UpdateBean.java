/*
 * Read-only holder for the version-update reply, filled by Gson through field names; there are
 * only getters, so every value comes from deserialization.
 */
package com.obsalio.bean;

import java.io.Serializable;

/**
 * 版本更新信息 (index/update); Gson fills the fields by their names.
 */
public class UpdateBean implements Serializable {
	/**
	 * Fixed at 1 so serialized instances keep matching this class while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String downloadUrl;
	private String fileName;
	private int version;
	private String versionName;
	private String fileSize;
	private String updateTime;
	private String updateContent;
	/**
	 * Gson leaves this false when the reply has no such field.
	 */
	private boolean forceUpdate;
	private String umengAppKey;

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public int getVersion() {
		return version;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getUpdateContent() {
		return updateContent;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public String getUmengAppKey() {
		return umengAppKey;
	}
}
