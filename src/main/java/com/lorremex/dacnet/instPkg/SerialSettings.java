package com.lorremex.dacnet.instPkg;

import com.lorremex.dacnet.util.InvalidParamException;

import java.io.Serializable;

/**
 * Holds one connection's baud rate, data bits, stop bits and parity. The int and String setters
 * never reject a value; anything unrecognised falls back to a default.
 */
public class SerialSettings implements Serializable{
	private static final long serialVersionUID = 5147500545955181177L;

	/**
	 * getParityNumber returns these codes: None is 0, Odd is 1, Even is 2. MARK and SPACE have no
	 * Parity constant, so getParityNumber never returns 3 or 4.
	 */
	public static final int PARITY_NONE = 0;
	public static final int PARITY_ODD = 1;
	public static final int PARITY_EVEN = 2;
	public static final int PARITY_MARK = 3;
	public static final int PARITY_SPACE = 4;
	
	/**
	 * An ordinal here is not the bit count (FIVE has ordinal 0), so use getDataBitsInt for the
	 * number.
	 */
	public static enum DataBits {
		FIVE,
		SIX,
		SEVEN,
		EIGHT
	}

	/**
	 * Stop Bit settings.
	 */
	public static enum StopBits {
		ONE,
		TWO
	}

	/**
	 * Parity settings.
	 */
	public static enum Parity {
		/**
		 * Declaration order differs from the numeric codes. Even has ordinal 1 but maps to
		 * PARITY_EVEN (2), so never use ordinal() as the code.
		 */
		None,
		Even,
		Odd
	}
	
	/** Baud rate setting. */
	private BaudRate baudRate;
	private DataBits dataBits;
	private StopBits stopBits;
	private Parity parity;
	
	/**
	 * No argument constructor.
	 */
	public SerialSettings() {
	 	// Do nothing
	}

	/**
	 * Constructor.
	 * @param baudRate the Instrument baud rate
	 * @param dataBits the data bits setting
	 * @param stopBits the stop bits setting
	 * @param parity the parity setting
	 * @throws InvalidParamException if a given param is invalid
	 */
	public SerialSettings(int baudRate, int dataBits, int stopBits, String parity) throws InvalidParamException {
		// BaudRate.getValue is the only call here declared to throw InvalidParamException. The
		// other settings fall back to defaults instead.
		setBaudRate(BaudRate.getValue(baudRate));
		setDataBits(dataBits);
		setStopBits(stopBits);
		setParity(parity);
	}

	/**
	 * Get the baud rate.
	 * @return the baud rate
	 */
	public BaudRate getBaudRate() {
		return baudRate;
	}
	
	/**
	 * Set the baud rate.
	 * @param baudrate the baud rate to set
	 */
	public final void setBaudRate(BaudRate baudrate) {
		this.baudRate = baudrate;
	}

	/**
	 * Get the number of data bits for this serial connection.
	 * @return the data bits value in the Enum type
	 */
	public DataBits getDataBits() {
		return dataBits;
	}

	/**
	 * Get the number of data bits in Integer.
	 * @return the data bits value as Integer
	 */
	public int getDataBitsInt() {
		// Switching on a null enum throws NullPointerException. After the no-argument constructor,
		// a data bits setter must run before this.
		int dataBits = 0;
		switch (this.dataBits) {
			case FIVE:
				dataBits = 5;
				break;
			case SIX:
				dataBits = 6;
				break;
			case SEVEN:
				dataBits = 7;
				break;
			case EIGHT:
				dataBits = 8;
				break;
			default:
				break;
		}
		return dataBits;
	}

	/**
	 * Set the number of data bits for this serial connection.
	 * @param dataBits data bits in Enum type
	 */
	public void setDataBits(DataBits dataBits) {
		this.dataBits = dataBits;
	}
	
	/**
	 * Set the number of data bits for this serial connection.
	 * @param dataBits data bits in integer
	 */
	public final void setDataBits(int dataBits) {
		// Any value other than 5, 6 or 7 becomes EIGHT, so 8, 0 and -1 all give EIGHT without an
		// error.
		switch (dataBits) {
			case 5:
				this.dataBits = DataBits.FIVE;
				break;
			case 6:
				this.dataBits = DataBits.SIX;
				break;
			case 7:
				this.dataBits = DataBits.SEVEN;
				break;
			default:
				this.dataBits = DataBits.EIGHT;
				break;
		}
	}

	/**
	 * Get the number of stop bits for this serial connection.
	 * @return the stop bits value in the Enum type
	 */
	public StopBits getStopBits() {
		return stopBits;
	}

	/**
	 * Get the stop bits value in Integer.
	 * @return the stop bits value in integer
	 */
	public int getStopBitsInt() {
		// As with data bits, stopBits must be set first, or the switch throws
		// NullPointerException.
		int stopBits = 0;
		switch (this.stopBits) {
			case ONE:
				stopBits = 1;
				break;
			case TWO:
				stopBits = 2;
				break;
			default:
				break;
		}
		return stopBits;
	}

	/**
	 * Set the number of stop bits for this serial connection.
	 * @param stopBits stop bits in Enum value
	 */
	public void setStopBits(StopBits stopBits) {
		this.stopBits = stopBits;
	}
	
	/**
	 * Set the number of stop bits for this serial connection.
	 * @param stopBits the stop bits in integer
	 */
	public final void setStopBits(int stopBits) {
		// Only 2 selects TWO. For example, 0 and 3 both become ONE.
		switch (stopBits) {
			case 1:
				this.stopBits = StopBits.ONE;
				break;
			case 2:
				this.stopBits = StopBits.TWO;
				break;
			default:
				this.stopBits = StopBits.ONE;
				break;
		}
	}

	/**
	 * Get the parity value.
	 * @return the parity value in the Enum format
	 */
	public Parity getParity() {
		return parity;
	}

	/**
	 * Set the parity bit for this serial connection.
	 * @param parity the parity in Enum type
	 */
	public void setParity(Parity parity) {
		this.parity = parity;
	}
	
	/**
	 * Set the parity bit for this serial connection.
	 * @param parity the parity in string
	 */
	public final void setParity(String parity) {
		// The match is case-sensitive against the constant names "None", "Even" and "Odd", so
		// "even" falls back to None. A null argument throws NullPointerException.
		if (parity.equals(Parity.None.toString())) {
			this.parity = Parity.None;
		} else if (parity.equals(Parity.Even.toString())) {
			this.parity = Parity.Even;
		} else if (parity.equals(Parity.Odd.toString())) {
			this.parity = Parity.Odd;
		} else {
			this.parity = Parity.None;
		}
	}

	/**
	 * Get the parity value.
	 * @return the parity value in int
	 */
	public int getParityNumber() {
		// Maps to the PARITY_* codes, not to declaration order: Odd gives 1 and Even gives 2. An
		// unset parity throws NullPointerException at the switch.
		int parity = 0;
		switch(this.parity) {
			case None:
				parity = 0;
				break;
			case Even:
				parity = 2;
				break;
			case Odd:
				parity = 1;
				break;
			default:
				parity = 0;
				break;
		}
		return parity;
	}
}
