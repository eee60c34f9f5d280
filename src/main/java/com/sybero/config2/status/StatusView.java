package com.sybero.config2.status;

import com.sybero.config2.ConfigurationModel;
import com.sybero.config2.ConfigurationUtilities;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

/**
 * StatusView is the default status view implementation for a
 * ConfigurationModel. The model is expected to support the hint
 * value hintStatusModel (with type UpdatableContainer).
 * 
 * @see ConfigurationUtilities#NA_BACKGROUND
 * @see UpdatableContainer
 * 
 */
public class StatusView<ModelType extends ConfigurationModel> extends AbstractStatusView<ModelType> {
	private static final long serialVersionUID = 1;

	private static final Insets DEFAULT_INSETS = new Insets(0, 5, 5, 5);

	public static final String PROPERTY_SIZE_CHANGE = "statusViewSizeChange";

	private final Map statusPanels = new HashMap();

	/**
	 * Constructor
	 */
	public StatusView() {
		super(new GridBagLayout());
		this.setName("Form");
		this.setBackground(ConfigurationUtilities.NA_BACKGROUND);
	}

	public String toString() {
		return "StatusView";
	}

	/**
	 * Method reconfigures the view given a new model.
	 * 
	 * @param model
	 */
	protected void reconfigure(ModelType model) {
		final UpdatableContainer container = this.getContainer(model);

		boolean rebuild = false;

		final List values = container.values();
		if (container.dictionary().size() == this.statusPanels.size()) {

			final Map newMap = new HashMap(this.statusPanels);

			// New panels required if keys don't match
			for (Iterator itr = values.iterator(); !rebuild && itr.hasNext();) {
				// A name missing from the copy, including a name seen twice, means the panels no
				// longer match.
				rebuild = newMap.remove(((Updatable) itr.next()).getName()) == null;
			}

			// New panels required if existing panels were left unmatched
			if (!rebuild) {
				// Leftover entries are panels whose model is gone.
				rebuild = !newMap.isEmpty();
			}

		} else {

			// New panels required
			rebuild = true;

		}

		// if we don't have to change components just reset the status on the
		// current models
		for (Iterator itr = values.iterator(); !rebuild && itr.hasNext();) {
			final Updatable updatable = (Updatable) itr.next();

			// reset/rebuild model if key doesn't exist
			if (!this.statusPanels.containsKey(updatable.getName())) {
				rebuild = true;
			}
		}

		if (rebuild) {
			this.rebuildUI(container);
		} else {
			this.reloadUI(container);
		}
	}

	/**
	 * Rebuild the component given a new UpdatableContainer
	 * 
	 * @param container
	 */
	protected void rebuildUI(final UpdatableContainer container) {

		// determine current size
		final Dimension size = this.getPreferredSize();

		// The preferred size is read before the panels are removed, so the final event compares
		// old and new sizes. No event fires if they are equal.
		this.invalidate();
		this.removeAll();

		// reset status panel map
		this.statusPanels.clear();

		final List values = container.values();

		StatusModel model;
		StatusPanel panel;
		int index = 0;
		for (Iterator itr = values.iterator(); itr.hasNext(); index++) {

			model = (StatusModel) itr.next();

			panel = new StatusPanel();
			this.statusPanels.put(model.getName(), panel);
			this.add(panel, getConstraints(index));

		}

		// index now equals the number of panels, so the filler goes in the row below the last one.
		// Its weighty of 1 takes the vertical slack and keeps the panels at the top.
		this.add(new JLabel(""), getFillerConstraints(index));

		this.reloadUI(container);
		this.validate();
		this.doLayout();
		this.repaint();

		// fire off a size adjustment & tell listeners if size changed
		this.firePropertyChange(PROPERTY_SIZE_CHANGE, size, this.getPreferredSize());

	}

	/**
	 * This method is invoked to reload already existing component with a new
	 * UpdatableContainer
	 * 
	 * @param container
	 */
	protected void reloadUI(final UpdatableContainer container) {
		final List values = container.values();
		for (Iterator itr = values.iterator(); itr.hasNext();) {
			final Updatable updatable = (Updatable) itr.next();
			final StatusPanel panel = (StatusPanel) this.statusPanels.get(updatable.getName());

			// The type is checked before the panel is given the model.
			if (!(updatable instanceof StatusModel)) {
				throw new IllegalArgumentException("Requires type of StatusModel");
			}

			panel.setModel((StatusModel) updatable);
		}
	}

	/**
	 * Provides the updatable container used by the implementation an the initial
	 * model.
	 * 
	 * @param model
	 * @return container
	 */
	protected UpdatableContainer getContainer(ModelType model) {
		if (model != null) {
			final UpdatableContainer value = (UpdatableContainer) model.getValue("hintStatusModel");
			// A null model or a missing hint yields an empty container.
			return value == null ? new UpdatableContainer() : value;
		}

		return new UpdatableContainer();
	}

	/**
	 * Provide a set of constraints based on an index
	 * 
	 * @param index
	 * @return constraints
	 */
	protected static GridBagConstraints getConstraints(int index) {
		// Anchor 17 is WEST and fill 1 is BOTH. A weighty of 0 keeps each panel at its preferred
		// height.
		return new GridBagConstraints(0, index, 1, 1, 1.0D, 0.0D, 17, 1, DEFAULT_INSETS, 0, 0);
	}

	/**
	 * Provide a set of filler constraints based on an index
	 * 
	 * @param index
	 * @return constraints
	 */
	protected static GridBagConstraints getFillerConstraints(int index) {
		return new GridBagConstraints(0, index, 1, 1, 1.0d, 1.0d, 17, 1, DEFAULT_INSETS, 0, 0);
	}

}
