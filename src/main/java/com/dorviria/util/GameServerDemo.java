/*
 * Lazily created singleton GameServer whose gameServer method always returns one fixed server
 * name.
 */
package com.dorviria.util;

import com.talvetra.gamesdk.api.GameServer;

public class GameServerDemo implements GameServer{
	
	private GameServerDemo(){}
	
	public static GameServerDemo getInstance(){
		if(instance == null)
			instance = new GameServerDemo();
		return instance;
	}
	
	private static GameServerDemo instance = null;

	@Override
	public String gameServer() {
		return "beijing01";
	}

}
