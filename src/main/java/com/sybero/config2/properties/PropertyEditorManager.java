package com.sybero.config2.properties;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * manager for generating Property Editors.
 * Implementations should check if there is a
 * useable PropertyEditor to be reused or use
 * a new generated one. A PropertyEditor that is
 * still in an UI-container cannot be reused.
 */
public interface PropertyEditorManager {

    /**
     * returns an usable editor instance for editing
     * the specified property.
     *
     * @param property, the property that needs an edittor
     *
     * @return the corresponding editor.
     */
    PropertyEditor getEditor(PropertyInfo property);


    /**
     * manages the life management of PropertyEditors.
     */
    class DefaultPropertyEditorManager implements PropertyEditorManager {

        /**
         * Keyed by the concrete property class. Weak references let unused editors be collected,
         * and dead entries are pruned during lookup.
         */
        protected final Map<Class,List<WeakReference<PropertyEditor>>> cache;

        /**
         * default constructor, creates the default provider cache.
         */
        public DefaultPropertyEditorManager() {
            cache = new HashMap<>();
        }

        /**
         * the editor is chosen by the type of the property.
         *
         * @param property, the property that needs an edittor
         *
         * @return the corresponding editor.
         */
        @Override
        public PropertyEditor getEditor(PropertyInfo property) {
            // Lookup order: builder hint first, then a reusable cached editor, then a new editor
            // chosen by property type.
            PropertyEditor editor = null;
            // check if a EditorBuilder hint is provided.
            PropertyEditor.EditorBuilder builder = (PropertyEditor.EditorBuilder) property.getValue("hintPropertyEditorBuilder");
            if (builder != null) {
                // Editors from a builder hint are never added to the cache.
                editor = builder.newInstance();
            }
            if (editor == null) {
                // first lookup the cache
                List<WeakReference<PropertyEditor>> group = cache.get(property.getClass());
                if (group == null) {
                    group = new LinkedList<>();
                    cache.put(property.getClass(),group);
                } else {
                    // The loop does not stop at a match, so every dead reference is pruned and the
                    // last free editor in list order is reused.
                    for (Iterator<WeakReference<PropertyEditor>> it = group.iterator(); it.hasNext(); ) {
                        WeakReference<PropertyEditor> entry = it.next();
                        PropertyEditor candidate = entry.get();
                        if (candidate == null) {
                            it.remove();
                        } else if (candidate != null && candidate.getPropertyEditor().getParent() == null) {
                            editor = candidate;
                        }
                    }
                }
            }
            if (editor == null) {
                // no cache hit, so we have to create a new editor.
                List<WeakReference<PropertyEditor>> group = cache.get(property.getClass());
                if (property instanceof BooleanPropertyInfo) {
                    editor = new BooleanPropertyEditor();
                } else if (property instanceof EnumPropertyInfo) {
                    editor = new EnumPropertyEditor();
                } else if (property instanceof IntegerPropertyInfo) {
                    editor = new IntegerPropertyEditor();
                } else if (property instanceof DoublePropertyInfo) {
                    editor = new DoublePropertyEditor();
                } else if (property instanceof StringPropertyInfo) {
                    editor = new StringPropertyEditor();
                } else if (property instanceof UNCPropertyInfo) {
                    editor = new UNCPropertyEditor();
                }
                group.add(new WeakReference<>(editor));
            }
            return editor;
        }
    }

    class PropertySheetEditorManager extends DefaultPropertyEditorManager {
        public PropertySheetEditorManager() {
            super();
        }

        @Override
        public PropertyEditor getEditor(PropertyInfo property) {
            // Same order as the parent, with a custom-editor launcher tried between the builder
            // hint and the cache.
            PropertyEditor editor = null;
            PropertyEditor.EditorBuilder builder = null;
            try {
                builder = (PropertyEditor.EditorBuilder) property.getValue("hintPropertyEditorBuilder");
            } catch (ClassCastException exc) {
                // A hint of the wrong type is reported with its actual class rather than as a
                // ClassCastException.
                throw new IllegalArgumentException("Illegal type: " + property.getValue("hintPropertyEditorBuilder").getClass());
            }
            if (builder != null) {
                editor = builder.newInstance();
            }
            if (editor == null) {
                // check if a customEditor hint can be found.
                if (property.getValue("hintCustomEditor") != null) {
                    // Launchers are created fresh for each request and never cached.
                    CustomPropertyEditorLauncher customizable = new CustomPropertyEditorLauncher();
                    customizable.setProperty(property);
                    editor = customizable;
                }
            }
            if (editor == null) {
                editor = super.getEditor(property);
            }
            return editor;
        }
    }

}
