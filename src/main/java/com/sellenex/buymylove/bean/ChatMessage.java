/*
 * Getter-only holder for one chat message and its reply: the content, the sender names, the post
 * and reply times, and is_reply kept as a String rather than a boolean.
 */
package com.sellenex.buymylove.bean;

public class ChatMessage {
	private String is_reply;
	private String reply_time;
	private String content;
	private String name;
	private String user_name;
	private String reply_content;
	private String post_time;

	public String getIs_reply() {
		return is_reply;
	}

	public String getReply_time() {
		return reply_time;
	}

	public String getContent() {
		return content;
	}

	public String getName() {
		return name;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getReply_content() {
		return reply_content;
	}

	public String getPost_time() {
		return post_time;
	}
}
