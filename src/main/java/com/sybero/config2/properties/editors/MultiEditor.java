/*
 * Stacks one sub-editor for each PropertyInfo found in the parent property's
 * HINT_PROPERTY_COLLECTION metadata, with editors supplied by a PropertySheetEditorManager.
 * setProperty detaches and discards the previous sub-editors. It then builds one grid row per
 * sub-property: the editor followed by a filler 25 pixels high. It also observes each
 * sub-property. On a "hintApplicable" notification, updateEditor hides the rows that are not
 * applicable and sets the preferred height to the sum of the visible rows. The parent property is
 * kept only in the label, and getProperty reads it from there.
 */
package com.sybero.config2.properties.editors;

import com.sybero.config2.properties.PropertyEditor;
import com.sybero.config2.properties.PropertyEditorManager;
import com.sybero.config2.properties.PropertyInfo;
import com.sybero.config2.properties.PropertyLabel;
import com.sybero.util.ComponentUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Box;
import javax.swing.JComponent;

/**
 * A {@link PropertyEditor} with multiple sub properties.
 * The property info object must have an entry in its meta data:
 * <code>HINT_PROPERTY_COLLECTION</code> which is a {@link Collection}
 * of {@link PropertyInfo} objects.  Each of these gets its own sub editor.
 */
public class MultiEditor
extends ComponentUtils.OpaquePanel
implements PropertyEditor {

    public static final String HINT_PROPERTY_COLLECTION = "hintPropertyCollection";

	private final PropertyEditorManager manager =
			new PropertyEditorManager.PropertySheetEditorManager();
	private final PropertyLabel label = new PropertyLabel();
	private final List<PropertyEditor> editors = new LinkedList<>();

    public MultiEditor() {
        super();
        setLayout(new GridBagLayout());
        putClientProperty("hintCustomSize", true);
    }

	@Override
	public void stopEditing() {
        editors.forEach(PropertyEditor::stopEditing);
	}

	@Override
	public void setProperty(PropertyInfo prop) {
        // Detaches and clears every previous sub-editor before its component is removed, so old
        // sub-properties stop notifying this panel.
        editors.forEach(e -> {
        	Optional.ofNullable(e.getProperty()).ifPresent(p -> p.deleteObserver(this));
        	e.setProperty(null);
        });
        editors.clear();
		removeAll();
		// The label is the only holder of the parent property.
		label.setProperty(prop);
		if (prop != null) {
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			gbc.gridy = 0;
			// A missing hint gives an empty list, which leaves the panel with no rows.
			@SuppressWarnings("unchecked")
			Collection<PropertyInfo> c =
						Optional.ofNullable(
								(Collection<PropertyInfo>)prop.getValue(HINT_PROPERTY_COLLECTION)
						).orElseGet(Collections::emptyList);
			c.forEach(p ->
				Optional.ofNullable(manager.getEditor(p)).ifPresent(e -> {
		        	editors.add(e);
					e.setProperty(p);
		        	gbc.weightx = 1.0;
		        	JComponent comp = e.getPropertyEditor();
					add(comp, gbc);
		        	gbc.weightx = 0.0;
		        	// The filler gives each row a height of at least 25 pixels; it is stored on
		        	// the editor component so updateEditor can hide it together with the editor.
		        	Box.Filler filler = ComponentUtils.fill(new Dimension(0, 25));
		    		comp.putClientProperty("gbc_filler", filler);
		    		add(filler, gbc);
		        	gbc.gridy++;
		        	p.addObserver(this);
				})
			);
		}
        updateEditor();
	}

	@Override
	public PropertyInfo getProperty() { return label.getProperty(); }

	@Override
	public JComponent getPropertyEditor() { return this; }

	@Override
	public JComponent getPropertyLabel() { return label; }

	@Override
	public void update(Observable o, Object arg) {
		// Only applicability changes need a new layout; value changes are handled by the
		// sub-editors themselves.
		if ("hintApplicable".equals(arg)) {
			updateEditor();
		}
	}

	protected void updateEditor() {
		// AtomicInteger serves as a counter that the lambda below can change.
		AtomicInteger y = new AtomicInteger(0);
		editors.forEach(e -> {
			PropertyInfo p = e.getProperty();
			final JComponent editor = e.getPropertyEditor();
			if (p != null) {
				boolean applicable = p.isApplicable();
				editor.setVisible(applicable);
				Dimension s = editor.getPreferredSize();
	    		Optional.ofNullable(editor.getClientProperty("gbc_filler"))
	    			.ifPresent(o -> ((JComponent)o).setVisible(applicable));
				if (applicable) {
					// Each visible row adds the larger of its preferred height and 25: rows of 18
					// and 30 give 25 + 30 = 55.
					y.set(y.get() + Integer.max(s.height, 25));
				}
			}
		});
		// Only the height is meaningful here; the width of 10 leaves the layout to decide the
		// width.
		setPreferredSize(new Dimension(10, y.get()));
		doLayout();
		revalidate();
		repaint();
	}
}
