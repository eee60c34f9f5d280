/*
 * Describes a property backed by a GLG record. Besides generic value access, it exposes the
 * record, the resource and value paths, reload and refresh controls, publication status per
 * publication name, and the enabled and applicable flags. Hint keys declared here are read through
 * getValue. The GLG hint decides whether GlgPropertyEditorManager treats an info as this
 * interface, and each other key carries the value class given by its HintType annotation.
 * Instances are disposable and closeable.
 */
package com.sybero.desktop.config;

import com.genlogic.GlgObject;
import com.sybero.config2.properties.GenericPropertyInfo;
import com.sybero.config2.properties.PropertyInfo;
import com.sybero.desktop.glg.DataType;
import com.sybero.desktop.glg.GlgRecord;
import com.sybero.desktop.glg.Tag;
import com.sybero.desktop.naps.PublicationState;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.util.Disposable;

import java.net.URL;
import java.util.Collection;
import java.util.function.Consumer;
import java.util.logging.Logger;

public interface GlgPropertyInfo<T> extends GenericPropertyInfo<T>, Disposable, DesktopUtils.SafeCloseable
{
	/**
	 * Whenever this hint is true, GlgPropertyEditorManager casts the info to GlgPropertyInfo, so
	 * only implementations of this interface should set it.
	 */
	public static final String	HINT_GLG_PROPERTY			= "hintGlgPropertyType";
	public static final String	DISPOSED 					= "disposed";

	@HintType(type = Boolean.class)
	public static final String	HINT_INTERACTIVE_HTML_HELP	= "interactiveHTMLHelp";
	@HintType(type = URL.class)
	public static final String	HINT_TOOLTIP_URL			= "tooltipUrlLink";
	@HintType(type = URL.class)
	public static final String	HINT_HYPER_LINK				= "hyperLink";
	@HintType(type = Consumer.class)// (newState)
	public static final String 	HINT_CONSTRAIN_ACTION		= "constrainAction";
	@HintType(type = Boolean.class)
	public static final String 	HINT_PUBLIC_PROPERTY 		= "publicProperty";
	@HintType(type = Boolean.class)
	public static final String 	HINT_RESOURCE_PROPERTY 		= "resourceProperty";
	@HintType(type = Boolean.class)
	public static final String HINT_SUPPORTS_LITERAL = "supportsLiteral";
	@HintType(type = Boolean.class)
	public static final String HINT_SUPPORTS_PUBLICATION = "supportsPublication";


	/**
	 * True only for a non-null info whose hint holds Boolean.TRUE. A null info or an absent hint
	 * gives false, while a hint of another type fails the Boolean cast with ClassCastException.
	 */
	public static boolean isGlgProperty(PropertyInfo info)
	{
		Boolean value = info == null ? null : (Boolean)info.getValue(HINT_GLG_PROPERTY);
		return value != null && value;
	}


	void setValue(final String key, final Object value, boolean silent);

	T get();

	GlgRecord getRecord();

	String getResourcePath();
	String getValuePath();

	Logger getLogger();

	void reload(boolean force);

	void value(boolean forceUpdate);

	boolean isPublicProperty();

	boolean isResource();
	
	void setDataTagInfo(Tag.TagInfo info); 	
	
	boolean isAttribue();
	GlgObject getAttribute();
	
	boolean isConstrainSupported();
	
	boolean isPublicationSupported();
	boolean isPublicationConfigured();
	boolean isPublicationConfigured(String name);

	boolean isPublicationConnected();
	boolean isPublicationConnected(String name);

	boolean isPublicationLive(); 
	boolean isPublicationLive(String name); 

	/**
	 * GlgPropertyLabel switches on this state to choose its icon.
	 */
	PublicationState getPublicationState();
	PublicationState getPublicationState(String name);
	void addPublicationStateListener(AbstractGlgRecordProperty.PropertyPublicationStateListener listener);
	void removePublicationStateListener(AbstractGlgRecordProperty.PropertyPublicationStateListener listener);
	
	void setApplicable(boolean applicable, boolean refresh);
	void setEnabled(boolean enabled, boolean refresh);
	
	String getPublicationName();
	Collection<String> getPublicationNames(); 


	DataType getDataType();
	Class getType();

	Collection<GlgPropertyInfo> getSiblings();

	/*
	 * Возвращение закрываемого объекта, закрытие которого приводит к исходному состоянию прокси
	 * */
	DesktopUtils.SafeCloseable suspend();
}
