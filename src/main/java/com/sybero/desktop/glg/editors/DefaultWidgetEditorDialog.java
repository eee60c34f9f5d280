/*
 * Puts a DefaultWidgetEditorPanel in a modeless, always-on-top dialog and maps the Basic view to
 * the panel's first tab and any other view to its second tab.
 */
package com.sybero.desktop.glg.editors;

import com.sybero.desktop.ServerContext;
import com.sybero.desktop.glg.widgets.WidgetComponent;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;

public class DefaultWidgetEditorDialog extends WidgetEditorDialog<WidgetComponent> {

	private final DefaultWidgetEditorPanel editor = new DefaultWidgetEditorPanel();
	
	public DefaultWidgetEditorDialog(Window aOwner, ServerContext aContext) {
		super(aOwner, aContext, "", Dialog.ModalityType.MODELESS);
		
		Container parent = getContentPane();
		parent.setLayout(new BorderLayout());
		parent.add(editor, BorderLayout.CENTER);

		setAlwaysOnTop(true);
		setSize(500, 700);
	}

	public void setView(View aView) {
		editor.setSelectedIndex(aView == View.Basic ? 0 : 1);
	}

	public View getView() {
		// An index of -1 (nothing selected) also counts as Basic.
		return editor.getSelectedIndex() < 1 ? View.Basic : View.Advanced;
	}

	public void setWidget(WidgetComponent widget) {
		super.setWidget(widget);
		// The base class stores and logs the widget first, and then the panel rebuilds its tabs
		// for it.
		editor.setWidget(widget);
	}

}
