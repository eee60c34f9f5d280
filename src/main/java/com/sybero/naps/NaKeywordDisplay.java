package com.sybero.naps;

import com.sybero.util.RTIException;

import javax.swing.JTextField;

/**
 *  A keyword field display intended for bit-weighted enumerations.
 */
public class NaKeywordDisplay extends JTextField implements SubscriptionListener, SubscriptionComponent 
{
	public NaKeywordDisplay() 
	{
		subHelper = new SubscriptionHelper(this);
		saKeyword = new String[0];
		szDefaultKeyword = "";
	}


	/** 
	Set the string to display for given enum value.
	 */
	public void setKeyword(String[] sKeyword) 
	{
		// The array is stored as given, not copied.
		this.saKeyword = sKeyword;
	}

	/** Set the string to return for the given enum value. **/

	public void setKeyword(int iValue, String szKeyword) 
	{
		// The index must lie within the current array; it does not grow.
		saKeyword[iValue] = szKeyword;
	}

	/** Get an list of all defined keywords. **/

	public String[] getKeyword() 
	{
		return saKeyword;
	}

	/** Gets the keyword associated with an enum value. **/

	public String getKeyword(int iValue) 
	{
		return saKeyword[iValue];
	}

	/**
	 * Sets the name of the publication from which values will be received.
	 *
	 * If this component is already subscribed to a publication, then the new
	 * publication won't be subscribed to until subscribe() is invoked again.
	 */
	public void setPublicationName(String szPublication) 
	{
		subHelper.setPublicationName(szPublication);
	}


	/**
	 * Returns the name of the publication associated with this component.
	 */
	public String getPublicationName() 
	{
		return subHelper.getPublicationName();
	}

	/**
	 *  Sets the bitmask used to filter values we get from the associated publication. 
	 */
	public void setMask(long lMask) 
	{
		this.lMask = lMask;
	}

	/**
	 *  Gets the bitmask used to filter values.
	 */
	public long getMask() 
	{
		return lMask;
	}

	/** Value to display if we have no other defined values **/

	public void setDefaultKeyword(String val) 
	{
		szDefaultKeyword = val;
	}

	/** Default keyword to use for fallback cases. **/

	public String getDefaultKeyword() 
	{
		return szDefaultKeyword;
	}


	/**
	 * Subscribes to the publication defined by getPublicationName().
	 *
	 * @param  connection the proxy-connection to use for creating the 
	 *		subscription
	 * @throws RTIException, if the subscription fails for some reason.
	 */
	public void subscribe(Connection connection) throws RTIException 
	{
		subHelper.subscribe(connection);
	}


	/**
	 * Removes any current publication-subscription. Does nothing if not 
	 * currently subscribed.
	 */
	public void unsubscribe() throws RTIException 
	{
		subHelper.unsubscribe();
	}


	/** 
	 *  Set the text field to the keyword at the given enum value
	 */
	private void setDisplayedKeyword(int iValue) 
	{
		String szKeyword;
		// A negative, out-of-range or missing index shows the default keyword.
		if (iValue < 0 || saKeyword == null || iValue >= saKeyword.length) { 
			szKeyword = szDefaultKeyword;
		} else {
			szKeyword = saKeyword[iValue];
			// An empty or null entry also falls back to the default.
			if (szKeyword == null || szKeyword.length() == 0) {
				szKeyword = szDefaultKeyword;
			}
		}
		// A null default shows as empty text.
		if (szKeyword == null) { szKeyword = ""; }
		setText(szKeyword);
	}


	public void subscriptionReceived(SubscriptionEvent event) 
	{
		long lval;
		// Events with no integer value are ignored.
		try { lval = event.asInt64(); }
		catch (RuntimeException ex) { return; }
		// in what follows, we assume that the incoming value
		// will always match a keyword, so we don't check for
		// redraws

		setDisplayedKeyword( getMaskedValue(lval) );
	}

	// ignored interface methods

	public void listenerRemoved(Subscription sub) { }
	public void connectionLost(Subscription sub) { }


	private int getMaskedValue(long lbits) 
	{
		int iResult = 0;
		// the result is a 'compressed' value, independent
		// of the mask.  as we're just taking masked or one bits
		// one at a time, we know we don't need more bits than 
		// our potential values ever requires.  The mask itself
		// allows us to eliminate spurious junk bits.
		long lbit = 0x8000000000000000L;
		// Collects the bits selected by the mask from high to low into a packed value. For
		// example, mask 0xA with value 0x8 picks bits 3 and 1, which are 1 and 0, giving 2. With
		// more than 32 mask bits, the earliest picked bits are shifted out of the int.
		for (int i = 63; i >= 0; i --) {
			if (0 != (lbit & lMask)) {
				iResult <<= 1;
				if (0 != (lbits & lbit)) {
					iResult ++;
				}
			}
			lbit = lbit >>> 1;
		}
		return iResult;
	}

	private String[] saKeyword;
	/**
	 * The default mask uses the low four bits, giving keyword indexes 0 to 15.
	 */
	private long lMask = 0xF;

	private SubscriptionHelper subHelper;
	private String szDefaultKeyword;
} // end of class NaKeywordDisplay
