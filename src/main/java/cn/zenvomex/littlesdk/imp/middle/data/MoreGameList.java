/*
 * Holds one entry of the more-games list as public string fields with accessors.
 */
package cn.zenvomex.littlesdk.imp.middle.data;

/**
 * 更多游戏列表项
 */
public class MoreGameList {
	public String name;
	public String content;
	public String icon;
	public String type;
	public String url;
	public String download;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * url and download have setters but no getters, so they are read from the public fields;
	 * nothing here relates the two.
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	public void setDownload(String download) {
		this.download = download;
	}
}
