/*
 * Draws a round light that a publication subscription switches on and off: each received value is
 * ANDed with the mask, and the light is lit when any bit survives. Subscribing is delegated to a
 * SubscriptionHelper given this component, and the listener callbacks set the lit flag that paint
 * reads. Removing the listener or losing the connection turns the light off. A null on or off
 * color falls back to the foreground or background color.
 */
package com.sybero.naps;

import com.sybero.util.RTIException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * A round status light that is lit while the subscribed value has any bit
 * of the mask set.
 */
public class NaStatusLight extends JComponent implements SubscriptionListener, SubscriptionComponent
{
	public NaStatusLight()
	{
		// Calls super directly so the 10x10 default is set without going through this class's
		// override.
		super.setPreferredSize(PREFERRED_SIZE);
			
		subHelper = new SubscriptionHelper(this);
	}
	
	public void setPublicationName(String publicationName)
	{
		subHelper.setPublicationName(publicationName);
	}

	public String getPublicationName()
	{
		return subHelper.getPublicationName();
	}
	
	public void setMask(long lMask)
	{
		this.lMask = lMask;
	}

	public long getMask()
	{
		return lMask;
	}

	public void setOnColor(Color c)
	{
		onColor = c;
	}

	public Color getOnColor()
	{
		return onColor;
	}
	
	public void setOffColor(Color c)
	{
		offColor = c;
	}

	public Color getOffColor()
	{
		return offColor;
	}

	// -----------------------------------------------------------------------
	//
	//   SubscriptionComponent
	//
	// -----------------------------------------------------------------------
	//
	public void subscribe(Connection conn) throws RTIException
    {
		subHelper.subscribe(conn);
    }
	
	public void unsubscribe() throws RTIException
    {
		subHelper.unsubscribe();
    }

	// -----------------------------------------------------------------------
	//
	//   SubscriptionListener
	//
	// -----------------------------------------------------------------------
   //
	public void subscriptionReceived(SubscriptionEvent event)
	{
		long lVal;
		
		try {
			// A value that cannot be read as a number, such as an octet sequence, throws here and
			// is ignored, leaving the light as it was.
			lVal = event.asInt64();
		} catch (RuntimeException e) {
			return;
		}
		
		boolean bOld = bActive;
		
		// Example: mask 0x4 and value 6 (binary 110) give 4, so lit; value 3 gives 0, so unlit.
		// The default all-ones mask lights on any non-zero value.
		bActive = ((lVal & lMask) != 0L);
		
		// Repaints only when the state changes, so repeated equal updates cost no drawing.
		if (bActive != bOld)
			this.repaint();
	}
	
	public void listenerRemoved(Subscription sub)
	{
		bActive = false;
		this.repaint();
	}
	
	public void connectionLost(Subscription sub)
	{
		bActive = false;
		this.repaint();
	}
	
	// ----------------------------------------------------------------------
	//
	//   JComponent
	//
	// ----------------------------------------------------------------------
	//
	public void paint(Graphics g)
    {
		Dimension dim = getSize();

		g.setColor(getBackground());
		// The background fills the corners left outside the oval.
		g.fillRect(0,0,dim.width,dim.height);
		
		if (bActive)
			g.setColor(onColor != null ? onColor : getForeground());
		else
			g.setColor( offColor != null ? offColor : getBackground());
		
		// Width and height minus one keep the oval and its outline inside the component bounds.
		g.fillOval(0,0,dim.width-1, dim.height-1);
		g.setColor(getForeground());
		g.drawOval(0,0,dim.width-1, dim.height-1);
    }
	
	public Dimension getPreferredSize()
	{
		return super.getPreferredSize();
	}
	
	public void setPreferredSize(Dimension d)
	{
		// Null restores the 10x10 default instead of clearing the preferred size.
		super.setPreferredSize( (d != null) ? d : PREFERRED_SIZE);
	}
	
	// the light never takes keyboard focus.
	public boolean isFocusable()
	{
		return false;
	}
	
	// -----------------------------------------------------------------------
	//
	//   Members
	//
	// -----------------------------------------------------------------------
	//
	private static final Dimension PREFERRED_SIZE = new Dimension(10,10);

	// my composed responsibilities that solve some problems for me.
	private SubscriptionHelper subHelper;
	private long         lMask = 0xFFFFFFFFFFFFFFFFL;
	private Color        onColor = Color.red;			// On color
	private Color        offColor = Color.white;		// Off color
	/**
	 * Transient because the lit state comes from live data and is rebuilt by the next update.
	 */
	private transient boolean bActive = false;		// true -> lit
	
}
