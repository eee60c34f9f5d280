/*
 * Builds, once, the line-type choices from images 0.png to 31.png stored in this class's own
 * package folder, pairs each icon with its index as a VisualEnumValue, and caches the list.
 */
package com.sybero.desktop.resources.enums.linetype;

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

public class LineTypeLoader implements Loader
{

	private final List<EnumProperty.EnumValue> enums = new ArrayList<>();
	
	@Override
	public List<EnumProperty.EnumValue> load()
	{
		// Loading happens only while the cache is empty, so if every image failed the next call
		// tries all indexes again.
		if (enums.isEmpty())
		{
			Package pkg = getClass().getPackage();
			// A failure for one index is logged and that index skipped, so the stored values need
			// not be contiguous.
			for (int i = 0 ; i < 32 ; i++ )
			{
				try
				{
					String path = "/" + pkg.getName().replace(".", "/") + "/" + Integer.toString(i) + ".png";
					URL resource = LineTypeLoader.class.getResource(path);
					ImageIcon icon = new ImageIcon(resource);
					enums.add(new EnumManager.VisualEnumValue(icon, i));
				}
				catch (Exception exc)
				{
					LogMessageBuilder.create(Level.WARNING).error(exc).operation("loadEnumerations").log();
				}
			}
		}
		// Callers get a read-only view of the cached list rather than a copy.
		return Collections.unmodifiableList(enums);
	}

}
