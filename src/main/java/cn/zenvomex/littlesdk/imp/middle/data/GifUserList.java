/*
 * Holds one redeemed gift code with its name and url as strings; code has a setter but no getter,
 * so it is read from the public field.
 */
package cn.zenvomex.littlesdk.imp.middle.data;

/**
 * 已兑换的礼包码
 */
public class GifUserList {
	public String code;
	public String name;
	public String url;

	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
