package com.sellenex.buymylove.bean;

public class TalkInfo {
	private boolean ismyself;

	public boolean isIsmyself() {
		return ismyself;
	}
}
