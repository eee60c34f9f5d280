/*
 * Walks the object graph reachable from one subject by reflection and records the field values
 * worth reporting as ResolvedFieldStruct nodes. collect clears earlier state and starts at a root
 * node that has no field. For each value not yet seen, it reads the non-null fields that
 * interestingField keeps, up the class hierarchy. It then walks into a child when recursePredicate
 * allows, or records the child directly when includePredicate and the client filter allow. Visited
 * objects are tracked by identity hash in marked, results are read back through collection, and
 * each node can render itself and its chain to the root as JSON.
 */
package com.sybero.desktop.util.reflect;

import com.sybero.desktop.util.JsonSupplier;
import com.sybero.desktop.util.JsonUtils;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonValue;

import java.beans.PropertyChangeSupport;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.accessibility.AccessibleContext;
import javax.swing.ActionMap;
import javax.swing.ComponentInputMap;
import javax.swing.InputMap;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JRootPane;
import javax.swing.ToolTipManager;
import javax.swing.plaf.ComponentUI;

import org.omg.CORBA.ORB;

public class Collector  {
	
	/**
	 * One reached value: the field it was read from (null for the root), the value itself, a
	 * depth, and the node whose value held that field.
	 */
	public static class ResolvedFieldStruct implements JsonSupplier {
		final Field field;
		final Object value;
		/**
		 * Set from the depth passed to resolveFields, so the root's direct fields get 0 like the
		 * root, and their own fields get 1.
		 */
		final int depth;
		final List<ResolvedFieldStruct> children = new LinkedList<Collector.ResolvedFieldStruct>();
		private final ResolvedFieldStruct parent;
		
		private ResolvedFieldStruct(ResolvedFieldStruct parent, Field field, Object value, int depth) {
			super();
			this.parent = parent;
			this.field = field;
			this.value = Objects.requireNonNull(value, "value cannot be null");
			this.depth = depth;
		}
		
		public ResolvedFieldStruct getParent() {
			return parent;
		}
		
		public Field field() {
			return field;
		}
		public Object value() {
			return value;
		}
		public int depth() {
			return depth;
		}
		
		public boolean typeOf(Class<?>...classes) {
			boolean result = false;		
			for(int i = 0; i < classes.length && !result; i++) {
				Class<?> clazz = classes[i];
				// Stops at the first class for which the value is an instance or
				// Discovery.isParent returns true; with no classes the result is false.
				result = clazz.isInstance(value()) || Discovery.isParent(clazz, value());
			}
			return result;
		}

		public void add(ResolvedFieldStruct child) {
			// Skipping itself keeps a node from listing itself as its own child.
			if(child != this) {
				children.add(child);
			}			
		}
		
		public JsonValue path() {
			LinkedList<ResolvedFieldStruct> branch = new LinkedList<
					Collector.ResolvedFieldStruct>();
			// Walks from this node up to the root, so the array has this node first and the root
			// last.
			for(ResolvedFieldStruct parent = this;
					parent != null; 
					parent = parent.getParent()) {
				branch.add(parent);
			}
			JsonArrayBuilder result = Json.createArrayBuilder();
			for(ResolvedFieldStruct branchy : branch) {
				// Entries are written without paths; otherwise each one would repeat its own
				// chain.
				result.add(branchy.getJsonValue(false));
			}
			return result.build();
		}
		
		@Override
		public String toString() {
			return (field == null ? "root" : field.toGenericString()) + 
					", uid(" + System.identityHashCode(value) + ")";
		}
		@Override
		public JsonValue getJsonValue() {
			return getJsonValue(true);
		}

