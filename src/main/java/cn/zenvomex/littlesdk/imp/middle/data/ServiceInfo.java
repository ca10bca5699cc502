/*
 * Holds customer-service contact details as public string fields.
 */
package cn.zenvomex.littlesdk.imp.middle.data;

/**
 * 客服信息
 */
public class ServiceInfo {
	public String message;
	public String webSite;
	public String phone;
	public String qq;
	public String qqGroup;

	/**
	 * message has only a setter; the other fields have both accessors.
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	public String getWebSite() {
		return webSite;
	}
	public void setWebSite(String webSite) {
		this.webSite = webSite;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	/**
	 * The accessor names use capitals for QQ: getQQ, setQQ, getQQGroup and setQQGroup.
	 */
	public String getQQ() {
		return qq;
	}
	public void setQQ(String qq) {
		this.qq = qq;
	}
	public String getQQGroup() {
		return qqGroup;
	}
	public void setQQGroup(String qqGroup) {
		this.qqGroup = qqGroup;
	}
}
