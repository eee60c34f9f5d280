/*
 * Supplies properties whose values live in memory or behind supplier and consumer functions
 * instead of a property store, plus helpers that spread reload requests and enablement or
 * applicability changes over many properties. Reloadable is the shared reload hook: Reloader
 * drives it from Observer updates, RegistryReloadable clears a cache entry before notifying, and
 * ReloadableComposite passes one reload on to many hooks. Each Primitive*Property keeps a working
 * value and a committed reload value. A "propertyCommit" notification copies the working value
 * into reload, and a "propertyReload" notification publishes reload again and resets the working
 * value to it, with a reloading flag that blocks re-entry.
 */
package com.sybero.config2.properties;

import com.sybero.config2.AbstractConfigurationModel;
import com.sybero.unc.NaUNC;
import com.sybero.util.ComponentUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Logger;

@SuppressWarnings("javadoc")
public class GenericPropertyUtils
{
	public static interface Reloadable
	{
		/** notifies the property implementation that the value of the property has been altered 
		 * (if any caches are dependent on storing property store values then they need to be evicted) */
		public void reload( );
	}

	/**
	 * Adapts a Reloadable to Observer so any observable update triggers a reload; the update
	 * argument and source are ignored.
	 */
	public static class Reloader implements Observer
	{
		private final Reloadable delegate;
		/**
		 * True only while delegate.reload() runs, so an update that reaches this observer from
		 * inside that reload is dropped instead of recursing.
		 */
		private boolean working = false;

		public Reloader(Reloadable delegate)
		{
			this.delegate = delegate;
		}

		@Override
		public void update(Observable o, Object arg)
		{
			if (working == false)
			{
				try
				{
					// Set before the call so nested updates see it; the finally resets it even
					// when reload throws, so later updates are not blocked forever.
					working = true;
					delegate.reload( );
				}
				finally { working = false; }
			}
		}
	}

	/**
	 * Keeps no value of its own: reads go through getter and writes through setter, and default
	 * support is switched off because there is no separate default to restore.
	 */
	public static class FunctionProperty<Type> extends Property implements Reloadable, GenericPropertyInfo<Type>
	{
		private final Supplier<Type> getter;
		private final Consumer<Type> setter;

		public FunctionProperty(String displayName, Logger logger, Consumer<Type> setter, Supplier<Type> getter)
		{
			super(displayName, logger);
			this.getter = getter;
			this.setter = setter;
			setDefaultSupported(false);
		}
		// supplier only
		public FunctionProperty(String displayName, Logger logger, Supplier<Type> supplier)
		{
			// Read-only variant: the consumer does nothing and writeable is cleared, so set()
			// becomes a no-op.
			this(displayName, logger, (Consumer<Type>) o -> { }, supplier);
			setWriteable(false);
		}
		@Override
		public Type get() { return getter.get( ); }
		@Override
		public void set(Type value)
		{
			// A non-writeable property ignores the value silently and sends no "propertyValue"
			// notification.
			if ( isWriteable( ) )
			{
				setter.accept(value);
				sendNotification( "propertyValue" );
			}
		}
		@Override
		public void reload()
		{
			// Nothing is cached here, so a reload only tells observers to read again through the
			// getter.
			sendNotification("propertyReload");
		}
		@Override
		protected Object getPropertyValue( )
		{
			return get( );
		}
		@Override
		protected Object getDefaultPropertyValue( )
		{
			// There is no distinct default, so the default reported is whatever the getter yields
			// now.
			return getter.get( );
		}
		@Override
		public void delete( )
		{
			// this property has no persistent storage
		}
		@Override
		protected void restoreDefaultImpl( )
		{
			// no stored value to restore
		}
	}

	/**
	 * Reload hook for store-backed properties that share a PropertyCache.
	 */
	public static class RegistryReloadable implements Reloadable
	{
		private final AbstractRegistryProperty property;
		private final PropertyCache cache;

		public RegistryReloadable(AbstractRegistryProperty property, PropertyCache cache)
		{
			this.property = property;
			this.cache = cache;
		}

		@Override
		public void reload()
		{
			// The cache entry for this leaf is cleared before the notification, so observers
			// reacting to "propertyReload" read the store again rather than a cached value.
			cache.clear( property.getRegistryLeaf( ) );
			property.sendNotification( "propertyReload" );
		}
	}

