/*
 * Holds one coupon with all values as Strings: id, name, red_sum, limit_sum, status and
 * expire_time. Because the amounts and time stay as text, any comparison or arithmetic must first
 * parse them.
 */
package com.sellenex.buymylove.bean;

public class Coupon {
	private String coupon_id;
	private String coupon_name;
	private String red_sum;
	private String limit_sum;
	private String status;
	private String expire_time;

	public String getCoupon_id() {
		return coupon_id;
	}

	public void setCoupon_id(String coupon_id) {
		this.coupon_id = coupon_id;
	}

	public String getCoupon_name() {
		return coupon_name;
	}

	public void setCoupon_name(String coupon_name) {
		this.coupon_name = coupon_name;
	}

	public String getRed_sum() {
		return red_sum;
	}

	public void setRed_sum(String red_sum) {
		this.red_sum = red_sum;
	}

	public String getLimit_sum() {
		return limit_sum;
	}

	public void setLimit_sum(String limit_sum) {
		this.limit_sum = limit_sum;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getExpire_time() {
		return expire_time;
	}

	public void setExpire_time(String expire_time) {
		this.expire_time = expire_time;
	}
}
