package com.sybero.naps;

import com.sybero.util.RTIException;

import javax.swing.JTextField;

/**
 *  A generic value-type field display.  By default, the text field is non-editable.  It accepts force updates
 *  only when reset() is called, and passively updates only when the value changes.  
 */
public class NaFieldDisplay extends JTextField implements SubscriptionListener, SubscriptionComponent 
{

	/** Create a FieldDisplay. **/

	public NaFieldDisplay() 
	{
		subHelper = new SubscriptionHelper(this);
		setEditable(false);
	}


	/**
	 * Sets the name of the publication from which values will be received.
	 *
	 * If this component is already subscribed to a publication, then the new
	 * publication won't be subscribed to until subscribe() is invoked again.
	 */
	public void setPublicationName(String sPublication) { 
		subHelper.setPublicationName(sPublication);
	}

	/** Return the name of the publication associated with this component. **/

	public String getPublicationName() { 
		return subHelper.getPublicationName();
	}

	/**
	 * Sets the format string used for displaying values from Real32 and
	 * Real64 type publications.
	 */
	public void setDecimalFormat(String s) { 
		sNumberFormat = s;
	}

	/** Returns the format string used to display Real values. **/

	public String getDecimalFormat() { 
		return sNumberFormat; 
	}

	/**
	 * Sets the base number used for displaying int types.  Valid values 
	 * are 10 (the default), 16, 8 and 2 (corresponding to decimal, hexadecimal, 
	 * octal, and binary, respectively.  Note that when using a numeric base 
	 * other than 10, the format string is unused and the conversion is based 
	 * on the bit size as given by the publication type.
	 */
	public void setNumberBase(int base) {
		// note that unlike the RTI Table Widget, we don't really care about
		// the actual width of the item, as we could get values both shorter
		// or longer than what we have here.  So use the theoretical width
		// as given by the publication type.

		switch(base) {
			case 2:
			case 8:
			case 10:
			case 16:
				// Only bases 2, 8, 10 and 16 are accepted.
				iBase = base;
				break;
			default:
				throw new IllegalArgumentException("numberBase");
		}
	}

	/**
	 * Returns the current base number we're using to display values.
	 */
	public int getNumberBase() {
		return iBase;
	}

	/**
	 * Sets a flag indicating whether to display the engineering units
	 * of the subscribed publication, if defined.
	 */
	public void setDisplayUnits(boolean bVal) {
		bUnits = bVal;
	}

	/** Get the flag indicating if we're displaying units **/

	public boolean isDisplayUnits() {
		return bUnits;
	}

	/** Set the current display to render the value independent of whether it has changed. **/

	public void reset() {
		// Clearing bSet makes the next value draw even if it equals the last one shown.
		bSet = false;
		setText("");
	}



	/**
	 * Subscribes to the publication defined by getPublicationName().
	 *
	 * @param  connection the proxy-connection to use for creating the 
	 *		subscription
	 * @throws RTIException, if the subscription fails for some reason.
	 */
	public void subscribe(Connection connection) throws RTIException {
		subHelper.subscribe(connection);
	}


	/**
	 * Removes any current publication-subscription. Does nothing if not 
	 * currently subscribed.
	 */
	public void unsubscribe() throws RTIException {
		subHelper.unsubscribe();
	}


	private String formatNumber(boolean bReal, long val, double dval, int base, int bitWidth) 
	{
		String s;
		// Decimal reals use the format string, and negative decimal integers print directly.
		// Everything else is formatted by NaUtils using the type's bit width.
		if (base == 10 && bReal) { s = NaUtils.format(dval, sNumberFormat); }
		else if (base == 10 && val < 0) { s = Long.toString(val); }
		else { s = NaUtils.format(val, base, bitWidth); }
		return s;
	}

	private void setDisplay(String s, long lval, double dval) {
		// we pass lval and dval separately as we may not be
		// able to fully quantify lval as a double
		setText(s);
		bSet = true;
		lOldval = lval;
		dOldval = dval;
	}

	public void subscriptionReceived(SubscriptionEvent event) {
		boolean bIsRealNumber = false;
		double dval;
		long lval;
		// Both conversions must succeed, or the event is ignored.
		try { dval = event.asReal64(); lval = event.asInt64(); }
		catch (RuntimeException ex) { return; }

		// Skips redrawing when neither the integer nor the real value has changed.
		if (bSet && lval == lOldval && dval == dOldval) { return; }

		Subscription sub = event.getSubscription();
		// determine bitwidth; real types fall through to the int type of the same width
		switch (sub.getPublicationType().value()) {
		case PublicationType._INT8:
			iBitWidth = 8; break;
		case PublicationType._INT16:
			iBitWidth = 16; break;
		case PublicationType._REAL32:
			bIsRealNumber = true;
		case PublicationType._INT32:
			iBitWidth = 32; break;
		case PublicationType._REAL64:
			bIsRealNumber = true;
		case PublicationType._INT64:
			iBitWidth = 64; break;
		// Unlisted types are formatted as 32 bits wide.
		default:
			iBitWidth = 32; break;
		}
		String s = formatNumber(bIsRealNumber, lval, dval, iBase, iBitWidth);
		if (bUnits) {
			String sUnits = sub.getEngineeringUnits();
			// Units are appended after a single space, and only when they are non-empty.
			if (sUnits.length() > 0) { s += " " + sUnits; }
		}
		setDisplay(s, lval, dval);
	}

	// ignored interface methods

	public void listenerRemoved(Subscription sub) { }
	public void connectionLost(Subscription sub) { }



	/**
	 * Default format for Real values when none is set.
	 */
	private String sNumberFormat = "########0.0####";

	private SubscriptionHelper subHelper;

	private int iBase = 10;
	private transient int iBitWidth;
	private transient boolean bUnits = false;

	private transient long lOldval;
	private transient double dOldval;
	private transient boolean bSet = false;
} // end of class NaFieldDisplay
