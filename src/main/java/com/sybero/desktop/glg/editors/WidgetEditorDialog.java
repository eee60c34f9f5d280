/*
 * Base for the widget editor dialogs. It is a desktop dialog with an inner content panel above a
 * right-aligned Done button, it holds the current widget, and it gets the server from the given
 * context. Once construction finishes, getContentPane returns the inner panel, so content that
 * subclasses add lands above the button row. Both Done and a real window close fire a "closed"
 * property change with the dialog as the new value. Done only hides the dialog, while closing the
 * window disposes it.
 */
package com.sybero.desktop.glg.editors;

import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.ServerContext;
import com.sybero.desktop.glg.GlgUtils;
import com.sybero.desktop.glg.widgets.WidgetComponent;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.util.ComponentUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Optional;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;

public abstract class WidgetEditorDialog<WidgetType extends WidgetComponent> 
	extends DesktopUtils.DesktopDialog
	implements ServerContext, GlgUtils.WidgetSupplier {

	private static final long serialVersionUID = 5664862890836441675L;
	
	public enum View { Basic, Advanced };
	
	protected final JButton done = new JButton();
	protected final JPanel buttonPanel = new ComponentUtils.OpaquePanel();
	protected final JPanel contentPanel = new ComponentUtils.OpaquePanel(new BorderLayout());
	/**
	 * Switches getContentPane to the inner panel once the constructor has built the frame layout.
	 */
	private boolean inited = false;
	private final ServerContext context;

	public WidgetEditorDialog(Window aOwner, ServerContext aContext, String aTitle, ModalityType aModality) {
		super(aOwner, aTitle, aModality);
		this.context = aContext;
		// Keeps this dialog usable while application-modal dialogs are open.
		setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		done.setMargin(new Insets(2, 2, 2, 2));

		buttonPanel.setName("buttonPanel");
		buttonPanel.setOpaque(false);
		buttonPanel.setLayout(new GridBagLayout());

		// A zero-size filler with weightx 1 takes all spare width, which pushes Done to the right
		// edge.
		Box.Filler filler1 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(0, 0));
		filler1.setName("filler1");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 1.0;
		buttonPanel.add(filler1, gridBagConstraints);

		done.setText("Done");
		done.setMargin(new Insets(2, 2, 2, 2));
		done.setMinimumSize(new Dimension(90, 30));
		done.setName("done");
		done.setPreferredSize(new Dimension(90, 30));
		done.addActionListener(this::doDone);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(2, 0, 2, 5);
		buttonPanel.add(done, gridBagConstraints);

		getContentPane().add(contentPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				// Fires after disposal, which DISPOSE_ON_CLOSE performs when the user closes the
				// window.
				firePropertyChange("closed", null, WidgetEditorDialog.this);
			}
		});
		inited = true;
	}
	
	@Override
	public Container getContentPane() {
		// While still false, both the superclass and this constructor add to the real content
		// pane; afterwards every caller gets contentPanel.
		return inited ? contentPanel : super.getContentPane();
	}

	public abstract void setView(View aView);

	public abstract View getView();
	
	@Override
	public GenesisServer getServer() {
		return context.getServer();
	}

	/**
	 * Ignored; the server always comes from the context given at construction.
	 */
	@Override
	public void setServer(GenesisServer aServer) {}
	
	/**
	 * Shows the dialog for the given widget. Returns true if the dialog was not visible before.
	 */
	public boolean showDialog(WidgetType widget) {
		setWidget(widget);
		// Read after setWidget and before showing, so the result is true only when the dialog was
		// hidden.
		boolean visible = isVisible();
		setVisible(true);
		return !visible;
	}
	
	public void setWidget(WidgetType widget) {
		this.widget = widget;
		// Only a non-null widget is logged, as a "view" operation with its drawing id and full
		// path.
		Optional.ofNullable(widget).ifPresent(w -> 
			LogMessageBuilder.create()
				.id(this.widget.getDrawing())
				.operation("view")
				.add("widgetPath", this.widget.getFullPath())
				.log(LevelInfo.DATA));
	}
	
	public WidgetType getWidget() {
		return widget;
	}
	
	public void refresh() {
		// Re-applies the current widget, which logs the view again; subclasses override this to
		// refresh their editors.
		setWidget(getWidget());
	}

	protected void doDone(ActionEvent e) {
		// Hides without disposing, so the dialog can be shown again. The event still fires because
		// the old value null differs from this.
		super.setVisible(false);
		firePropertyChange("closed", null, this);
	}
	
	private WidgetType widget = null;
}
