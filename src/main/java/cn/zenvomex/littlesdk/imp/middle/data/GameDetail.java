/*
 * Holds one game's details as public string fields with accessors. id has a setter but no getter,
 * so it is read from the field directly.
 */
package cn.zenvomex.littlesdk.imp.middle.data;

/**
 * 游戏详情
 */
public class GameDetail {
	public String id;
	public String gameName;
	public String icon;
	public String gameType;
	public String tags;
	/**
	 * fileSize and score are strings; nothing here parses them, so they keep whatever text was
	 * set.
	 */
	public String fileSize;
	public String language;
	public String score;
	public String desc;
	public String downloadUrl;

	public void setId(String id) {
		this.id = id;
	}
	public String getGameName() {
		return gameName;
	}
	public void setGameName(String gameName) {
		this.gameName = gameName;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getGameType() {
		return gameType;
	}
	public void setGameType(String gameType) {
		this.gameType = gameType;
	}
	public String getTags() {
		return tags;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}
	public String getFileSize() {
		return fileSize;
	}
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getScore() {
		return score;
	}
	// 积分即评分
	public String getGameScore() {
		// Returns the same score field as getScore, so setScore changes the value of both getters.
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
