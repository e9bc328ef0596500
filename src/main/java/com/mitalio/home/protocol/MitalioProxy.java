/*
 * Declares the callbacks for init, exit, login, logout, enter and patch responses, most taking a
 * JSON string, plus a hook that performs a command line.
 */
package com.mitalio.home.protocol;

public interface MitalioProxy {
	void respondInit();
	void respondExit();
	void respondLogin(String json);
	void respondLogout();
	void respondEnter(String json);
	void respondPatch(String json);
	void performCommand(String line);
}
