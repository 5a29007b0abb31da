/*
 * Getter-only holder for one product review: nickname, avatar, post time, content and star, all
 * Strings. toString prints every field except avatar.
 */
package com.sellenex.buymylove.bean;

/** A comment of the product's comment list, filled by Gson. */
public class CommBean {
	private String nickname;
	private String avatar;
	private String post_time;
	private String content;
	private String star;

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getPost_time() {
		return post_time;
	}

	public String getContent() {
		return content;
	}

	public String getStar() {
		return star;
	}

	@Override
	public String toString() {
		return "CommBean [nickname=" + nickname + ", post_time=" + post_time + ", content=" + content + ", star=" + star + "]";
	}
}
