/*
 * Getter-only holder of one message's text and whether it is the user's own.
 */
package com.sellenex.buymylove.bean;

public class TalkInfo {
	private boolean ismyself;
	private String content;

	public boolean isIsmyself() {
		return ismyself;
	}

	public String getContent() {
		return content;
	}
}
