package com.lorremex.dacnet.util;

import com.lorremex.dacnet.tam.util.LogMessage;

import java.util.Properties;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Stores mail properties in a Properties object.
 *
 */
public class MailSender {
    public static final String SMTP_PROTOCOL = "smtp";
    public static final String PROTOCOL_PROPERTY = "mail.transport.protocol";
	public static final String HOST_PROPERTY = "host";
	public static final String USER_PROPERTY = "user";
	public static final String SMTP_HOST_PROPERTY = "smtp.host";
	public static final String SMTP_USER_PROPERTY = "smtp.user";
	public static final String SMTP_PSWD_PROPERTY = "smtp.pswd";
	public static final String MAIL_FROM_PROPERTY = "mail.from";
	private Properties mailProperties;
	private String targetAddrStr;

	private String subjectPrefix;

	/**
	 * @param host smtp host property
	 * @param userName smtp user
	 * @param password smtp password
	 * @param sender mail from property
	 * @param targets addressees
	 * @param subjPrefix subject prefix
	 * @throws DacnetException when there is a problem creating addresses
	 */
	public MailSender(String host, String userName, String password,
			String sender, String targets, String subjPrefix) throws DacnetException {
		super();
		setProperties(host, userName, password, sender);
		subjectPrefix = subjPrefix;
		targetAddrStr = targets;
		try {
			// Used only to validate the comma-separated target list; the parsed addresses are
			// discarded and only the raw string is kept. A malformed list is reported as M6812
			// with the raw targets string.
			InternetAddress.parse(targets);
		} catch (AddressException addEx) {
			throw new DacnetException(LogMessage.M6812, new Object[] {targets}, addEx);
		}
	}
	
	public String getTargetAddresses() {
		return targetAddrStr;
	}

	/**
	 * load properties with send parameters
	 * @param host
	 * @param username
	 * @param password
	 * @param sender
	 */
	private void setProperties(String host, String username, String password, String sender) {
		// Properties rejects null values, so a null host, user name, password or sender causes a
		// NullPointerException here. The host and the user name are each stored under both a plain
		// key and an smtp key.
		mailProperties = new Properties();
		mailProperties.put(PROTOCOL_PROPERTY, SMTP_PROTOCOL);
		mailProperties.put(HOST_PROPERTY, host);
		mailProperties.put(USER_PROPERTY, username);
		mailProperties.put(SMTP_HOST_PROPERTY, host);
		mailProperties.put(SMTP_USER_PROPERTY, username);
		mailProperties.put(SMTP_PSWD_PROPERTY, password);
		mailProperties.put(MAIL_FROM_PROPERTY, sender);
	}
	
	/**
	 * @return the props - Send properties
	 */
	public Properties getProperties() {
		// Returns the internal object itself, so changes made by a caller also affect this sender.
		return mailProperties;
	}

	/**
	 * @return the subjectPrefix
	 */
	public String getSubject() {
		// Returns only the prefix; the rest of the subject is not stored here.
		return subjectPrefix;
	}
}