	public static class ReloadableComposite implements Reloadable
	{
		/**
		 * Insertion order sets the order of reload calls, and adding the same Reloadable twice
		 * keeps one entry, so it reloads once.
		 */
		private final Set<Reloadable> components = new LinkedHashSet<Reloadable>( );

		public ReloadableComposite( )
		{ }
		public ReloadableComposite(Reloadable... reloadables)
		{
			components.addAll( Arrays.asList( reloadables ) );
		}
		public void add(Reloadable... reloadables)
		{
			components.addAll( Arrays.asList( reloadables ) );
		}
		public void remove(Reloadable... reloadables)
		{
			components.removeAll( Arrays.asList( reloadables ) );
		}
		@Override
		public void reload()
		{
			// Iterates over a copy, so a component that adds to or removes from this composite
			// during its reload does not disturb the loop; null entries are skipped.
			for (Reloadable reloadable : components.toArray(new Reloadable[components.size( )]))
			{
				if (reloadable != null) reloadable.reload( );
			}
		}
	}

	public static class PrimitiveStringProperty extends AbstractStringCompositeProperty implements Reloadable
	{
		private String value;
		/**
		 * Last committed value; a reload restores the working value to this.
		 */
		private String reload;
		public PrimitiveStringProperty(String displayName, String defaultValue, Logger logger)
		{
			super(displayName, logger);
			reload = defaultValue;
			value = reload;
			// Registers this object under the key "Reloadable" as a value hint, so code holding
			// only the property can reach its reload hook.
			setValue( Reloadable.class.getSimpleName(), this );
		}
		@Override
		protected String computeValue() throws PropertyIOException
		{
			return value;
		}
		@Override
		public void setValue(String value) throws PropertyIOException
		{
			this.value = value;
			setPropertyValue( this.value, "propertyValue" );
		}

		private boolean  reloading = false;
		@Override
		public void sendNotification(Object key)
		{
			if ("propertyReload".equals( key ))
			{
				// Restores only when the working value differs from the committed one; a null
				// working value skips the restore. Example: default "a", setValue("b"), reload
				// publishes "a" and sets value back to "a"; if "b" was committed first, reload is
				// a no-op.
				if (reloading == false && value != null && value.equals( reload ) == false)
				{
					reloading = true;
					// A store failure is ignored, and the working value is still reset to the
					// committed one.
					try { setPropertyValue( reload, key ); } catch (PropertyIOException unexpected) { }
					value = reload;
					reloading = false;
				}
			}
			else if ("propertyCommit".equals( key )) { reload = value; }
			// Every key, including a reload that just restored, is still forwarded to the base
			// notification.
			super.sendNotification( key );
		}
		@Override
		public void reload()
		{
			sendNotification( "propertyReload" );
		}
	}

	/**
	 * Also a Runnable whose run() performs a reload, so the reload can be handed to anything that
	 * runs tasks.
	 */
	public static class PrimitiveUncProperty extends AbstractCompositeProperty implements UNCPropertyInfo, Reloadable, Runnable
	{
		private NaUNC value;
		private NaUNC reload;
		public PrimitiveUncProperty(NaUNC.Provider provider, String displayName, NaUNC defaultValue, Logger logger)
		{
			super(displayName, logger);
			reload = defaultValue;
			value = reload;
			setValue( Reloadable.class.getSimpleName( ), this );
			setValue( HINT_PROVIDER, provider );
		}
		@Override
		public NaUNC getUNC( ) throws PropertyIOException
		{
			Object value = PrimitiveUncProperty.this.getPropertyValue( );
			// A null computed value is reported as NaUNC.NONE, so callers never receive null.
			if (value == null) value = NaUNC.NONE;
			return (NaUNC) value;
		}
		@Override
		public void setUNC(NaUNC value) throws PropertyIOException
		{
			// Equal values are skipped, so rewriting the current UNC sends no notification.
			if (getUNC( ).equals( value ) == false)
			{
				this.value = value;
				setPropertyValue( this.value, "propertyValue" );
			}
		}
		@Override
		public String toString()
		{
			try { return getUNC( ).toString( ); }
			catch (PropertyIOException e) { return e.getLocalizedMessage( ); }
		}
		@Override
		protected Object recompute(Observable observable, Object key) throws PropertyIOException
		{
			return value;
		}
		@Override
		protected Object getDefaultPropertyValue()
		{
			return NaUNC.NONE;
		}
		private boolean reloading = false;
		@Override
		public void sendNotification(Object key)
		{
			if ("propertyReload".equals( key ))
			{
				// Compares references, not equals(), so an equal but distinct instance still
				// counts as changed and is restored.
				if (reloading == false && value != reload)
				{
					reloading = true;
					// A null committed value is published as NaUNC.NONE, while the working field
					// itself becomes null.
					try { setPropertyValue( reload == null ? NaUNC.NONE : reload, key ); } catch (PropertyIOException unexpected) { }
					value = reload;
					reloading = false;
				}
			}
			else if ("propertyCommit".equals( key )) { reload = value; }
			super.sendNotification( key );
		}
		@Override
		public void reload()
		{
			sendNotification( "propertyReload" );
		}
		@Override
		public void run() { reload( ); }
	}

