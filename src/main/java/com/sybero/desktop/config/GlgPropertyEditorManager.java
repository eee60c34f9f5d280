/*
 * Chooses the editor component for a property description. Properties carrying the GLG hint get
 * the geo-point editor when their value type is GeoPoint and the general GLG editor otherwise.
 * PropertyEx and generic infos are resolved by value type through createImpl, and anything still
 * unresolved goes to createImpl(info). A final read-only editor means the method never returns
 * null.
 */
package com.sybero.desktop.config;

import com.sybero.config2.properties.GenericPropertyInfo;
import com.sybero.config2.properties.PropertyEditor;
import com.sybero.config2.properties.PropertyInfo;
import com.sybero.config2.properties.editors.SafeReadonlyEditor;
import com.sybero.desktop.glg.GeoPoint;
import com.sybero.desktop.logging.LogMessageBuilder;

import java.util.logging.Level;

public class GlgPropertyEditorManager extends AbstractGlgPropertyEditorManager
{
	@Override
	@SuppressWarnings("unchecked")
	protected PropertyEditor create(PropertyInfo info)
	{
		PropertyEditor editor = null;
		if(GlgPropertyInfo.isGlgProperty(info))
		{
			Class type = ((GlgPropertyInfo)info).getType();
			if(type == null)
			{
				// A missing value type is logged and replaced by a placeholder class that is not
				// GeoPoint, so the general GLG editor is chosen below.
				type = UnknownError.class;

				LogMessageBuilder.create(Level.SEVERE)
				.operation("propertyeditormanager.create")
				.add("property", info.getDisplayName())
				.add("valuetype", "unknown")
				.log();
			}
			if(type == GeoPoint.class)
				editor = new GlgGPropertyEditor();
			else
				editor = new GlgPropertyEditor();
		}
		else if(info instanceof PropertyEx)
			editor = createImpl(((PropertyEx)info).getType(), info);
		else if(info instanceof GenericPropertyInfo)
		{
			try
			{
				editor = byGenericType((GenericPropertyInfo)info);
			}
			catch(ReflectiveOperationException e)
			{
				LogMessageBuilder.create(Level.SEVERE)
				.operation("propertyeditormanager.create")
				.add("property", info.getDisplayName())
				.add("value", "unknown")
				.error(e)
				.log();
			}
		}
		
		if(editor == null)
			editor = createImpl(info);

		if(editor == null)
		{
			LogMessageBuilder.create(Level.SEVERE)
			.operation("propertyeditormanager.create")
			.add("property", info.getDisplayName())
			.add(info.getClass().getName(), "no explicit editor type")
			.log();

			// Last resort: shows the info's toString as read-only text, or an empty string when
			// the info is null.
			editor = new SafeReadonlyEditor()
			{
				public Object getPropertyValue(PropertyInfo info)
				{
					return info == null ? "" : info.toString();
				}
			};
		}

		return editor;
	}

	protected PropertyEditor byGenericType(GenericPropertyInfo info) throws ReflectiveOperationException
	{
		// The runtime class's public no-argument get method supplies the value type. For example,
		// a subclass whose get returns Integer passes Integer.class to createImpl.
		return createImpl(info.getClass().getMethod("get").getReturnType(), info);
	}
}
