/*
 * Holds one event or news item as strings: id, title, content, createDate and detailUrl.
 */
package cn.zenvomex.littlesdk.imp.middle.data;

/**
 * 活动与新闻
 */
public class NewAndInfo {
	public String id;
	public String title;
	public String content;
	/**
	 * Kept as the raw string it was set with; nothing here parses it as a date.
	 */
	public String createDate;
	public String detailUrl;

	/**
	 * id has no getter; read the public field.
	 */
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getDetailUrl() {
		return detailUrl;
	}
	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
}