	/**
	 * The constructor sets both value and reload to the default. A reload is skipped while the
	 * value equals the committed one.
	 */
	public static class PrimitiveEnumProperty extends AbstractEnumCompositeProperty implements Reloadable
	{
		private EnumProperty.EnumValue value;
		private EnumProperty.EnumValue reload;

		public PrimitiveEnumProperty(String displayName, EnumProperty.EnumValue[] values, EnumProperty.EnumValue defaultValue, Logger logger)
		{
			super(displayName, values, defaultValue, logger);
			reload = defaultValue;
			value = reload;
		}

		@Override
		public void reload() { sendNotification( "propertyReload" ); }

		/**
		 * The enum key comes from the working value; setEnumValue is what changes it.
		 */
		@Override
		protected int computeEnumKey( ) throws PropertyIOException { return value.getValue( ); }
		@Override
		public void setEnumValue(EnumProperty.EnumValue value) throws PropertyIOException
		{
			this.value = value;
			setPropertyValue( this.value, "propertyValue" );
		}

		private boolean reloading = false;
		@Override
		protected void sendNotificationImpl(Object key)
		{
			if ("propertyReload".equals( key ))
			{
				if (reloading == false && value != null && value.equals( reload ) == false)
				{
					reloading = true;
					try { setPropertyValue( reload, key ); } catch (PropertyIOException unexpected) { }
					value = reload;
					reloading = false;
				}
			}
			else if ("propertyCommit".equals( key )) { reload = value; }
			super.sendNotification( key );
		}
	}

	public static class PrimitiveIntegerProperty extends AbstractIntegerCompositeProperty implements Reloadable
	{
		private int value;
		private int reload;

		public PrimitiveIntegerProperty(String displayName, int defaultValue, Logger logger)
		{
			super(displayName, logger);
			this.reload = defaultValue;
			this.value = reload;
			setValue( Reloadable.class.getSimpleName( ), this );
		}

		@Override
		protected int computeIntegerValue() throws PropertyIOException
		{
			return value;
		}
		@Override
		public void setIntegerValue(int value) throws PropertyIOException
		{
			this.value = value;
			setPropertyValue( this.value, "propertyValue" );
		}

		private boolean reloading = false;
		@Override
		public void sendNotification(Object key)
		{
			if ("propertyReload".equals( key ))
			{
				// Example: default 5, setIntegerValue(7), reload publishes 5 and sets value back
				// to 5; after a commit at 7 the reload does nothing.
				if (reloading == false && value != reload)
				{
					reloading = true;
					try { setPropertyValue( reload, key ); } catch (PropertyIOException unexpected) { }
					value = reload;
					reloading = false;
				}
			}
			else if ("propertyCommit".equals( key )) { reload = value; }
			super.sendNotification( key );
		}
		@Override
		public void reload()
		{
			sendNotification( "propertyReload" );
		}
	}

	public static class PrimitiveDoubleProperty extends AbstractDoubleCompositeProperty implements Reloadable
	{
		private double value;
		private double reload;

		public PrimitiveDoubleProperty(String displayName, double defaultValue, Logger logger)
		{
			super(displayName, logger);
			this.reload = defaultValue;
			this.value = reload;
			setValue( Reloadable.class.getSimpleName( ), this );
		}

		@Override
		protected double computeDoubleValue() throws PropertyIOException
		{
			return value;
		}
		@Override
		public void setDoubleValue(double value) throws PropertyIOException
		{
			this.value = value;
			setPropertyValue( this.value, "propertyValue" );
		}

