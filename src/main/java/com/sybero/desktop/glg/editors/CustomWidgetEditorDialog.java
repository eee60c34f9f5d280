/*
 * Shows the widget's custom editor from the editor factory inside the base dialog's content panel,
 * and swaps it out when a different widget is set. View switching is ignored, and the view is
 * always reported as Basic.
 */
package com.sybero.desktop.glg.editors;

import com.sybero.desktop.ServerContext;
import com.sybero.desktop.glg.widgets.WidgetComponent;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.Optional;

public class CustomWidgetEditorDialog extends WidgetEditorDialog {

	private static final long serialVersionUID = -2772718746919388031L;


	public CustomWidgetEditorDialog(Window aOwner, ServerContext aContext) {
		super(aOwner, aContext, "", Dialog.ModalityType.MODELESS);
		initComponents();
		setSize(600, 700);
	}

	public void setView(View aView) {
		
	}

	public View getView() {
		return WidgetEditorDialog.View.Basic;
	}
	
	@Override
	public void setWidget(WidgetComponent widget) {
		
		// Re-setting the same widget keeps the current editor instead of rebuilding it.
		if (getWidget() == widget) return;
		
		// After construction this is the base class's inner content panel, so the editor sits
		// above the Done button.
		Container parent = getContentPane();
		if (null != editor) {
			// Detaches the old editor from its widget before removing its component.
			editor.setWidget(null);
			parent.removeAll();
			parent.invalidate();
		}

		super.setWidget(widget);
		
		// Null when the widget's class has no registered editor, which leaves the content area
		// empty.
		editor = (null == widget) ? null : CustomEditorFactory.getDefault().getEditor(widget.getClass());
		if (null != editor) {
			parent.add(editor.getWidgetEditor(), BorderLayout.CENTER);
			editor.setWidget(widget);
		}

		validate();
		repaint();
	}

	@Override
	public void refresh() {
		Optional.ofNullable(editor).ifPresent(editor -> {
			editor.setWidget(getWidget());
			validate();
			repaint();
		});
	}

	/** Initialize components. */
	private void initComponents() {
		setAlwaysOnTop(true);
		// The size set by the constructor right after this overrides the packed size.
		pack();
	}
	
	@SuppressWarnings("rawtypes")
	private CustomEditorFactory.CustomEditor editor = null;
}
