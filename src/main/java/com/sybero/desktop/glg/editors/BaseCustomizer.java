package com.sybero.desktop.glg.editors;

import com.sybero.desktop.glg.GlgUtils;
import com.sybero.desktop.glg.widgets.WidgetComponent;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.util.ui.Editable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * GLG widget component property customization panel.
 *
 *
 * @param <Type> the specific graphical component type this class modifies.
 */
public class BaseCustomizer<Type extends WidgetComponent> extends JPanel implements CustomEditorFactory.CustomEditor<Type>, PropertyChangeListener, Editable, GlgUtils.WidgetSupplier
{

	/**
	 * Lays out the tab pane and adds the resource view as its first tab. Subclass constructors run
	 * after this one, so their tabs are placed around it.
	 */
	public BaseCustomizer()
	{
		initComponents();
		addTab("Resource View", resourceView);
		// Set last. From here on setLayout is ignored, so the BorderLayout from initComponents
		// stays for the life of the panel.
		inited = true;
	}
	/**
	 * Overrides superclass to allow invocation only from constructor implementation.
	 *
	 */
	public void setLayout(LayoutManager manager)
	{
		// JPanel's constructor calls this before the field initializers run. inited is still false
		// then, so that call and the one in initComponents both take effect.
		if (!inited) super.setLayout(manager);
	}

	/**
	 * Stops editing of all <code>Editable</code> components under {@link #resourceView}
	 */
	@Override
	public void stopEditing()
	{
		DesktopUtils.forEach(resourceView, (comp) -> {
			if (comp instanceof Editable) ((Editable) comp).stopEditing();
		});
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) { }

	/****************************  Widget Editor interface methods ****************************
	 **
	 */


	@Override
	public Type getWidget()
	{
		return model;
	}

	/**
	 *
	 * @param wcomp the widget instance to modify.
	 */
	@Override
	public void setWidget(Type wcomp)
	{
		// Detach from the outgoing model so its later changes no longer reach propertyChange.
		if (model != null){
			// stop listening to the previous model.
			model.removePropertyChangeListener(this);
		}

		model = wcomp;

		// A null widget runs the clear() hook. resourceView is still passed the null.
		if (model == null) {
			this.clear();
		} else model.addPropertyChangeListener(this);

		resourceView.setWidget(wcomp);
	}

	/**
	 * @return the custom editor <code>JComponent</code> for the widget.
	 * clients should override this method to provide a custom editor for the widget.
	 */
	@Override
	public JComponent getWidgetEditor()
	{
		return this;
	}

	/********************* GUI ************************************************************************************
	 *
	 */
	protected void insertTab(String title, Component component,  int index)
	{
		tabs.insertTab(title, null, component, null,index);
	}
	protected void addTab(String title, Icon icon, Component component, String tip)
	{
		tabs.addTab(title, icon, component, tip);
	}
	protected void addTab(String title, Icon icon, Component component)
	{
		tabs.addTab(title, icon, component);
	}
	protected void addTab(String title, Component component)
	{
		tabs.addTab(title, component);
	}

	/**
	 * Hook called by setWidget(null). It does nothing here; subclasses override it to empty their
	 * own views.
	 */
	protected void clear()
	{

	}

	private void initComponents()
	{
		setLayout(new BorderLayout());
		tabs.setBackground(new Color(0xdbe6f0));
		tabs.setName("tabs");
		tabs.setOpaque(true);
		add(tabs, BorderLayout.CENTER);
	}

	private boolean inited = false;
	private Type model = null;
	protected final WidgetResourceTreeEditor resourceView = new WidgetResourceTreeEditor();
	protected final JTabbedPane tabs = new JTabbedPane();

}