		private boolean reloading = false;
		@Override
		public void sendNotification(Object key)
		{
			if ("propertyReload".equals( key ))
			{
				// Plain double comparison: when both fields hold NaN, != is still true, so each
				// reload runs the restore.
				if (reloading == false && value != reload)
				{
					reloading = true;
					try { setPropertyValue( reload, key ); } catch (PropertyIOException unexpected) { }
					value = reload;
					reloading = false;
				}
			}
			else if ("propertyCommit".equals( key )) { reload = value; }
			super.sendNotification( key );
		}
		@Override
		public void reload()
		{
			sendNotification( "propertyReload" );
		}
	}

	/** creates a property that stores a primitive boolean value locally, ignores any resources,
	 * and can be reloaded to another value. */
	public static class PrimitiveBooleanProperty extends AbstractBooleanCompositeProperty implements Reloadable
	{
		private boolean value;
		private boolean reload;

		public PrimitiveBooleanProperty(String displayName, boolean defaultValue, Logger logger)
		{
			super(displayName, logger);
			this.reload = defaultValue;
			this.value = reload;
			setValue( Reloadable.class.getSimpleName( ), this );
		}

		@Override
		protected boolean computeBooleanValue( ) throws PropertyIOException
		{
			return value;
		}
		@Override
		public void setBooleanValue(boolean value) throws PropertyIOException
		{
			this.value = value;
			setPropertyValue( this.value, "propertyValue" );
		}

		private boolean reloading = false;
		@Override
		public void sendNotification(Object key)
		{
			if ("propertyReload".equals( key ))
			{
				if (reloading == false && value != reload)
				{
					reloading = true;
					try { setPropertyValue( reload, key ); } catch (PropertyIOException unexpected) { }
					value = reload;
					reloading = false;
				}
			}
			else if ("propertyCommit".equals( key )) { reload = value; }
			super.sendNotification( key );
		}
		@Override
		public void reload()
		{
			sendNotification( "propertyReload" );
		}

		/**
		 * Reads a fresh value from the oracle and publishes it under "PROPERTY_FORCE_SYNC" while
		 * the duplicates filter is suspended for this property. The try-with-resources ends the
		 * suspension on exit. The committed value is left unchanged, so a later reload returns to
		 * it. A null from the oracle fails when it is unboxed.
		 */
		public void sync(Supplier<Boolean> oracle)
		{
			try (ComponentUtils.VoidClose suspend = Property.DuplicatesFilter.suspend( this ))
			{
				value = oracle.get( );
				setPropertyValue( value, "PROPERTY_FORCE_SYNC" );
			}
			catch (PropertyIOException impossible) { }
		}
	}

	/**
	 * Visits the properties in argument order; the first visitor exception stops the loop and
	 * leaves the rest unvisited.
	 */
	public static void foreach(AbstractConfigurationModel.PropertyVisitor visitor, PropertyInfo... properties) throws Property.PropertyIOException
	{
		for (PropertyInfo property : properties)
		{
			visitor.visit( property );
		}
	}

	public static void setEnabled(final boolean enabled, PropertyInfo... properties)
	{
		// Exceptions are swallowed here, so a failure part way through silently leaves the
		// remaining properties unchanged.
		try { foreach(new AbstractConfigurationModel.PropertyVisitor()
		{
			@Override
			public void visit(PropertyInfo property) throws Property.PropertyIOException { property.setEnabled( enabled ); }
		}, properties); }
		catch (Property.PropertyIOException unexpected) { }
	}

	public static void setApplicable(final boolean applicable, Collection<PropertyInfo> properties) throws Property.PropertyIOException
	{
		// Copies the collection into an array to reuse the varargs overload; a null collection
		// fails here.
		setApplicable( applicable, properties.toArray( new PropertyInfo[ properties.size( ) ] ) );
	}
	public static void setApplicable(final boolean applicable, PropertyInfo... properties) throws Property.PropertyIOException
	{
		// Visitor exceptions are caught inside, so in practice this overload never reaches its
		// caller with one, despite its throws clause.
		try { foreach( new AbstractConfigurationModel.PropertyVisitor()
		{
			@Override
			public void visit(PropertyInfo property) throws Property.PropertyIOException { property.setApplicable( applicable ); }
		}, properties); }
		catch (Property.PropertyIOException unexpected) { }
	}

	/**
	 * Holds only static helpers and nested types, so no instance is ever created.
	 */
	private GenericPropertyUtils() { }
}
