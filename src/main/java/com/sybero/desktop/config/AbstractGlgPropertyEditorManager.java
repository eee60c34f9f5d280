/*
 * Supplies Swing editors for property descriptions, reusing earlier editors through a per-class
 * cache of weak references. getEditor first honours a builder hint, then looks for a cached editor
 * whose component has no parent, and only then asks the subclass's create, which can delegate to
 * one of the createImpl overloads. Those pick a nested editor by value type or by description
 * type, falling back to a read-only text editor. Each nested editor refreshes itself and then
 * passes the change to log, which writes a data entry naming the widget it sits in, found by
 * walking up the component hierarchy.
 */
package com.sybero.desktop.config;

import com.sybero.config2.properties.BooleanPropertyEditor;
import com.sybero.config2.properties.BooleanPropertyInfo;
import com.sybero.config2.properties.DoublePropertyEditor;
import com.sybero.config2.properties.DoublePropertyInfo;
import com.sybero.config2.properties.EnumProperty;
import com.sybero.config2.properties.EnumPropertyEditor;
import com.sybero.config2.properties.EnumPropertyInfo;
import com.sybero.config2.properties.IntegerPropertyEditor;
import com.sybero.config2.properties.IntegerPropertyInfo;
import com.sybero.config2.properties.LongPropertyEditor;
import com.sybero.config2.properties.PropertyEditor;
import com.sybero.config2.properties.PropertyEditorManager;
import com.sybero.config2.properties.PropertyInfo;
import com.sybero.config2.properties.StringPropertyEditor;
import com.sybero.config2.properties.StringPropertyInfo;
import com.sybero.config2.properties.UNCPropertyEditor;
import com.sybero.config2.properties.UNCPropertyInfo;
import com.sybero.config2.properties.editors.SafeReadonlyEditor;
import com.sybero.desktop.glg.GlgUtils;
import com.sybero.desktop.glg.widgets.WidgetComponent;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.util.UncUtil;

import java.awt.Component;
import java.awt.Container;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;

public abstract class AbstractGlgPropertyEditorManager implements PropertyEditorManager {

	/**
	 * Read as a client property of the editor's component; when it is true the new editor is
	 * handed out but not added to the cache.
	 */
	@HintType(type = Boolean.class)
	public final static String HINT_NO_CACHE = "no cache";

	/**
	 * Keyed by the runtime class of the PropertyInfo; weak references let editors no longer held
	 * elsewhere be garbage collected, and their entries are pruned on the next lookup for that
	 * class.
	 */
	private final Map<java.lang.Class, List<WeakReference<PropertyEditor>>> cache = new HashMap<>();
	/**
	 * Shown by the fallback editor for a null property, and used as the "no record path" value in
	 * log.
	 */
	private final static String EMPTY = "";

	@Override
	public final PropertyEditor getEditor(PropertyInfo propertyInfo) {
		PropertyEditor editor = null;

		// FIRST, we check for a special hint that will NOT put the created
		// PropertyEditor into the cache.
		PropertyEditor.EditorBuilder builder = (PropertyEditor.EditorBuilder) propertyInfo.getValue("hintPropertyEditorBuilder");
		// An editor built from this hint bypasses the cache: it is neither looked up nor stored.
		if (builder != null) {
			editor = builder.newInstance();
		}

		List<WeakReference<PropertyEditor>> editors = cache.get(propertyInfo.getClass());

		// recycle a PropertyEditor that is available for use:
		// 1. not have been garbage collected 
		// 2. and not used elsewhere in the GUI
		if (editor == null) {
			// First request for this class creates its list, so editors is non-null by the time a
			// new editor is stored.
			if (editors == null) {
				editors = new LinkedList<>();
				cache.put(propertyInfo.getClass(), editors);
			} else {
				// The loop does not stop at the first match: it keeps pruning collected
				// references, and the last free editor in the list is the one returned.
				for (Iterator<WeakReference<PropertyEditor>> iterator = editors.iterator(); iterator.hasNext();) {

					PropertyEditor candidate = iterator.next().get();
					if (candidate == null) {
						// discard, the editor has been garbage collected 
						iterator.remove();
						continue;
					}

					// An editor whose component has no parent is not placed in any container, so
					// it can be reused without taking it from another part of the GUI.
					if (candidate.getPropertyEditor().getParent() == null) {
						editor = candidate;
					}
				}
			}
		}

		// Save the new PropertyEditor to the cache.
		if (editor == null) {
			// Reached when there was no builder and no free cached editor.
			editor = create(propertyInfo);

			// this blows if the property editor implementation fails to create
			// a Swing component.
			try {

				// cache value may be set to null for the propertyEditor
				final Boolean value = (Boolean) editor.getPropertyEditor().getClientProperty(HINT_NO_CACHE);
				// Caching is the default; only an explicit TRUE hint keeps the editor out.
				if (value == null || !value) {
					editors.add(new WeakReference<>(editor));
				}
			} catch(final RuntimeException e) {
				// If the editor cannot supply its Swing component, the failure is logged and the
				// editor is returned without being cached.
				LogMessageBuilder.create(Level.WARNING)
								 .debug()
					   			 .add("editor", "create")
					   			 .failure().add("class", propertyInfo.getClass())
					   			 .error(e)
					   			 .log();
				
				create(propertyInfo);
			}
		}

		return editor;
	}

