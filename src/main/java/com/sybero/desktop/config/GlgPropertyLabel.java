/*
 * Property label that picks its icon from the publication state of its GLG property, using the
 * changed icon only when publication is unsupported.
 */
package com.sybero.desktop.config;

import com.sybero.config2.properties.PropertyLabel;
import com.sybero.desktop.naps.PublicationState;

import java.awt.Color;

import javax.swing.ImageIcon;

public class GlgPropertyLabel extends PropertyLabel
{
	public GlgPropertyLabel()
	{
		super();
	}

	public GlgPropertyLabel(String defaultTooltip)
	{
		super(defaultTooltip);
	}

	public GlgPropertyLabel(Color changedColor, Color unchangedColor, Color disableChangedColor, Color disableUnchangedColor)
	{
		super(changedColor, unchangedColor, disableChangedColor, disableUnchangedColor);
	}

	public GlgPropertyLabel(Color changedColor, Color unchangedColor, Color disableChangedColor, Color disableUnchangedColor, String defaultTooltip)
	{
		super(changedColor, unchangedColor, disableChangedColor, disableUnchangedColor, defaultTooltip);
	}

	protected void updateModifiedState()
	{
		// The cast throws ClassCastException if the label was given a property that is not a
		// GlgPropertyInfo.
		GlgPropertyInfo propertyInfo = (GlgPropertyInfo)getProperty();
		ImageIcon icon = null;

		if(propertyInfo != null)
			switch(propertyInfo.getPublicationState())
		{
				case Unsupported:
				{
					boolean changed = propertyInfo.isModified();
					Boolean editActiveHint = (Boolean)propertyInfo.getValue("hintEditActive");
					// A true hintEditActive hint shows the changed icon even when isModified is
					// false. With neither, the icon stays null.
					if(changed || (editActiveHint != null && editActiveHint))
						icon = getChangedIcon();
					break;
				}
				default:
				{
					icon = propertyInfo.getPublicationState().getImage();
				}
		}

		// Reference comparison skips setIcon when the same icon object is already shown.
		if(icon != getIcon())
			setIcon(icon);
	}
}
