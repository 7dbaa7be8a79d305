package com.lorremex.shared.session;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * A session object consisting of a generic java map, defined name, version and
 * user values.
 */
public class ApplicationSession implements Serializable
{
    /**
     * Fixed so that session files written earlier still deserialize after compatible class
     * changes. Changing it makes readSession fail on existing files, and it then logs a warning
     * and returns null.
     */
    private static final long serialVersionUID = -3452392675034232112L;
    
    private static final String        DEFAULT_USER    = "unknown";
    private static final String        DEFAULT_NAME    = "unknown";
    private static final int           DEFAULT_VERSION = -1;
    
    private String                     sessionName;
    private String                     sessionUser;
    private Integer                    sessionVersion;
    
    /**
     * Values must be Serializable so the whole session can go through ObjectOutputStream. Any map
     * passed to setSessionMap must itself be serializable, or writeSession only logs a warning.
     */
    private Map<String, Serializable> sessionMap;

    
    /**
     * Constructor.
     */
    public ApplicationSession ()
    {
        // set defaults.
        this (DEFAULT_NAME, DEFAULT_USER, DEFAULT_VERSION);
    }

    
    /**
     * Constructor
     * 
     * @param version
     *            the version
     * @param user
     *            the user
     * @param name
     *            the name
     */
    public ApplicationSession (String name, String user, Integer version)
    {
        this.sessionName = name;
        this.sessionUser = user;
        this.sessionVersion = version;
        // TreeMap keeps keys in sorted order and rejects null keys.
        this.sessionMap = new TreeMap<> ();
    }

    
    /**
     * @return the user
     */
    public String getSessionUser ()
    {
        return sessionUser;
    }

    
    /**
     * @param user
     *            the user to set
     */
    public void setSessionUser (String user)
    {
        this.sessionUser = user;
    }

    
    /**
     * @return the version
     */
    public Integer getSessionVersion ()
    {
        return sessionVersion;
    }

    
    /**
     * @param version
     *            the version to set
     */
    public void setSessionVersion (Integer version)
    {
        this.sessionVersion = version;
    }

    
    /**
     * @return the name
     */
    public String getSessionName ()
    {
        return sessionName;
    }

    
    /**
     * @param name
     *            the name to set
     */
    public void setSessionName (String name)
    {
        this.sessionName = name;
    }

    
    /**
     * Map getter for key/value pairs.
     * 
     * @return the Map
     */
    public Map<String, Serializable> getSessionMap ()
    {
        // Returns the live map, so a caller's edits go straight into the session.
        return sessionMap;
    }

    
    /**
     * Method setSessionMap
     * 
     * @param prefsMap
     *            the prefsMap to set
     */
    public void setSessionMap (Map<String, Serializable> prefsMap)
    {
        // Keeps the caller's map itself, not a copy.
        this.sessionMap = prefsMap;
    }
}
