/*
 * Checked exception that carries only a message, so callers must declare or handle an out-of-range
 * parameter.
 */
package com.lorremex.dacnet.util;

/**
 * Thrown when a parameter or setting value is outside the values it may take.
 */
public class InvalidParamException extends Exception {

    private static final long serialVersionUID = 6038291734627309178L;

    public InvalidParamException(String message) {
        super(message);
    }
}
