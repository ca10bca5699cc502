/*
 * Holds one redeemable gift as public string fields, each with a getter and a setter: id, name,
 * content, icon, cost and left.
 */
package cn.zenvomex.littlesdk.imp.middle.data;

/**
 * 可兑换的礼包
 */
public class GiftList {
	public String id;
	public String name;
	public String content;
	public String icon;
	/**
	 * cost and left are strings, so any arithmetic on them needs parsing first and has to cope
	 * with text that is not a number.
	 */
	public String cost;
	public String left;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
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
	public String getCost() {
		return cost;
	}
	public void setCost(String cost) {
		this.cost = cost;
	}
	public String getLeft() {
		return left;
	}
	public void setLeft(String left) {
		this.left = left;
	}
}
