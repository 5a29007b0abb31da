/*
 * Getter-only holder of phone and cishu as Strings, plus the int dengji.
 */
package com.sellenex.buymylove.bean;

/** dengji: a drawable id. */
public class SignBean {
	private String phone;
	private String cishu;
	private int dengji;

	public String getPhone() {
		return phone;
	}

	public String getCishu() {
		return cishu;
	}

	public int getDengji() {
		return dengji;
	}
}
