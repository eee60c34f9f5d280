/*
 * Builds a Swing menu whose popup is a form for filling in the variable parts of a UNC template.
 * The constructor builds an argument list from the template and uses its constant prefix as the
 * menu text. It then adds one row per non-constant argument, and rows for that argument's advanced
 * sub-arguments, each pairing a checkbox-and-label wrapper with a spinner or text field. An
 * ArgumentController binds each row to one argument, and the editors write edits into that
 * argument as they happen. OK commits every row and, if the list is valid, fires a "uncValue"
 * property change; Cancel hides the context's top component.
 */
package com.sybero.unc.beans;

import com.sybero.unc.NaUNC;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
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

//---------------------------NaUNCEditorMenuItem---------------------------
class NaUNCEditorMenuItem extends JMenu
{
    /**
     * Built once from the template and read later by both the OK action and getUNC.
     */
    private final NaUNCSelector.UncArgumentList argList;
    /**
     * Only used by collapse, which hides whatever top component this context reports.
     */
    private final NaUNCSelector.MenuOwner context;
    private final JPanel menuItemPanel;
    private final JButton okButton;
    private final JButton cancelButton;

    NaUNCEditorMenuItem(final NaUNC template,
                        final NaUNCSelector.MenuOwner context)
    {
        this.context = context;

        final java.util.List<NaUNCSelector.UncArgument> arguments;
        {
            argList = new NaUNCSelector.UncArgumentList(template);
            arguments = argList.asList();
            setText(argList.getConstantPrefix());
        }

        // One constraints object is changed and reused for every cell; GridBagLayout clones the
        // constraints on each add, so later changes leave earlier cells alone.
        final GridBagConstraints cons = new GridBagConstraints();

        cons.fill = GridBagConstraints.BOTH;
        cons.weightx = 0.5;
        cons.gridx = 0;
        // One pixel between rows; the button row at the end resets this to 0.
        cons.insets.bottom = 1;

        menuItemPanel = new JPanel(new GridBagLayout());
        final LinkedList<ArgumentController> controllers = new LinkedList<ArgumentController>();

        for (final NaUNCSelector.UncArgument argument : arguments)
            if (NaUNCSelector.UncArgType.Constant != argument.Type)
            {
                // Numeric arguments get a spinner that starts at 1, steps by 1, and is bounded by
                // 0 and Integer.MAX_VALUE; every other argument gets a text field.
                final Editor editor = argument.Numeric ?
                        new SpinnerEditor(new SpinnerNumberModel(1, 0, Integer.MAX_VALUE, 1)) :
                        new StringEditor();
                final ArgumentController controller = new ArgumentController(editor);
                {
                    controller.setArgument(argument);
                    controllers.add(controller);
                }

                final ChoiceWrapper mwid = new ChoiceWrapper(controller);

                // Column 0 holds the checkbox-and-label wrapper and column 1 holds the editor;
                // gridy stays RELATIVE, so setting gridx back to 0 starts the next row.
                cons.gridx = 0;
                cons.insets.left = 0;
                cons.insets.right = 2;
                menuItemPanel.add(mwid, cons);
                cons.gridx++;
                cons.insets.right = 0;
                cons.insets.left = 2;
                menuItemPanel.add(editor.getComponent(), cons);

                final java.util.List<NaUNCSelector.UncArgument> advanced = argument.asList();

                if (!advanced.isEmpty())
                {
                    // REMAINDER lets the heading span both columns. Top is reset to 0 afterwards
                    // but bottom stays at 2, so every later row gets a two-pixel gap.
                    cons.gridwidth = GridBagConstraints.REMAINDER;
                    cons.gridx = 0;
                    cons.insets.bottom = cons.insets.top = 2;
                    menuItemPanel.add(new JLabel("<html><u>Optional Advanced Settings</u>"),
                            cons);
                    cons.insets.top = 0;
                    cons.gridwidth = 1;
                }

                // Sub-arguments are built exactly like top-level ones, and their controllers join
                // the same list, so OK commits them too.
                for (final NaUNCSelector.UncArgument subarg : advanced)
                {
                    final Editor subEditor = subarg.Numeric ?
                            new SpinnerEditor(new SpinnerNumberModel(1, 0, Integer.MAX_VALUE, 1)) :
                            new StringEditor();
                    final ArgumentController subController = new ArgumentController(subEditor);
                    {
                        subController.setArgument(subarg);
                        controllers.add(subController);
                    }

                    final ChoiceWrapper submwid = new ChoiceWrapper(subController);

                    cons.gridx = 0;
                    cons.insets.left = 0;
                    cons.insets.right = 2;
                    menuItemPanel.add(submwid, cons);
                    cons.gridx++;
                    cons.insets.right = 0;
                    cons.insets.left = 2;
                    menuItemPanel.add(subEditor.getComponent(), cons);
                }
            }

        this.okButton = new JButton(new AbstractAction("OK")
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                // Commit comes first so that checked rows the user never touched still write their
                // displayed value, such as a spinner's default 1, before validity is checked.
                for (final ArgumentController controller : controllers)
                    controller.commit();

                if (argList.isValid())
                {
                    // With a null old value, PropertyChangeSupport always fires the event, even
                    // when the same UNC is produced twice.
                    NaUNCEditorMenuItem.this.firePropertyChange("uncValue", null, argList.toUnc());
                }
                else
                {
                    // On invalid input the form stays open, so the user can correct it and press
                    // OK again.
                    System.err.println(
                      "Invalid UNC specification: " + argList.toString() + " for template " + template);
                    Toolkit.getDefaultToolkit().beep();
                }
            }
        });

        this.cancelButton = new JButton(new AbstractAction("Cancel")
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                // Cancel only hides the popup; values already written into the arguments stay in
                // place.
                collapse();
            }
        });

        // The button row uses the same two-column split as the argument rows, with no bottom gap.
        cons.insets.bottom = 0;
        cons.gridx = 0;
        cons.insets.left = 0;
        cons.insets.right = 2;
        menuItemPanel.add(okButton, cons);
        cons.gridx++;
        cons.insets.right = 0;
        cons.insets.left = 2;
        menuItemPanel.add(cancelButton, cons);

        add(menuItemPanel);
    }

    /**
     * Builds from the arguments' current state without committing the editors or checking isValid.
     */
    NaUNC getUNC()
    {
        return argList.toUnc();
    }

    void collapse()
    {
        // If the context reports no top component, nothing happens.
        final Component topComponent = context.getTopComponent();
        if (topComponent != null)
            topComponent.setVisible(false);
    }

    // -------------------------------Editor-------------------------------
    interface Editor
    {
        /**
         * For the spinner this goes through JSpinner.setValue, which triggers its change listener;
         * for the text field the write is guarded by loading.
         */
        void setValue(Object value);

        /**
         * Both editors write here only when the argument is not yet initialized, so a value
         * already set by typing or by setArgument is kept.
         */
        void commit();

        Component getComponent();

        void setArgument(NaUNCSelector.UncArgument value);

        NaUNCSelector.UncArgument getArgument();
    }

    static class SpinnerEditor extends JSpinner implements Editor
    {
        /**
         * Set while the editor writes its own value, so the change listener does not push that
         * value back into the argument.
         */
        private boolean loading = false;
        private NaUNCSelector.UncArgument argument = null;

        public SpinnerEditor(final SpinnerModel model)
        {
            super(model);

            // The model's starting value, which is 1 for every spinner this class builds, is
            // restored when the argument rejects a value.
            final Object initial = model.getValue();

            addChangeListener(
              new ChangeListener()
              {
                  public void stateChanged(final ChangeEvent e)
                  {
                      final NaUNCSelector.UncArgument argument = getArgument();
                      // The loading check also stops re-entry, because setValue(initial) in the
                      // catch fires stateChanged again while loading is still true.
                      if (!loading && argument != null)
                      {
                          final Object value = getValue();
                          try
                          {
                              loading = true;
                              argument.setValue(value);
                          }
                          catch (final IllegalArgumentException e1)
                          {
                              System.err.println("invalid value: " + value + ": " + e1);
                              setValue(initial);
                          }
                          finally
                          {
                              loading = false;
                          }
                      }
                  }
              });
        }

        public NaUNCSelector.UncArgument getArgument()
        {
            return argument;
        }

        public void setArgument(final NaUNCSelector.UncArgument argument)
        {
            this.argument = argument;
            if (argument != null)
            {
                try
                {
                    loading = true;
                    // An uninitialized argument leaves the spinner at the model default, and
                    // commit later writes that default.
                    if (argument.isInitialized())
                        setValue(argument.getValue());
                }
                catch (final IllegalArgumentException e1)
                {
                    System.err.println("Illegal value from argument(" + argument.Label +
                                         "): \"" +
                                         argument.getValue() +
                                         "\", numeric required.");
                }
                finally
                {
                    loading = false;
                }
            }
        }

        public Component getComponent()
        {
            return this;
        }

        public void commit()
        {
            final NaUNCSelector.UncArgument argument = getArgument();
            if (argument != null && !argument.isInitialized())
                argument.setValue(getValue());
        }
    }

    static class StringEditor extends JTextField implements Editor, DocumentListener, Runnable
    {
        /**
         * Guards setValue so the document events caused by setText are not written back into the
         * argument.
         */
        private boolean loading = false;
        private NaUNCSelector.UncArgument argument;

        public StringEditor()
        {
            super();

            setColumns(10);

            getDocument().addDocumentListener(this);
        }

        public void setValue(final Object value)
        {
            try
            {
                loading = true;
                // String.valueOf turns a null value into the text "null".
                setText(String.valueOf(value));
            }
            finally
            {
                loading = false;
            }
        }

        public Component getComponent()
        {
            return this;
        }

        public NaUNCSelector.UncArgument getArgument()
        {
            return this.argument;
        }

        public void setArgument(final NaUNCSelector.UncArgument arg)
        {
            this.argument = arg;
            if (arg != null && arg.isInitialized())
                setValue(arg.getValue());
        }

        public void commit()
        {
            final NaUNCSelector.UncArgument argument = getArgument();
            if (argument != null && !argument.isInitialized())
            {
                // Blank or all-whitespace text is skipped, so the argument stays uninitialized.
                final String text = getText().trim();
                if (!text.isEmpty())
                    argument.setValue(text);
            }
        }

        /**
         * Every document change, including deleting down to an empty field, immediately writes the
         * full untrimmed text into the argument.
         */
        public void changedUpdate(final DocumentEvent e)
        {
            editCompleted();
        }

        public void insertUpdate(final DocumentEvent e)
        {
            editCompleted();
        }

        public void removeUpdate(final DocumentEvent e)
        {
            editCompleted();
        }

        public void commitEdit()
        {
            this.editCompleted();
        }

        /**
         * Fires the field's ActionListeners through postActionEvent.
         */
        public void run()
        {
            this.postActionEvent();
        }

        protected void editCompleted()
        {
            final NaUNCSelector.UncArgument arg = getArgument();
            // arg and argument both refer to the same field; the null check on arg guards the
            // write through argument.
            if (!loading && arg != null)
                argument.setValue(getText());
        }
    }

    /**
     * Binds one checkbox, one label and one editor to a single argument and keeps their enabled
     * and selected states in step.
     */
    static class ArgumentController
    {
        private final JCheckBox check = new JCheckBox();
        private final Editor editor;
        private final JLabel label = new JLabel();
        /**
         * Makes the checkbox listener ignore events while setArgument is reconfiguring the row.
         */
        private boolean loading = false;
        private NaUNCSelector.UncArgument argument = null;

        ArgumentController(final Editor editor)
        {
            this.editor = editor;

            label.setOpaque(true);
            label.setBackground(Color.blue);
            label.setForeground(Color.white);
            check.setOpaque(false);
            check.setMargin(new Insets(0, 0, 0, 0));
            // The editor starts disabled and is enabled only once setArgument or the checkbox
            // marks the argument active.
            this.editor.getComponent().setEnabled(false);

            check.addActionListener(
              new ActionListener()
              {
                  public void actionPerformed(final ActionEvent e)
                  {
                      final NaUNCSelector.UncArgument arg = getArgument();
                      if (arg != null && !loading)
                      {
                          // Ticking the box activates the argument and enables the editor;
                          // unticking reverses both.
                          arg.setActivated(check.isSelected());
                          editor.getComponent().setEnabled(check.isSelected());
                      }
                  }
              });
        }

        JCheckBox getCheckBox()
        {
            return check;
        }

        Editor getEditor()
        {
            return this.editor;
        }

        JLabel getLabel()
        {
            return this.label;
        }

        void commit()
        {
            // Unchecked rows are never committed, so their arguments keep whatever state they
            // already have.
            if (check.isSelected())
                getEditor().commit();
        }

        NaUNCSelector.UncArgument getArgument()
        {
            return this.argument;
        }

        void setArgument(final NaUNCSelector.UncArgument arg)
        {
            try
            {
                loading = true;
                this.argument = arg;
                if (arg == null)
                {
                    label.setText("");
                    check.setVisible(true);
                    check.setSelected(false);
                    this.editor.getComponent().setEnabled(false);
                }
                else
                {
                    // Constant and Required arguments are fixed: the checkbox is hidden but forced
                    // on, so the editor stays enabled and is always committed. For example, a
                    // Required argument shows no box yet is included in every commit.
                    final boolean fixed = NaUNCSelector.UncArgType.Constant == arg.Type ||
                                            NaUNCSelector.UncArgType.Required == arg.Type;

                    label.setText(arg.Label);
                    check.setVisible(!fixed);
                    check.setSelected(fixed || arg.isActivated());
                    this.editor.getComponent().setEnabled(check.isSelected());

                    // Called last so the editor shows the argument's value after its enabled state
                    // is set.
                    this.editor.setArgument(arg);
                }
            }
            finally
            {
                loading = false;
            }
        }
    }

    // -------------------------------Panel-------------------------------
    static class ChoiceWrapper extends JPanel
    {
        /**
         * Leaves five pixels between the checkbox and the label.
         */
        private static final Insets CENTER_PAD = new Insets(0, 5, 0, 0);

        public ChoiceWrapper(final ArgumentController controller)
        {
            super(new GridBagLayout());

            // The blue background matches the label's blue, inside a 1-pixel black outer line and
            // a 2-pixel blue inner line.
            this.setBackground(Color.blue);
            this.setBorder(BorderFactory.createCompoundBorder(new LineBorder(
                                                                            Color.black,
                                                                            1),
                                                              new LineBorder(
                                                                              Color.blue,
                                                                              2)));

            final GridBagConstraints gbc = new GridBagConstraints();

            gbc.weighty = 1.0;
            gbc.fill = GridBagConstraints.BOTH;

            // The checkbox keeps weightx 0, so the label, added with weightx 1.0, takes all extra
            // width.
            this.add(controller.getCheckBox(), gbc);
            gbc.insets = CENTER_PAD;
            gbc.weightx = 1.0;
            this.add(controller.getLabel(), gbc);

            // setup the fixed dimesions
            final Dimension dim = getPreferredSize();
            // Height is fixed at 25 and width is raised to at least 90. For example, a preferred
            // width of 70 becomes 90, while 120 is kept.
            dim.height = 25;
            dim.width = Math.max(dim.width, 90);
            setPreferredSize(dim);
        }
    }
}
