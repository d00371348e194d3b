/*
 * Declares starting, stopping, and pushing a text message to one user by id.
 */
package com.garneno.wotu.socket;

public interface ISocketIOService {

	/**
	 * 启动服务
	 */
	void start();

	/**
	 * 停止服务
	 */
	void stop();

	/**
	 * 推送信息
	 */
	void pushMessageToUser(String userId,String message);

}
