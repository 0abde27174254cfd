package com.peltetra.framework;

import java.util.Hashtable;

/**
 * The game's role, as key/value pairs (e.g. Role_Id, Role_Name, Server_Id), handed to a user
 * plug-in by setGameUserInfo.
 */
public class GameUserInfo extends Hashtable<String, String> {

	/**
	 * As a Hashtable it refuses null keys and values.
	 */
	private static final long serialVersionUID = 1L;
}