		/**
		 * "type" is always present. withPath adds the classloader, identity hash and path. A node
		 * with a field adds "owner" (modifiers and generic type, e.g. "private final
		 * java.util.List<java.lang.String>") and "field" (declaring class name, a dot and the
		 * field name).
		 */
		private JsonValue getJsonValue(boolean withPath) {
			JsonUtils.SafeJsonObjectBuilder result = JsonUtils.createObjectBuilder()
					.add("type", value.getClass());
			if(withPath) {
				result.add("classloader", value.getClass().getClassLoader())
				.add("uid", System.identityHashCode(value))
				.add("path", path());
			}
			if(field != null) {
				int modifiers = field.getModifiers();
				Type type = field.getGenericType();
				result
				.add("owner", (modifiers == 0 ? "" : 
					Modifier.toString(modifiers) + ' ')
					+ type.getTypeName())
				.add("field", field.getDeclaringClass().getTypeName() +
					'.' + field.getName());
			}
			return result.build();
		}

		public String toGenericString() {
			// Needs a field, so calling this on the root node throws NullPointerException.
			int modifiers = field.getModifiers();
			Type type = field.getGenericType();
			return (modifiers == 0 ? "" : Modifier.toString(modifiers) + ' ')
					+ type.getTypeName() + ' '
					+ field.getDeclaringClass().getTypeName() +
					'.' + field.getName();
		}
	}
	/**
	 * Values already visited, by identity hash, so each object is walked once and reference cycles
	 * end.
	 */
	private final SystemUIDCollection marked = new SystemUIDCollection();
	private final List<ResolvedFieldStruct> resolved = 
			new LinkedList<Collector.ResolvedFieldStruct>();
	private final Object subject;
// client code should alter this properly if they need
	private Predicate<Object> filter = (value) -> true;
	private final Predicate<ResolvedFieldStruct> includePredicate;
	private final Predicate<ResolvedFieldStruct> recursePredicate;
	public Collector(Object subject) {
		super();
		this.subject = subject;
		// A null struct or the root node gives false.
		Predicate<ResolvedFieldStruct> notTransient = (struct) -> {
			// the root struct has no field
			return struct == null || struct.field() == null ? false : 
				!Modifier.isTransient(struct.field().getModifiers())
				;
		};

		// Each pattern is the string from Discovery.pkg, then an escaped dot, then .*, matched
		// with String.matches against the whole runtime class name; the last two omit the dot.
		List<String> excludedNames = new ArrayList<>(Arrays.asList(
			Discovery.pkg("java.lang") + "\\." + ".*",
			Discovery.pkg("java.security") + "\\." + ".*",
			Discovery.pkg("java.net") + "\\." + ".*",
			Discovery.pkg("java.awt") + "\\." + ".*",
			Discovery.pkg("javax.swing.plaf") + "\\." + ".*",
			Discovery.pkg("javax.swing.event") + "\\." + ".*",
			Discovery.pkg("org.apache") + "\\." + ".*",
			Discovery.pkg("com.sun") + "\\." + ".*",
			Discovery.pkg("com.glassfish") + "\\." + ".*",
			Discovery.pkg("com.jcraft") + "\\." + ".*",
			Discovery.pkg("jakarta") + "\\." + ".*",
			Discovery.pkg("sun") + "\\." + ".*",
			Discovery.pkg("netscape") + "\\." + ".*",
			Discovery.pkg("com.sybero.desktop") + ".*",
			Discovery.pkg("com.sybero.desktop.Security") + ".*"
		));

		Predicate<ResolvedFieldStruct> notExcludedName = (struct) -> {
			String fullClassName = struct.value().getClass().getName();
			boolean result = true;
			Iterator<String> it = excludedNames.iterator();
			while(result && it.hasNext()) {
				String excludedName = it.next();
				// Stops at the first matching pattern, so the result is true only when no pattern
				// matches.
				result = !fullClassName.matches(excludedName);
			}
			return result;
		};
				
		Collection<Class<?>> excludedTypes = Collections.unmodifiableCollection(Arrays.asList(
			Map.class,
			Collection.class,
			AccessibleContext.class,
			AccessibleObject.class,
			ComponentUI.class,
			ActionMap.class,
			InputMap.class,
			ComponentInputMap.class,
			JMenu.class
		));

		// A value is collected only when it is an instance of none of
		// excludedTypes. Because notTransient is false without a field, the root subject itself is
		// never collected.
		includePredicate = notExcludedName.and(notTransient).and((struct) -> {
			Object value = struct.value();
			boolean result = true;
			Iterator<Class<?>> it = excludedTypes.iterator();
			while(result && it.hasNext()) {
				Class<?> excluded = it.next();
				result = !excluded.isInstance(value);
			}
			return result;
		});
				
		// Values of these types are not walked into, but they may still be collected if
		// includePredicate and the filter accept them.
		Collection<Class<?>> excludedRecurseTypes = Collections.unmodifiableCollection(Arrays.asList(
			Map.class,
			Collection.class,
			AccessibleContext.class,
			AccessibleObject.class,
			ComponentUI.class,
			ActionMap.class,
			InputMap.class,
			ComponentInputMap.class,
			java.applet.Applet.class,
			JDesktopPane.class,
			JInternalFrame.class,
			java.util.concurrent.Executor.class,
			java.util.concurrent.ThreadFactory.class,
			java.lang.Thread.class,
			ORB.class,
			Logger.class,
			JRootPane.class,
			PropertyChangeSupport.class,
			java.awt.Window.class,
			ToolTipManager.class
		));

		Predicate<ResolvedFieldStruct> notExcludedType = (struct) -> {
			Object value = struct.value();
			boolean result = true;
			Iterator<Class<?>> it = excludedRecurseTypes.iterator();
			while(result && it.hasNext()) {
				Class<?> exclude = it.next();
				result = !exclude.isInstance(value);
			}
			return result;
		};
		
		// These patterns only stop the walk; such values can still be collected directly.
		List<String> excludedRecurseNames = new ArrayList<>(Arrays.asList(
			Discovery.pkg("javax.swing.text") + "\\." + ".*",
			Discovery.pkg("javax.swing.plaf") + "\\." + ".*",
			Discovery.pkg("javax.swing.table") + "\\." + ".*",
			Discovery.pkg("javax.swing.tree") + "\\." + ".*",
			Discovery.pkg("javax.swing.border") + "\\." + ".*",
			Discovery.pkg("java.util.concurrent.atomic") + "\\." + ".*",
			Discovery.pkg("java.util.concurrent.locks") + "\\." + ".*",
// Don't recurse here, just collect the collection
			Discovery.pkg("javax.swing.ArrayTable") + "\\." + ".*",
			Discovery.pkg("javax.swing.ComponentInputMap") + "\\." + ".*",
			Discovery.pkg("javax.swing.event") + "\\." + ".*",
			Discovery.pkg("java.awt.event") + "\\." + ".*"
		));

		Predicate<ResolvedFieldStruct> notExcludedRecurseName = (struct) -> {
			String fullClassName = struct.value().getClass().getName();
			boolean result = true;
			Iterator<String> it = excludedRecurseNames.iterator();
			while(result && it.hasNext()) {
				String excludedName = it.next();
				result = !fullClassName.matches(excludedName);
			}
			return result;
		};
				
		// A field value is walked only when it is non-transient, fits none of excludedNames or
		// excludedRecurseNames, and is an instance of none of excludedRecurseTypes.
		recursePredicate = notTransient.and(notExcludedName).
				and(notExcludedType).and(notExcludedRecurseName);
	}
	
