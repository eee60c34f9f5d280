/*
 * Builds, once, the line-width choices from images 0.png to 9.png stored in this class's own
 * package folder, pairs each icon with its index as a VisualEnumValue, and caches the list.
 */
package com.sybero.desktop.resources.enums.linewidth;

import com.sybero.config2.properties.EnumProperty;
import com.sybero.desktop.config.EnumManager;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.resources.enums.Loader;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import javax.swing.ImageIcon;

public class LineWidthLoader implements Loader
{
	private final List<EnumProperty.EnumValue> enums = new ArrayList<>();

	@Override
	public List<EnumProperty.EnumValue> load()
	{
		// An empty cache triggers loading, so a run where every image failed is retried on the
		// next call.
		if (enums.isEmpty())
		{
			Package pkg = getClass().getPackage();
			
			for (int i = 0 ; i < 10 ; i++ )
			{						
				// The path is built outside the try so the warning below can name the image that
				// failed.
				String path = "/" + pkg.getName().replace(".", "/") + "/" + Integer.toString(i) + ".png";
				try
				{
					URL resource = LineWidthLoader.class.getResource(path);
					ImageIcon icon = new ImageIcon(resource);
					enums.add(new EnumManager.VisualEnumValue(icon, i));
				}
				catch (Exception exc)
				{
					// A failed index is logged and skipped, leaving a gap in the values.
					LogMessageBuilder.create(Level.WARNING)
									.add("load", path)
									.error(exc)
									.log();
				}
			}
		}
		// Returns a read-only view of the cache, not a copy.
		return Collections.unmodifiableList(enums);
	}

}
