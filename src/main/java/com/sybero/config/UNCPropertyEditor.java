package com.sybero.config;

import com.sybero.unc.NaUNC;
import com.sybero.util.UncUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;

import javax.swing.SwingUtilities;

/**
 * Shows one bound UNCProperty and writes the user's selection back to it. It observes the property
 * to refresh itself.
 */
public class UNCPropertyEditor
 extends UncUtil.UNCEditor
 implements
  COProperty.COPropertyEditor<UNCProperty>,
  Observer {
	private final NaUNC.Provider manager;
	private boolean loaded = false;
	private UNCProperty property = null;
	/**
	 * Set while the editor changes its own selection, so the change listener does not write the
	 * value back.
	 */
	private boolean loading = false;

	protected final COEditorContext editorContext;
	protected final COEditor parent;
	protected final PropertyChangeListener editorListener;

	/**
	 * Constructor that initializes the panel with the given context.
	 *
	 * @param parent The editor that contains property.
	 * @param context The editor context; used for the event dispatcher.
	 */
	public UNCPropertyEditor(COEditor parent, DynamicEditorContext context) {
		this(parent, context, null);
	}

	/**
	 * Constructor that initializes the panel with the given context.
	 *
	 * @param parent The editor that contains property.
	 * @param context The editor context; used for the event dispatcher.
	 * @param filter The optional filter to set; can be {@code null}.
	 */
	public UNCPropertyEditor(COEditor parent, DynamicEditorContext context, NaUNC.Filter filter) {
		this.editorContext = context;
		this.parent = parent;

		setFilter(filter);

		this.manager = context.getProvider();
		setProvider(this.manager);

		setEditable(true);
		this.editorListener = event -> {
			// Events are ignored before the first setProperty and while a load is running.
			if (this.loading || !this.loaded)
				return;

			Optional.ofNullable(getProperty()).ifPresent(prop -> {
				UNCPropertyEditor editor = UNCPropertyEditor.this;

				editor.loading = true;

				try {
					if (!("uncValue".equals(event.getPropertyName()) || "uncEdit".equals(event.getPropertyName())))
						return;

					NaUNC val = getSelectedUNC();

					if (val != null) {
						NaUNC value = prop.getValue();

						// The parent is marked modified and the property written only when the
						// selection really differs from the stored value.
						if (value == null || !value.equals(val)) {
							getEditorContext().setModified(UNCPropertyEditor.this.parent);
							prop.setValue(val);
						}
					}
				} finally {
					editor.loading = false;
				}
			});
		};

		this.addPropertyChangeListener(this.editorListener);
		// Disabled until a property is bound.
		setEnabled(false);
	}

	@Override
	public void update(Observable o, Object arg) {
		// Only value and default changes mark the editor modified, but every notification
		// refreshes it.
		if (COProperty.VALUE.equals(arg)
		 || COProperty.DEFAULT.equals(arg))
			setModifed();

		updateEditor();
	}

	@Override
	public UNCProperty getProperty() {
		return this.property;
	}

	@Override
	public void setProperty(UNCProperty prop) {
		if (!this.loaded) {
			// Refresh runs once, on the first binding.
			refresh();

			this.loaded = true;
		}

		// The previous flag is restored rather than cleared, so a nested call keeps an outer load
		// in effect.
		boolean l = this.loading;

		this.loading = true;

		try {
			// Moves the observer registration from the old property to the new one. Rebinding the
			// same property only refreshes.
			if (prop != this.property) {
				if (this.property != null)
					this.property.deleteObserver(this);

				this.property = prop;

				if (this.property != null)
					this.property.addObserver(this);
			}

			updateEditor();
		} finally {
			this.loading = l;
		}
	}

	/**
	 * Returns the EditorContext.
	 *
	 * @return the editor context
	 */
	protected COEditorContext getEditorContext() {
		return this.editorContext;
	}

	protected void updateEditor() {
		// Off the event thread, the refresh is queued and this call returns before it runs.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(this::updateEditor);
			return;
		}

		UNCProperty prop = getProperty();
		boolean l = this.loading;

		try {
			this.loading = true;

			if (prop == null) {
				setEnabled(false);
			} else {
				// Editable only when the property is applicable, writeable and enabled. A property
				// that is not applicable shows no selection.
				setEnabled(prop.isApplicable() && prop.isWriteable() && prop.isEnabled());

				if (prop.isApplicable())
					setSelectedUNC(prop.getValue());
				else
					setSelectedUNC(null);
			}
		} finally {
			this.loading = l;
		}
	}

	protected void setModifed() {
		getEditorContext().setModified(this.parent);
	}

	/**
	 * @deprecated Use {@link #updateEditor()}.
	 */
	@Deprecated
	protected void setEditorActive(boolean active) {
		updateEditor();
	}
}