	public Predicate<Object> filter() {
		return filter;
	}

	public void filter(Predicate<Object> filter) {
		// The filter is tested on values alongside includePredicate; null is rejected here.
		this.filter = Objects.requireNonNull(filter);
	}
	public Object subject() {
		return subject;
	}
	public List<ResolvedFieldStruct> collection() {
		// Returns a copy, so callers can change the list without touching the collector's results;
		// collection(predicate) likewise builds a new list.
		return new LinkedList<Collector.ResolvedFieldStruct>(resolved);
	}
	
	public List<ResolvedFieldStruct> collection(Predicate<ResolvedFieldStruct> predicate) {
		return resolved.stream().filter(predicate).collect(Collectors.toList());
	}
		
	public void collect() {
		// Does nothing when subject is null; otherwise clears earlier results and marks so each
		// run starts from scratch.
		if(subject != null) {
			resolved.clear();
			marked.clear();
			collect(new ResolvedFieldStruct(null, null, subject, 0), 0);
		}
	}
	/**
	 * Depth-first, so results come in pre-order: a node is listed before anything found through
	 * its fields.
	 */
	private void collect(ResolvedFieldStruct resolvedField, int depth) {

		if(resolvedField.value != null) {
			Object value = resolvedField.value;
			if(!marked.contains(value)) {
				// Marking before reading the fields stops a cycle that leads back to this value.
				marked.add(value);
				// A value reached by recursion is checked for collection here, once per visit.
				if(filter().test(resolvedField.value()) && includePredicate.test(resolvedField)) {
					resolved.add(resolvedField);
				}
				Collection<Field> fieldz = collectFields(value);
				
				Collection<ResolvedFieldStruct> children = resolveFields(resolvedField, depth, value, fieldz);
				for(ResolvedFieldStruct child : children) {
					if(recursePredicate.test(child)) {
						collect(child, depth + 1);
					}
					else if(includePredicate.test(child) && filter().test(child.value())) {
						if(includePredicate.test(child)) {
							resolved.add(child);
						}
					}
				}
			}
		}
	}

