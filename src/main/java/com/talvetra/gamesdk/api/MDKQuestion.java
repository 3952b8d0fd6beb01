/*
 * One entry of the question list holding an id, a tag and a title; getTag never returns null.
 */
package com.talvetra.gamesdk.api;

/**
 * 常见问题列表中的一项。
 */
public class MDKQuestion {

	private String id;

	/// 标签，空串表示不显示
	private String tag;

	private String title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTag() {
		// The list view compares the tag with "", so null is returned as "".
		return tag != null ? tag : "";
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