	protected abstract PropertyEditor create(PropertyInfo propertyInfo);

	/**
	 * Chooses by identity of the value type, so subclasses of these types fall through to the
	 * read-only fallback; Color and Long are covered here but not in the overload keyed by
	 * description type.
	 */
	protected static PropertyEditor createImpl(final java.lang.Class<?> type, final PropertyInfo propertyInfo) {
		PropertyEditor editor;

		if (type == java.lang.Boolean.class) {
			editor = new B();
		} else if (type == EnumProperty.EnumValue.class) {
			editor = new E();
		} else if (type == EnumManager.VisualEnumHint) {
			editor = new V();
		} else if (type == java.awt.Color.class) {
			editor = new C();
		} else if (type == java.lang.Integer.class) {
			editor = new I();
		} else if (type == java.lang.Long.class) {
			editor = new L();
		} else if (type == java.lang.Double.class) {
			editor = new D();
		} else if (type == java.lang.String.class) {
			editor = new S();
		} else if (type == com.sybero.unc.NaUNC.class) {
			editor = new U();
		} else {
			
			// A TRUE "hintNoType" marks properties expected to have no editor, which suppresses
			// the warning but still yields the read-only fallback.
			final Boolean flag = (Boolean) propertyInfo.getValue("hintNoType");
			if (flag == null || !flag){
				LogMessageBuilder.create(Level.WARNING)
								 .add("editor", "create")
								 .failure()
								 .add("type", type)
								 .add("class", propertyInfo.getClass())
								 .add("error", "no editor found")
								 .log();
			}
			
			// The fallback only displays the property's toString text, or EMPTY when none is
			// bound.
			editor = new SafeReadonlyEditor() {

				@Override
				public Object getPropertyValue(PropertyInfo propertyInfo) {
					return propertyInfo == null ? EMPTY : propertyInfo.toString();
				}
			};
		}

		return editor;
	}

	/**
	 * Chooses by the description's class; branches are tested in order, so a description matching
	 * several types gets the first match.
	 */
	protected static PropertyEditor createImpl(final PropertyInfo propertyInfo) {
		PropertyEditor editor;

		if (propertyInfo instanceof BooleanPropertyInfo) {
			editor = new B();
		} else if (propertyInfo instanceof EnumPropertyInfo) {
			editor = new E();
		} else if (propertyInfo instanceof IntegerPropertyInfo) {
			editor = new I();
		} else if (propertyInfo instanceof DoublePropertyInfo) {
			editor = new D();
		} else if (propertyInfo instanceof StringPropertyInfo) {
			editor = new S();
		} else if (propertyInfo instanceof UNCPropertyInfo) {
			editor = new U();
		} else {

			
			final Boolean flag = (Boolean) propertyInfo.getValue("hintNoType");
			if (flag == null || !flag){
				LogMessageBuilder.create(Level.WARNING)
								 .add("editor", "create")
								 .failure()
								 .add("class", propertyInfo.getClass())
								 .add("error", "no editor found")
								 .log();
			}			
			
			editor = new SafeReadonlyEditor() {
				@Override
				public Object getPropertyValue(final PropertyInfo propertyInfo) {
					return propertyInfo == null ? EMPTY : propertyInfo.toString();
				}
			};
		}
		return editor;
	}