	private Collection<ResolvedFieldStruct> resolveFields(ResolvedFieldStruct resolvedField, int depth, Object value,
			Collection<Field> fields) {
		// Empty when there are no fields; each child keeps resolvedField as parent and takes the
		// given depth.
		Collection<ResolvedFieldStruct> children = Collections.emptyList();
		if(value != null && fields.size() > 0) {
			LinkedList<ResolvedFieldStruct> found = new LinkedList<Collector.ResolvedFieldStruct>();
			for(Field field : fields) {
				try {
					// Fields holding null are dropped, and so are fields whose access throws
					// ReflectiveOperationException or whose module does not open them.
					Optional.ofNullable(ReflectiveOperations.access(field).get(value)).ifPresent((fieldValue) -> {
						found.add(new ResolvedFieldStruct(resolvedField, field, fieldValue, depth));
					});
				}
				catch(ReflectiveOperationException | java.lang.reflect.InaccessibleObjectException ignore) {					
				}
			}
			children = found;
		}
		return children;
	}

	private Collection<Field> collectFields(Object value) {
		Collection<Field> fieldz = Collections.emptyList();
		if(value == null) {
			return fieldz;
		}
		// LinkedHashSet keeps subclass fields before superclass ones and drops repeats.
		Set<Field> accumulator = new LinkedHashSet<Field>();
		for(Class<?> clazz = value.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
			// A class whose declared fields cannot be loaded is skipped, and its superclasses are
			// still read.
			try {
				accumulator.addAll(Arrays.asList(clazz.getDeclaredFields()).stream().
						filter(Collector::interestingField).
						collect(Collectors.toList()));
			}
			catch(NoClassDefFoundError ignore) {
				// class is hidden from us
			}
		}
		fieldz = accumulator;
		return fieldz;
	}

	private static boolean interestingField(Field field) {
		Class<?> type = field.getType();
		// The primitive, enum and array checks use the declared type, so an Object field holding
		// an int[] still passes them.
		return !Modifier.isStatic(field.getModifiers()) &&
				!type.isPrimitive() &&
				!type.isEnum() &&
				!type.isArray() &&
				!Discovery.isType(field, Number.class, CharSequence.class);
	}

	/**
	 * Holds only identity hash codes, not the objects, so it keeps nothing reachable; null is
	 * never stored and never reported as contained.
	 */
	private static class SystemUIDCollection {
		private final Set<Integer> ids = new HashSet<Integer>();
		public void add(Object value) {
			if(value != null) {
				ids.add(System.identityHashCode(value));	
			}
		}
	
		public boolean contains(Object value) {
			return value == null ? false : ids.contains(System.identityHashCode(value));
		}
		void clear() {
			ids.clear();
		}
	}
}
