package com.lorremex.common.tdf;

import java.util.StringTokenizer;

/**
 * Represends a collection of comment lines (beginning with #).
 * TDF files may contain comments interspersed anywhere in the file.
 * <p>
 * In multi-line mode each "#"-separated section keeps a single leading marker. For example: <br>
 * <code>## This will be become one comment area</code><br>
 * will make <code># This will become one comment area</code><br>
 */
public class TdfComment extends TdfFileEntry {

	private StringBuffer buffer;

	/**
	 * Create a TDF comment object.
	 * 
	 * @param comment The comment string.
	 */
	public TdfComment(String comment) {
		// true selects single-line mode.
		this(comment, true);
	}

	/**
	 * Create a TDF comment object.
	 * 
	 * @param comment The comment string.
	 * @param singleLine Is this a multiline comment or a single line comment?
	 */
	public TdfComment(String comment, boolean singleLine) {
		this.buffer = new StringBuffer();
		if (singleLine) {
			// The text is kept verbatim, and a CRLF ends the line.
			this.buffer.append(comment).append("\r\n");
		} else {
			// StringTokenizer skips empty tokens, so runs of '#' collapse to a single marker. "##
			// a#b" becomes "# a#b", and a CRLF ends the line.
			StringTokenizer st = new StringTokenizer(comment, "#");
	        while (st.hasMoreTokens()) {
				String token = st.nextToken();
				this.buffer.append("#" + token);
			}
			this.buffer.append("\r\n");
		}
	}
	/**
	 * Add comment line to this set of comments.
	 * 
	 * @param comment String to add.
	 */
	public void append(String comment) {
		this.buffer.append(comment).append("\r\n");
	}
	/**
	 * Return the string representation of this set of comments.
	 * 
	 * @return String representation of the comments
	 */
	@Override
	public String toString() {
		return this.buffer.toString();
	}
}