	/**
	 * Walk the object graph UP looking for a class-castable ancestor.
	 */
	static <T> T find(Component component, Class<T> type) {
		// Checks the starting component itself first. Returns null when neither it nor any
		// ancestor is assignable to type.
		if (component != null) {
			if (type.isAssignableFrom(component.getClass())) {
				return (T) component;
			} else {
				Container parent = component.getParent();
				return parent instanceof Component ? find(parent, type) : null;
			}
		}
		return null;
	}

	static void log(final PropertyEditor editor, final Observable observable, final Object object) {
		// only property value changes are logged
		if ("propertyValue".equals(object)) {

			// The cast relies on property value notifications coming from PropertyInfo
			// observables.
			final PropertyInfo property = (PropertyInfo) observable;
			final boolean isGlg = GlgPropertyInfo.isGlgProperty(property);
			final LogMessageBuilder builder = LogMessageBuilder.create(LevelInfo.DATA).operation("edit");

			// Only GLG properties contribute a record path; others leave it empty so the widget
			// path is logged alone.
			final String recordPath = isGlg ? ((GlgPropertyInfo) property).getRecord().getResourcePath() : EMPTY;
			final GlgUtils.WidgetSupplier widgetSupplier = find(editor.getPropertyEditor(), GlgUtils.WidgetSupplier.class); 
			final WidgetComponent widget = widgetSupplier == null ? null :  widgetSupplier.getWidget();

			// Without an enclosing widget supplier the entry carries no drawing id or path, only
			// the value.
			if (widget != null) {
				builder.id(widget.getDrawing());

				String path = widget.getFullPath();
				if (!recordPath.isEmpty()) {
					// The record path is joined under the widget's full path so the entry names
					// the exact resource edited.
					path = UncUtil.buildUnc(new String[]{path, recordPath});
				}
				builder.add("path", path);
			}

			builder.add("value", property);

			builder.log();
		}
	}

	/**
	 * Each nested editor below calls the base update first, so the editor shows the new value
	 * before the change is logged.
	 */
	public static class B extends BooleanPropertyEditor implements Observer {
		@Override
		public void update(final Observable observable, final Object object) {
			super.update(observable, object);
			log(this, observable, object);
		}
	}

	public static class E extends EnumPropertyEditor implements Observer {
		@Override
		public void update(final Observable observable, final Object object) {
			super.update(observable, object);
			log(this, observable, object);
		}
	}

	public static class V extends EnumManager.VisualEnumPropertyEditor implements Observer {
		@Override
		public void update(final Observable observable, final Object object) {
			super.update(observable, object);
			log(this, observable, object);
		}
	}

	public static class I extends IntegerPropertyEditor implements Observer {
		@Override
		public void update(final Observable observable, final Object object) {
			super.update(observable, object);
			log(this, observable, object);
		}
	}

	public static class L extends LongPropertyEditor implements Observer {
		@Override
		public void update(final Observable observable, final Object object) {
			super.update(observable, object);
			log(this, observable, object);
		}
	}

	public static class D extends DoublePropertyEditor implements Observer {
		@Override
		public void update(final Observable observable, final Object object) {
			super.update(observable, object);
			log(this, observable, object);
		}
	}

	public static class S extends StringPropertyEditor implements Observer {
		@Override
		public void update(final Observable observable, final Object object) {
			super.update(observable, object);
			log(this, observable, object);
		}
	}

	public static class U extends UNCPropertyEditor implements Observer {
		@Override
		public void update(final Observable observable, final Object object) {
			super.update(observable, object);
			log(this, observable, object);
		}
	}

	public static class C extends ColorPropertyEditor implements Observer {
		@Override
		public void update(final Observable observable, final Object object) {
			super.update(observable, object);
			log(this, observable, object);
		}
	}
}
