package com.garneno.wotu.middleware.i9.vo;

import com.garneno.wotu.middleware.i9.vo.pub.PubAccModel;
import com.garneno.wotu.middleware.i9.vo.pub.PubPicModel;

import java.io.Serializable;
import java.util.List;

public class MsgRequest implements Serializable {

	private List<String> staffIds;
	private List<String> openIds;
	/**
	 * When null or empty, sendMessage returns without posting.
	 */
	private String message;
	/**
	 * Null or empty picks message type 2 in sendMessage; any other value picks type 5.
	 */
	private String url;
	/**
	 * When null or empty, sendMessage falls back to the appId of the PubAccModel passed to it.
	 */
	private String appId;
	private String appSecret;
	/**
	 * I9Util takes the account as its own parameter rather than reading this field.
	 */
	private PubAccModel pubAcc;
	/**
	 * sendMessage unboxes this into 1 or 0, so it must be non-null when passed there; it starts as
	 * false.
	 */
	private Boolean todo = false;
	private String urlaction = "url";
	private String todoSourceId;
	private String todoTitle = "消息提醒";
	private String todoTagId;
	/**
	 * sendPic passes model and list straight into PubDataMsg under type 6, and sendMessage ignores
	 * both.
	 */
	private Integer model;
	private List<PubPicModel> list;

	public void setStaffIds(final List<String> staffIds) {
		this.staffIds = staffIds;
	}

	public void setOpenIds(final List<String> openIds) {
		this.openIds = openIds;
	}

	public void setMessage(final String message) {
		this.message = message;
	}

	public void setUrl(final String url) {
		this.url = url;
	}

	public void setAppId(final String appId) {
		this.appId = appId;
	}

	public void setAppSecret(final String appSecret) {
		this.appSecret = appSecret;
	}

	public void setPubAcc(final PubAccModel pubAcc) {
		this.pubAcc = pubAcc;
	}

	public void setTodo(final Boolean todo) {
		this.todo = todo;
	}

	public void setUrlaction(final String urlaction) {
		this.urlaction = urlaction;
	}

	public void setTodoSourceId(final String todoSourceId) {
		this.todoSourceId = todoSourceId;
	}

	public void setTodoTitle(final String todoTitle) {
		this.todoTitle = todoTitle;
	}

	public void setTodoTagId(final String todoTagId) {
		this.todoTagId = todoTagId;
	}

	public void setModel(final Integer model) {
		this.model = model;
	}

	public void setList(final List<PubPicModel> list) {
		this.list = list;
	}

	public List<String> getStaffIds() {
		return staffIds;
	}

	public List<String> getOpenIds() {
		return openIds;
	}

	public String getMessage() {
		return message;
	}

	public String getUrl() {
		return url;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public PubAccModel getPubAcc() {
		return pubAcc;
	}

	public Boolean getTodo() {
		return todo;
	}

	public String getUrlaction() {
		return urlaction;
	}

	public String getTodoSourceId() {
		return todoSourceId;
	}

	public String getTodoTitle() {
		return todoTitle;
	}

	public String getTodoTagId() {
		return todoTagId;
	}

	public Integer getModel() {
		return model;
	}

	public List<PubPicModel> getList() {
		return list;
	}
}
