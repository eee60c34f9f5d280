/*
 * Property category panel that rebuilds itself when its model reports a structure change or
 * becomes empty. On a structure change it re-applies the current model while a flag makes
 * getComparator report every category as different, so the inherited setModel path treats all of
 * them as changed. Every model change then revalidates and repaints, and scrolling is adjusted
 * later on the event thread. Subpanels built here take the parent's property layout and rebuild
 * when their own subcategory becomes empty.
 */
package com.sybero.desktop.config;

import com.sybero.config2.properties.PropertyCategory;
import com.sybero.config2.properties.PropertyCategoryPanel;
import com.sybero.config2.properties.PropertyEditorManager;
import com.sybero.config2.properties.PropertySubcategory;
import com.sybero.config2.properties.PropertySubcategoryPanel;
import com.sybero.util.ComponentUtils;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;

import javax.swing.SwingUtilities;

public class PropertyCategoryPanelEx extends PropertyCategoryPanel
{
	// Forces a full rebuild while the model structure is changing
	private static final CategoryComparison NotEqual = (oc, nc)->false;
	
	private boolean structureChanging = false;

	public PropertyCategoryPanelEx(PropertyEditorManager editorManager)
	{
		super(editorManager);
	}


	@Override
	public CategoryComparison getComparator()
	{
		return structureChanging ? NotEqual : super.getComparator();
	}


	@Override
	public void setModel(PropertyCategory model)
	{
		// Listeners leave the old model before registering on the new one, so re-setting the same
		// model, as propertyChange does, keeps a single registration.
		PropertyCategory old = getModel();
		if(old != null)
		{
			old.removePropertyChangeListener("modelEmpty", this);
			old.removePropertyChangeListener("modelStructure", this);
		}

		super.setModel(model);

		if(model != null)
		{
			model.addPropertyChangeListener("modelEmpty", this);
			model.addPropertyChangeListener("modelStructure", this);
		}

		forceUpdateView();
	}


	@Override
	public void propertyChange(final PropertyChangeEvent event)
	{
		super.propertyChange(event);

		final String propName = event.getPropertyName();
		if("modelStructure".equals(propName))
		{
			// The previous flag value is restored in finally, so a nested structure event or an
			// exception from setModel leaves the flag as it was.
			boolean oldChanging = structureChanging;
			try
			{
				structureChanging = true;
				final PropertyCategory model = getModel();
				setModel(model);
			}
			finally
			{
				structureChanging  = oldChanging;
			}
			forceUpdateView();
		}
		else if("modelEmpty".equals(propName))
		{
			rebuild();
		}
	}

	private void forceUpdateView()
	{
		Container parent = getParent();
		validate();
		if(parent != null)
		{
			parent.validate();
			parent.repaint();
		}
		else
		{
			validate();
			repaint();
		}

		// Deferred to the event queue so scrolling is adjusted after the validation above has laid
		// out the components.
		SwingUtilities.invokeLater(new Runnable(){public void run()
		{
			adjustScrolling(PropertyCategoryPanelEx.this);
		}});
	}

	
	@Override
	protected PropertySubcategoryPanel createPanel(PropertySubcategory model)
	{
		SubPanel panel = new SubPanel(this);
		panel.setModel(model);
		return panel;
	}

	static class SubPanel extends PropertySubcategoryPanel
	{
		public SubPanel(PropertyCategoryPanel parent)
		{
			super(parent);
			setPropertyLayout(parent.getPropertyLayout());
		}

		@Override
		public void setModel(PropertySubcategory model)
		{
			PropertySubcategory old = getModel();
		
			if(old != null)
			{
				old.removePropertyChangeListener("modelEmpty", this);
			}

			super.setModel(model);

			if(model != null)
			{
				model.addPropertyChangeListener("modelEmpty", this);
			}
		}

		@Override
		public void propertyChange(final PropertyChangeEvent event)
		{
			super.propertyChange(event);
			final String propName = event.getPropertyName();
			if("modelEmpty".equals(propName))
			{
				rebuild();
			}
		}
	}

	protected void adjustScrolling(Component c)
	{
		final int SCROLL_STEPS = 50;
		final int DELAY = 10;
		
		ComponentUtils.adjustScrolling(c, SCROLL_STEPS, DELAY);
	}

}
