/*
 * Builds an "access" command that carries a security level and a password, e.g. factory with
 * password p gives "access --factory p\n"; the level and password can be read back through setType
 * and getPassword.
 */
package com.lorremex.isus.sunacom.command;

import com.lorremex.shared.command.Command;

public class AuthenticateCommand extends Command {
	private static final String accessCommand = "access";
	public enum SecurityLevel {
		 user		/* User access (View all Settings)*/
		,factory 	/* Factory access (Change All setting) */
	}
	
	private SecurityLevel setType;
	private String password;
	
	public AuthenticateCommand(SecurityLevel setType, String password) {
		this.setType = setType;
		this.password = password;
		setCommand(accessCommand + " --" + setType + " " + password + "\n");

	}
	public SecurityLevel setType() {
		return setType;
	}
	
	public String getPassword() {
		return password;
	}
}
