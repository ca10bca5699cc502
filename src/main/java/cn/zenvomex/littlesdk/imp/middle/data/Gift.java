/*
 * Holds one gift pack's id, name, content text, game name and icon as plain strings. The fields
 * are public, so the getters and setters reach the same values as direct access, and nothing is
 * validated.
 */
package cn.zenvomex.littlesdk.imp.middle.data;

/**
 * 礼包
 */
public class Gift {
	public String giftId;
	public String giftName;
	public String content;
	public String gameName;
	public String icon;

	public String getGiftId() {
		return giftId;
	}
	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}
	public String getGiftName() {
		return giftName;
	}
	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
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
}
