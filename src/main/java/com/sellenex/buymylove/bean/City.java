/*
 * Getter-only holder of a name and a selected flag.
 */
package com.sellenex.buymylove.bean;

public class City {
	private String name;
	private boolean select;

	public String getName() {
		return name;
	}

	public boolean isSelect() {
		return select;
	}
}
