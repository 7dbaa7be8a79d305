package com.lorremex.shared.response;

import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedCoreException;

/**
 * Response for a command sent to an instrument.
 * 
 */
public class Response {

	/**
	 * An error response with this code is reported by its value text, or by a generic message if
	 * it has no value. It is not reported by its number.
	 */
	public static final int UNKNOWN_ERROR_CODE = 0;

	private byte[] receivedBytes;

    private String value = null;
    
	protected boolean isError;
	
	private int errorCode = UNKNOWN_ERROR_CODE;

	/**
	 * Constructors that take an error code always mark the response as an error. The value-only
	 * constructor always marks success.
	 */
	public Response(int errorCode, String value) {
		this.errorCode = errorCode;
		this.isError = true;
		this.value = value;
	}

    public Response(int errorCode) {
		this.errorCode = errorCode;
		this.isError = true;
	}

    public Response(String value) {
		this.value = value;
		this.isError = false;
	}

    public boolean isError() {
		return isError;
	}

	public String getValue() {
		return value;
	}
	
	/**
	 * Sets the bytes that were received for the response.
	 *
	 * @param receivedBytes the bytes received for the response
	 */
	public void setReceivedBytes(byte[] receivedBytes) {
		this.receivedBytes = receivedBytes;
	}

	/**
	 * Gets the bytes received for the response.
	 *
	 * @return the bytes received for the response.
	 */
	public byte[] getReceivedBytes() {
		// Returns the array given to setReceivedBytes, and is null until then. It is not used in
		// equals or hashCode.
		return receivedBytes;
	}

    public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Returns quietly for a success. An unknown-code error throws M6820, or M6821 with the value.
	 * Any other code throws M6689 with the code, and the value is ignored.
	 */
	public void checkForError() throws SharedCoreException {
		if (isError()) {
			if (getErrorCode() == UNKNOWN_ERROR_CODE) {
				if (value == null)
					throw new SharedCoreException(LogMessage.M6820);
				else
					throw new SharedCoreException(LogMessage.M6821, new Object[] { value });
			}

			throw new SharedCoreException(LogMessage.M6689,
							new Object[] { getErrorCode() });
		}
	}

	/**
	 * Compare <code>this</code> response and the <code>object</code> response.
	 *
	 * @param object  the <code>object</code> to compare with this response.
	 * @return <code>true</code> if and only if the value, error code and error
     * flag are equal to those of <code>object</code>;
     * <code>false</code> otherwise.
	 */
	@Override
	public boolean equals(Object object) {

		if (object != null && object instanceof Response) {
			Response response = (Response) object;
			String respValue = response.getValue();

			return ((value == null) ? (respValue == null) : value.equals(respValue))
							&& errorCode == response.getErrorCode()
							&& isError == response.isError();
		}
		return false;
	}


	/**
	 * Returns a hash code for this <code>Response</code> object.
	 *
	 * @return  a hash code value for this object.
	 */
	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, so equal responses get equal hashes.
		int hash = 3;
		hash = 23 * hash + (this.value != null ? this.value.hashCode() : 0);
		hash = 23 * hash + (this.isError ? 1 : 0);
		hash = 23 * hash + this.errorCode;
		return hash;
	}

}
