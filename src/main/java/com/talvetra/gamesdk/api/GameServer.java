/*
 * Interface through which the game supplies its server as a string; SDKKit.setGameServer stores an
 * implementation.
 */
package com.talvetra.gamesdk.api;

/**
 * 游戏方提供的服务器信息。
 */
public interface GameServer {

	String gameServer();
}
