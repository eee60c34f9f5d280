/*
 * Builds a modal dialog for filling in the arguments of a UNC template before it is used. The
 * constructor lays out one row per non-constant argument, plus rows for its optional
 * sub-arguments, each row pairing a checkbox-and-label panel with a spinner or text editor. Every
 * row has an ArgumentController that links its checkbox, label and editor to one UncArgument;
 * editors push edits into that argument as the user types or spins. On OK the dialog commits all
 * controllers, asks the argument list whether it is valid, and only then closes with OK_OPTION.
 * showEditor returns that result once the modal dialog is hidden, and getUNC turns the filled list
 * into a UNC.
 */
package com.sybero.unc.beans;

import com.sybero.unc.NaUNC;
import com.sybero.unc.beans.NaUNCSelector.MenuOwner;
import com.sybero.unc.beans.NaUNCSelector.UncArgType;
import com.sybero.unc.beans.NaUNCSelector.UncArgument;
import com.sybero.unc.beans.NaUNCSelector.UncArgumentList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class NaUNCEditorMenuDialog extends JDialog {

	/**
	 * Supplies the top component that collapse hides along with this dialog.
	 */
	private final MenuOwner context;

	private final JButton okButton;
	private final JButton cancelButton;
	private final UncArgumentList argList;

	/**
	 * Stays CANCEL_OPTION unless the OK action accepts the arguments.
	 */
	private int result = JOptionPane.CANCEL_OPTION;

	NaUNCEditorMenuDialog(final NaUNC unc, final UncArgumentList args, MenuOwner context, Component cmp) {
		super(JOptionPane.getFrameForComponent(cmp), Dialog.DEFAULT_MODALITY_TYPE);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.context = context;
		this.argList = args;
		List<UncArgument> arguments = this.argList.asList();

		String chName = unc.getChannel().getName();
		// The channel name is the title when it is non-null and non-empty; otherwise the argument
		// list's constant prefix is used.
		setTitle((chName != null && !chName.isEmpty()) ? chName : this.argList.getConstantPrefix());

		GridBagConstraints cons = new GridBagConstraints();
		cons.fill = GridBagConstraints.BOTH;
		cons.weightx = 0.5;
		cons.gridx = 0;
		cons.insets.bottom = 1;

		JPanel container = new JPanel(new GridBagLayout());
		setContentPane(container);
		container.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2),
		        BorderFactory.createTitledBorder(this.argList.getConstantPrefix())));

		final List<ArgumentController> controllers = new LinkedList<ArgumentController>();

		// Constant arguments get no row; each other argument gets a choice panel in column 0 and
		// its editor in column 1.
		for (UncArgument arg : arguments)
			if (UncArgType.Constant != arg.Type) {

				// Numeric arguments use a spinner starting at 1, bounded from 0 to
				// Integer.MAX_VALUE with step 1; others get a text field.
				Editor edit = arg.Numeric ? new SpinnerEditor(new SpinnerNumberModel(1, 0, Integer.MAX_VALUE, 1))
				        : new StringEditor();

				ArgumentController ctrl = new ArgumentController(edit);
				ctrl.setArgument(arg);
				controllers.add(ctrl);
				ChoiceWrapper choice = new ChoiceWrapper(ctrl);
				cons.gridx = 0;
				cons.insets.left = 5;
				cons.insets.right = 2;
				container.add(choice, cons);

				cons.gridx++;
				cons.insets.right = 5;
				cons.insets.left = 2;
				container.add(edit.getComponent(), cons);
				List<UncArgument> optionals = arg.asList();
				// The header spans the whole row; gridwidth goes back to 1 so the optional rows
				// below keep two columns.
				if (!optionals.isEmpty()) {
					cons.gridwidth = GridBagConstraints.REMAINDER;
					cons.gridx = 0;
					cons.insets.bottom = 2;
					cons.insets.top = 2;
					container.add(new JLabel("<html><u>Optional Advanced Settings</u>"), cons);
					cons.insets.top = 0;
					cons.gridwidth = 1;
				}

				for (UncArgument option : optionals) {
					Editor option_edit = option.Numeric ? new SpinnerEditor(new SpinnerNumberModel(1, 0, Integer.MAX_VALUE, 1))
					        : new StringEditor();

					ArgumentController option_ctrl = new ArgumentController(option_edit);
					option_ctrl.setArgument(option);
					controllers.add(option_ctrl);
					ChoiceWrapper option_choice = new ChoiceWrapper(option_ctrl);
					cons.gridx = 0;
					cons.anchor = GridBagConstraints.EAST;
					cons.insets.left = 5;
					cons.insets.right = 2;

					container.add(option_choice, cons);

					cons.gridx++;
					cons.insets.right = 5;
					cons.insets.left = 2;
					container.add(option_edit.getComponent(), cons);
				}

			}

		okButton = new JButton(new AbstractAction("OK") {

			public void actionPerformed(ActionEvent e) {
				for (ArgumentController eb : controllers)
					eb.commit();

				// All controllers are committed first so the validity check sees their values; an
				// invalid list only beeps and logs, leaving the dialog open with result unchanged.
				if (argList.isValid()) {
					result = JOptionPane.OK_OPTION;
					NaUNCEditorMenuDialog.this.setVisible(false);
				} else {
					System.err.println("Invalid UNC specification: " + argList.toString() + " for template " + unc);
					Toolkit.getDefaultToolkit().beep();
				}
			}
		});

		cancelButton = new JButton(new AbstractAction("Cancel") {

			public void actionPerformed(ActionEvent e) {
				result = JOptionPane.CANCEL_OPTION;
				NaUNCEditorMenuDialog.this.setVisible(false);
			}
		});

		JPanel okcancel = new JPanel(new GridLayout(1, 2, 4, 0));
		okButton.setMargin(new Insets(0, 0, 0, 0));
		cancelButton.setMargin(new Insets(0, 0, 0, 0));

		okcancel.add(okButton);
		okcancel.add(cancelButton);

		cons.fill = GridBagConstraints.BOTH;
		cons.insets.bottom = 0;
		cons.gridx = 1;
		// A large row index puts the buttons below the argument rows, whose gridy is left
		// relative.
		cons.gridy = 100;
		cons.insets.left = 0;
		cons.insets.right = 2;
		okcancel.add(okButton, cons);
		okcancel.add(cancelButton, cons);
		container.add(okcancel, cons);

		// The zero-size filler one row above the buttons takes weighty 1, so extra height goes to
		// it rather than to the argument rows.
		cons.gridy--;
		cons.weighty = 1;
		Dimension d = new Dimension();
		container.add(new Box.Filler(d, d, d), cons);

		pack();
	}

	public int getResult() {
		return result;
	}

	@Override
	public void setVisible(boolean b) {
		if (isVisible() != b) {
			if (b)
				result = JOptionPane.CANCEL_OPTION;
		}
		super.setVisible(b);
	}

	/**
	 * The dialog is modal, so setVisible(true) blocks until OK, Cancel or closing hides it; the
	 * result read afterwards reflects that choice.
	 */
	public int showEditor() {
		if (isVisible())
			toFront();
		else
			setVisible(true);
		return getResult();
	}

	String getConstant() {
		return argList.getConstantPrefix();
	}

	NaUNC getUNC() {
		return argList.toUnc();
	}

	/**
	 * Also hides the context's top component, when present, so both close together.
	 */
	void collapse() {
		this.setVisible(false);
		Component picker = context.getTopComponent();
		if (picker != null)
			picker.setVisible(false);
	}

	/**
	 * Common contract for the spinner and text editors, letting a controller load, enable and
	 * commit either one without knowing its type.
	 */
	static interface Editor {
		void setValue(Object value);

		void commit();

		Component getComponent();

		UncArgument getArgument();

		void setArgument(UncArgument arg);
	}

	static class SpinnerEditor extends JSpinner implements Editor {

		private UncArgument argument = null;
		/**
		 * Set while values move between spinner and argument, so the change listener does not
		 * write back a value that is only being loaded or reset.
		 */
		private boolean loading = false;

		public SpinnerEditor(SpinnerModel model) {
			super(model);

			final Object initial = model.getValue();

			// Each spinner change is pushed to the argument; if the argument rejects it, the
			// spinner falls back to the model's starting value, and that reset is ignored by this
			// listener because loading is true.
			addChangeListener(new ChangeListener() {

				public void stateChanged(ChangeEvent e) {
					UncArgument arg = getArgument();
					if (loading || arg == null)
						return;

					Object data = getValue();

					try {
						loading = true;
						arg.setValue(data);
					} catch (IllegalArgumentException ex) {
						System.err.println("invalid value: " + data + ": " + ex);
						setValue(initial);
					} finally {
						loading = false;
					}
				}
			});
		}

		public NaUNCSelector.UncArgument getArgument() {
			return argument;
		}

		/**
		 * Loads an already initialized argument value into the spinner; a non-numeric value makes
		 * JSpinner throw IllegalArgumentException, which is logged and leaves the spinner as it
		 * was.
		 */
		public void setArgument(UncArgument arg) {
			this.argument = arg;
			if (arg != null) {
				try {
					loading = true;
					if (arg.isInitialized())
						setValue(arg.getValue());
				} catch (IllegalArgumentException ex) {
					System.err.println("Illegal value from argument(" + arg.Label + "): \"" + arg.getValue()
					        + "\", numeric required.");
				} finally {
					loading = false;
				}
			}

		}

		public Component getComponent() {
			return this;
		}

		/**
		 * Writes the spinner's value only if the argument was never set, e.g. an untouched spinner
		 * commits its starting value 1.
		 */
		public void commit() {
			UncArgument arg = getArgument();
			if (arg != null && !arg.isInitialized())
				arg.setValue(getValue());
		}
	}

	/**
	 * Text editor that pushes every document change into its argument unless a value is being
	 * loaded.
	 */
	static class StringEditor extends JTextField implements Editor, DocumentListener, Runnable {
		private UncArgument argument;

		private boolean loading = false;

		public StringEditor() {
			setColumns(10);
			getDocument().addDocumentListener(this);
		}

		/**
		 * loading blocks the document events caused by setText from writing the loaded text back
		 * into the argument.
		 */
		public void setValue(Object value) {
			try {
				loading = true;
				setText(String.valueOf(value));
			} finally {
				loading = false;
			}
		}

		public Component getComponent() {
			return this;
		}

		public UncArgument getArgument() {
			return argument;
		}

		public void setArgument(UncArgument arg) {
			this.argument = arg;
			if (arg != null && arg.isInitialized())
				setValue(arg.getValue());

		}

		/**
		 * Only an argument that is still uninitialized is filled here, and only with non-empty
		 * trimmed text; typed text has usually already been stored by the document listener.
		 */
		public void commit() {
			UncArgument arg = getArgument();
			if (arg != null && !arg.isInitialized()) {
				String val = getText().trim();
				if (!val.isEmpty())
					arg.setValue(val);
			}
		}

		public void changedUpdate(DocumentEvent e) {
			editCompleted();
		}

		public void insertUpdate(DocumentEvent e) {
			editCompleted();
		}

		public void removeUpdate(DocumentEvent e) {
			editCompleted();
		}

		public void commitEdit() {
			editCompleted();
		}

		/**
		 * Runnable form of postActionEvent, so the action event can be scheduled to fire later.
		 */
		public void run() {
			postActionEvent();
		}

		/**
		 * Stores the untrimmed text on each edit, so the argument tracks the field as the user
		 * types.
		 */
		protected void editCompleted() {
			UncArgument arg = getArgument();
			if (!this.loading && arg != null) {

				argument.setValue(getText());

			}
		}

	}

	/**
	 * Links one argument to its checkbox, label and editor: the checkbox activates the argument
	 * and enables the editor.
	 */
	static class ArgumentController {

		private final JCheckBox check = new JCheckBox();
		private final Editor editor;
		private final JLabel label = new JLabel();
		private boolean loading = false;
		private UncArgument argument = null;

		ArgumentController(Editor edit) {
			this.editor = edit;
			this.label.setOpaque(true);
			this.label.setBackground(Color.blue);
			this.label.setForeground(Color.white);
			this.check.setOpaque(false);
			check.setMargin(new Insets(0, 0, 0, 0));
			// The editor starts disabled and is enabled only when the checkbox is selected, by the
			// user or by setArgument.
			this.editor.getComponent().setEnabled(false);

			check.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					UncArgument arg = getArgument();
					if (arg != null && !loading) {
						arg.setActivated(check.isSelected());
						editor.getComponent().setEnabled(check.isSelected());
					}
				}
			});
		}

		JCheckBox getCheckBox() {
			return check;
		}

		Editor getEditor() {
			return editor;
		}

		JLabel getLabel() {
			return label;
		}

		/**
		 * Unchecked rows are skipped, so a deactivated argument keeps whatever value it already
		 * had.
		 */
		void commit() {
			if (check.isSelected())
				getEditor().commit();
		}

		UncArgument getArgument() {
			return argument;
		}

		/**
		 * loading is held for the whole update so the checkbox listener cannot change the
		 * argument's activation while the row is being loaded.
		 */
		void setArgument(UncArgument val) {
			try {
				loading = true;
				argument = val;

				if (val == null) {
					label.setText("");
					check.setVisible(true);
					check.setSelected(false);
					editor.getComponent().setEnabled(false);
				} else {
					// constant and required arguments are always active and cannot be toggled
					boolean lock = UncArgType.Constant == val.Type || UncArgType.Required == val.Type;
					label.setText(val.Label);
					check.setVisible(!lock);
					check.setSelected(lock || val.isActivated());
					editor.getComponent().setEnabled(check.isSelected());
					editor.setArgument(val);
				}

			} finally {
				loading = false;
			}
		}
	}

	/**
	 * Blue panel holding a controller's checkbox and label; preferred height is fixed at 25 and
	 * width is at least 90, so rows line up.
	 */
	static class ChoiceWrapper extends JPanel {

		private static final Insets CENTER_PAD = new Insets(0, 5, 0, 0);

		public ChoiceWrapper(ArgumentController edit) {
			super(new GridBagLayout());
			setBackground(Color.blue);
			setBorder(BorderFactory.createCompoundBorder(new LineBorder(Color.black, 1), new LineBorder(Color.blue, 2)));
			GridBagConstraints c = new GridBagConstraints();
			c.weighty = 1;
			c.fill = GridBagConstraints.BOTH;
			add(edit.getCheckBox(), c);

			c.insets = CENTER_PAD;
			c.weightx = 1;
			add(edit.getLabel(), c);

			Dimension pr = getPreferredSize();
			pr.height = 25;
			pr.width = Math.max(pr.width, 90);
			setPreferredSize(pr);

		}
	}
}
