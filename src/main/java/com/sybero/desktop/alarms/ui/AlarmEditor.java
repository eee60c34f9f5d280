/*
 * Edits one Alarm through a Swing panel: loadImpl copies the alarm's settings and limits into a
 * name field, General and Audio tabs, a set of LimitEditor instances and their comparison combos,
 * and commit writes them back and notifies AlarmManager. The alarm type string picks the layout:
 * "Comparison" shows a detected/undetected card, while "Single-Range" and "Double-Range" show a
 * stacked ranged card using two or four limits. Each comparison combo keeps the Limit it edits in
 * a client property so commit can write the chosen LimitTest back, and clear removes those links
 * before every load. A loading flag and a final reset stop load-time widget events from leaving
 * the editor marked modified. Property changes from the sub-editors are re-fired from this panel,
 * so callers can listen here alone.
 */
package com.sybero.desktop.alarms.ui;

import com.sybero.config2.properties.PropertyValidator;
import com.sybero.desktop.alarms.Alarm;
import com.sybero.desktop.alarms.AlarmManager;
import com.sybero.desktop.alarms.Limit;
import com.sybero.desktop.alarms.LimitTest;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.Modifyable;
import com.sybero.desktop.util.TextUtils;
import com.sybero.util.ComponentUtils;
import com.sybero.util.text.HintingUtilities;
import com.sybero.util.ui.Editable;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

/**
 * AlarmEditor displays an editor for an Alarm. This component encapsulates a number of sub-editors: one
 * for each of the following editors:
 * <ol>
 * <li>A very-low level editor</li>
 * <li>A low level editor</li>
 * <li>A high level editor</li>
 * <li>A very-High level editor</li>
 * <li>A optional nominal level editor</li>
 * <li>General alarm settings such as name, latching and enabling</li>
 * <li>General audio settings such as muting, when to play, etc</li>
 * </ol>
 */
public class AlarmEditor extends ComponentUtils.OpaquePanel implements Editable, Modifyable {
    /**
     * Client-property key under which each comparison combo stores the Limit whose test it edits;
     * loadImpl sets it, clear sets it back to null and commit(JComboBox) reads it.
     */
    private static final String HINT_LIMIT = "hintLimit";
    /**
     * Alarm being edited, or null when nothing is loaded; with null, setModified does nothing,
     * commit skips all writes and validateContent returns an empty list.
     */
    private Alarm model = null;
    /**
     * Panel-level change flag for the settings this class writes itself; isModified also asks the
     * name monitor and every limit editor.
     */
    private boolean modified = false;
    /**
     * True only while loadImpl runs, so the comparison-combo change listener ignores the
     * selections loadImpl makes itself; it is cleared in a finally block, so a load that throws
     * still turns it off.
     */
    private boolean loading = false;
    /**
     * Tracks whether the name field text differs from what was last loaded; stopEditing commits it
     * and reset takes the current text as the new baseline.
     */
    private final TextUtils.TextFieldMonitor nameMonitor = new TextUtils.TextFieldMonitor(this);
    /**
     * CardLayout of flipPanel, fetched once in the constructor and used to switch between the
     * ranged card and the detected card.
     */
    private final CardLayout cards;
    /**
     * Range editors: in a Double-Range alarm the four hold limits 0 to 3 from outer low to outer
     * high; in a Single-Range alarm only the two outer ones are shown and linked.
     */
    private final LimitEditor outerLowEditor = new LimitEditor.BasicLimitEditor();
    private final LimitEditor innerLowEditor = new LimitEditor.BasicLimitEditor();
    private final LimitEditor outerHighEditor = new LimitEditor.BasicLimitEditor();
    private final LimitEditor innerHighEditor = new LimitEditor.BasicLimitEditor();
    /**
     * Nominal and undetected editors are plain LimitEditor instances; the constructor turns off
     * their value entry, and on load both receive the alarm itself rather than one Limit.
     */
    private final LimitEditor nominalEditor = new LimitEditor();
    /**
     * Edits the single limit of a Comparison alarm; its value entry is disabled whenever the
     * chosen test is LimitTest.Change.
     */
    private final LimitEditor detectedEditor = new LimitEditor.BasicLimitEditor();
    private final LimitEditor undetectedEditor = new LimitEditor();
    /**
     * Audio file chooser for the alarm as a whole; it is created at the end of the constructor and
     * shown only when the audio owner is AudioOwner.Alarm.
     */
    private final AudioSelectionEditor alarmAudioEditor;
    /**
     * All seven limit editors in a fixed order; stopEditing, validateContent, commit, isModified,
     * reset, clear and the audio-owner handling iterate this list, so an editor missing from it
     * would be neither committed, checked nor reset.
     */
    private final List<LimitEditor> components = new LinkedList<LimitEditor>(Arrays.asList(outerLowEditor, innerLowEditor, outerHighEditor,
            innerHighEditor, nominalEditor, detectedEditor, undetectedEditor));

    /**
     * Builds the widgets, then wires them; initComponents must run first because every Swing field
     * used below, including flipPanel whose layout is cast to CardLayout, is assigned there.
     */
    public AlarmEditor() {
        initComponents();

        // High combos offer only Greater and GreaterOrEqual, low combos only Less and LessOrEqual,
        // and the detected combo every LimitTest; each combo gets its own model built over the
        // shared array.
        LimitTest[] highTests = new LimitTest[] { LimitTest.Greater, LimitTest.GreaterOrEqual };
        LimitTest[] lowTests = new LimitTest[] { LimitTest.Less, LimitTest.LessOrEqual };
        outerHighCompEditor.setModel(new DefaultComboBoxModel<LimitTest>(highTests));
        innerHighCompEditor.setModel(new DefaultComboBoxModel<LimitTest>(highTests));
        innerLowCompEditor.setModel(new DefaultComboBoxModel<LimitTest>(lowTests));
        outerlowCompEditor.setModel(new DefaultComboBoxModel<LimitTest>(lowTests));
        detectedCompEditor.setModel(new DefaultComboBoxModel<LimitTest>(LimitTest.values()));

        this.cards = (CardLayout)flipPanel.getLayout();

        // Each limit editor goes into its own BorderLayout holder panel; these titles are defaults
        // that loadImpl overrides for the range types.
        innerLowPanel.add(innerLowEditor);
        innerLowEditor.setTitle("Low");

        outerLowPanel.add(outerLowEditor);
        outerLowEditor.setTitle("Very Low");

        innerHighPanel.add(innerHighEditor);
        innerHighEditor.setTitle("High");

        outerHighPanel.add(outerHighEditor);
        outerHighEditor.setTitle("Very High");

        // The nominal editor shows neither a value nor an audio setting.
        nom.add(nominalEditor);
        nominalEditor.setTitle("Nominal");
        nominalEditor.setValueApplicable(false);
        nominalEditor.setAudioApplicable(false);

        // The detected editor labels its value field "Value".
        det.add(detectedEditor);
        detectedEditor.setTitle("Detected");
        detectedEditor.setValueLabel("Value");

        // The undetected editor has no value entry.
        detNom.add(undetectedEditor);
        undetectedEditor.setTitle("Undetected");
        undetectedEditor.setValueApplicable(false);

        // Installs each editor's LimitUI from the factory defaults; loadImpl and both Default
        // Styles buttons call this again.
        loadUIDefaults();

        // Gives the name field an optional-input hint, then lets nameMonitor follow its edits.
        HintingUtilities.setOptional(this.nameField, "<friendly name>");
        this.nameMonitor.setTextComponent(this.nameField);

        // Re-fires each received event from this panel with the same name and values, so a
        // listener on AlarmEditor sees changes from every limit editor, the name field and,
        // further down, the audio editor, each registered for propertyValue and hintValue.
        PropertyChangeListener listener = e -> firePropertyChange(e.getPropertyName(), e.getOldValue(), e.getNewValue());
        DesktopUtils.addListener(outerLowEditor, listener, "propertyValue", "hintValue");
        DesktopUtils.addListener(innerLowEditor, listener, "propertyValue", "hintValue");
        DesktopUtils.addListener(outerHighEditor, listener, "propertyValue", "hintValue");
        DesktopUtils.addListener(innerHighEditor, listener, "propertyValue", "hintValue");
        DesktopUtils.addListener(nominalEditor, listener, "propertyValue", "hintValue");
        DesktopUtils.addListener(detectedEditor, listener, "propertyValue", "hintValue");
        DesktopUtils.addListener(undetectedEditor, listener, "propertyValue", "hintValue");
        DesktopUtils.addListener(nameField, listener, "propertyValue", "hintValue");

        // Marks the editor modified when a comparison combo changes; JComboBox.setSelectedItem
        // fires action events, so the loading check stops the selections made by loadImpl from
        // counting as user edits.
        ActionListener changeListener = e -> {
            if (!loading) setModified(true);
        };

        outerlowCompEditor.addActionListener(changeListener);
        innerLowCompEditor.addActionListener(changeListener);
        innerHighCompEditor.addActionListener(changeListener);
        outerHighCompEditor.addActionListener(changeListener);
        detectedCompEditor.addActionListener(changeListener);

        // For a Comparison alarm, a newly chosen detected test re-applies limit 0 to the detected
        // editor and enables its value only when the test is not Change; other alarm types ignore
        // the event. It reads model, so it expects an alarm to be loaded when the selection
        // changes.
        detectedCompEditor.addActionListener(e -> {

            switch (model.getAlarmType()) {
            case "Comparison":
                Limit[] limits = model.toArray();
                LimitTest test = (LimitTest)detectedCompEditor.getSelectedItem();
                detectedEditor.setValueEnabled(test != LimitTest.Change);
                detectedEditor.setModel(limits[ 0 ]);
                break;
            default:
                break;
            }
        });

        // Keeps the mute icon in step with the checkbox; setSelected also fires item events, so
        // the icon follows the value loadImpl sets.
        muteButton.addItemListener(e -> {
            muteLabel.setIcon(muteButton.isSelected() ? DesktopUtils.audioMuteIcon : DesktopUtils.audioIcon);
        });

        // Created after the other listeners are wired; it stays hidden until a loaded alarm owns
        // its audio, fixMinSize keeps it at least 10 by 25 pixels, and its property changes are
        // re-fired like the limit editors'.
        alarmAudioEditor = new AudioSelectionEditor(this);
        alarmAudioEditor.setVisible(false);
        ComponentUtils.fixMinSize(alarmAudioEditor, new Dimension(10, 25));
        DesktopUtils.addListener(alarmAudioEditor, listener, "propertyValue", "hintValue");
        this.audioSinglePanel.add(alarmAudioEditor);
    }

    @Override
    public void stopEditing() throws RuntimeException {
        // Finishes edits in progress: text components first, then each limit editor in list order,
        // and last the name monitor, so commit reads the values just typed.
        TextUtils.endEditing(this);
        for (LimitEditor encomp : this.components)
            encomp.stopEditing();
        this.nameMonitor.commitEdit();
    }

    /**
     * Collects failures from each limit editor, wrapped with that editor's model, and then
     * range-order failures wrapped with a null limit; an empty list means everything is valid.
     */
    public Collection<Limit.LimitValidationResult> validateContent() {
        List<Limit.LimitValidationResult> result = new LinkedList<Limit.LimitValidationResult>();
        if (this.model == null)
            return result;

        for (LimitEditor editor : this.components) {
            // An editor is reported only when its own result list is not valid; valid editors add
            // nothing.
            Collection<PropertyValidator.ValidationResult> sub = editor.validateContent();
            if (!PropertyValidator.ValidationResult.isValid(sub))
                result.add(new Limit.LimitValidationResult(editor.getModel(), sub));
        }

        // Range checks compare neighbouring editor values; a RuntimeException thrown here abandons
        // the remaining range checks but keeps the results already added.
        try {
            switch (this.model.getAlarmType()) {
            // Single-Range needs outer low strictly below outer high; values 10 and 10 fail with
            // "Value for Low must be less than High", since loadImpl gives the two editors those
            // titles.
            case "Single-Range":
                PropertyValidator.ValidationResult vr = validate(this.outerLowEditor, this.outerHighEditor);
                if (!vr.Valid)
                    result.add(new Limit.LimitValidationResult(null, Arrays.asList(vr)));
                break;
            // Double-Range checks the chain outer low < inner low < inner high < outer high, one
            // result per broken link: values 0, 10, 10, 100 give exactly one failure, for the
            // Low/High pair.
            case "Double-Range":
                PropertyValidator.ValidationResult vr0 = validate(this.outerLowEditor, this.innerLowEditor);
                if (!vr0.Valid)
                    result.add(new Limit.LimitValidationResult(null, Arrays.asList(vr0)));

                vr0 = validate(this.innerLowEditor, this.innerHighEditor);
                if (!vr0.Valid)
                    result.add(new Limit.LimitValidationResult(null, Arrays.asList(vr0)));

                vr0 = validate(this.innerHighEditor, this.outerHighEditor);
                if (!vr0.Valid)
                    result.add(new Limit.LimitValidationResult(null, Arrays.asList(vr0)));
                break;
            }
        } catch (RuntimeException ignored) {
        }

        return result;
    }

    /**
     * Compares the two editor values with compareTo; 0 or more, meaning left is not below right,
     * yields a failure naming both titles, and any negative result yields the shared Success
     * value.
     */
    private PropertyValidator.ValidationResult validate(LimitEditor leftEditor, LimitEditor rightEditor) {
        int comp = leftEditor.getValue().compareTo(rightEditor.getValue());

        PropertyValidator.ValidationResult result = comp > -1 ?
                new PropertyValidator.ValidationResult("Value for " + leftEditor.getTitle() + " must be less than " + rightEditor.getTitle()) : PropertyValidator.ValidationResult.Success;

        return result;
    }

    /**
     * Writes the editor back into the alarm: finishes pending edits, commits each limit editor,
     * copies the general and audio settings, applies each combo's test to its linked Limit, then
     * notifies AlarmManager. reset runs even when no alarm is loaded.
     */
    public void commit() throws IllegalArgumentException {
        if (this.model != null) {
            stopEditing();

            for (LimitEditor limitEditor : components) {
                limitEditor.commit();
            }
            // Audio owner comes straight from the combo; live audio is true only for Events.Live
            // and looping only for AudioFrequency.Continuous, so any other selection stores false.
            model.setAudioOwner((Alarm.AudioOwner)this.selectivityBox.getSelectedItem());
            model.setAudioFile(alarmAudioEditor.getText());
            // The display name is taken from the field as typed; stopEditing above has already
            // committed it.
            model.setDisplayName(this.nameField.getText());
            model.setEnabled(this.enabledField.isSelected());
            model.setLatchingTriggers(this.latchingField.isSelected());
            model.setLiveAudio(Alarm.Events.Live.equals(this.eventBox.getSelectedItem()));
            model.setLoopingAudio(Alarm.AudioFrequency.Continuous.equals(this.frequencyBox.getSelectedItem()));
            model.setMuted(this.muteButton.isSelected());

            // The combo tests are applied after every limit editor has committed; combos without a
            // linked Limit, such as the inner ones of a Single-Range alarm, are skipped.
            commit(this.outerlowCompEditor);
            commit(this.innerLowCompEditor);
            commit(this.detectedCompEditor);
            commit(this.innerHighCompEditor);
            commit(this.outerHighCompEditor);

            // The notification is sent only after every field and test has been written.
            AlarmManager.getDefault().notifyChanged(model, "managerCommitAlarmManager");
        }
        // After a commit the editor reads as unmodified, with the committed text as the name
        // monitor's baseline.
        reset();
    }

    /**
     * Applies the selected LimitTest to the Limit stored under HINT_LIMIT; nothing is written if
     * either is null.
     */
    private void commit(JComboBox<LimitTest> compEditor) {
        Limit limit = (Limit)compEditor.getClientProperty(HINT_LIMIT);
        LimitTest test = (LimitTest)compEditor.getSelectedItem();
        if (limit != null && test != null)
            limit.setLimitTest(test);
    }

    /**
     * Reload the model for this editor.
     */
    public void reload() {
        // Ends editing, then reloads the current alarm through loadImpl directly, skipping
        // setModel's same-instance check; widget values not committed are replaced by the alarm's
        // stored values.
        stopEditing();
        loadImpl(getModel());
    }

    public Alarm getModel() {
        return this.model;
    }

    public void setModel(Alarm model) throws IllegalArgumentException {
        // Passing the alarm already shown does nothing; reload refreshes it instead.
        if (this.getModel() == model)
            return;

        // A non-null alarm is logged as a user "view" with its name and display name; null skips
        // the log but still empties the editor.
        Optional.ofNullable(model)
                .ifPresent(a -> LogMessageBuilder.create().user().id(a).operation("view")
                        .add("name", a.getName())
                        .add("displayName", a.getDisplayName())
                        .log());

        loadImpl(model);
    }

    @Override
    public boolean isModified() {
        // True if the panel flag or the name monitor reports a change; otherwise the loop asks
        // each limit editor and stops at the first one that reports a change.
        boolean result = this.modified || nameMonitor.isValueChanged();

        for (Iterator<LimitEditor> i = this.components.iterator(); !result && i.hasNext();)
            result = i.next().isModified();

        return result;
    }

    @Override
    public void setModified(boolean modified) {
        // Ignored while no alarm is loaded, so an empty editor never flags a change.
        if (getModel() == null)
            return;

        this.modified = modified;
        // The old value is always the opposite of the new one, so firePropertyChange never drops
        // the event as unchanged and listeners hear every call.
        firePropertyChange("propertyValue", !this.modified, this.modified);
    }

    public void reset() {
        // Takes the current name and each limit editor's state as the new baseline, then clears
        // the panel flag.
        this.nameMonitor.reset();
        for (LimitEditor encomp : this.components)
            encomp.reset();

        setModified(false);
    }

    public void clear() {
        // Empties every limit editor and unlinks every combo from its Limit, then resets; loadImpl
        // calls this first so no Limit from a previous alarm can be written through a combo.
        for (LimitEditor encomp : this.components)
            encomp.clear();

        outerlowCompEditor.putClientProperty(HINT_LIMIT, null);
        innerLowCompEditor.putClientProperty(HINT_LIMIT, null);
        innerHighCompEditor.putClientProperty(HINT_LIMIT, null);
        outerHighCompEditor.putClientProperty(HINT_LIMIT, null);
        detectedCompEditor.putClientProperty(HINT_LIMIT, null);

        reset();
    }

    @SuppressWarnings("unchecked")
    private void loadImpl(Alarm model) {
        // Sets loading so the combo change listener stays quiet, and assigns model before clear so
        // that clear's reset, which setModified would skip with a null model, really clears the
        // flag.
        this.loading = true;
        try {
            this.model = model;
            clear();
            // The whole panel is hidden when there is no alarm.
            setVisible(model != null);
            if (model == null) {
                /* Nothing to do */
            } else {

                // Restores the default limit UIs on each load, before any limit is installed.
                this.loadUIDefaults();
                Class<?> type = model.getType();
                // Only Long maps to "Integer"; every other type is shown as "Floating Point".
                this.typeLabel.setText(type == Long.class ? "Integer" : "Floating Point");

                // Limits are read once and used by position below: index 0 alone for Comparison, 0
                // and 1 for Single-Range, 0 to 3 for Double-Range.
                Limit[] limits = model.toArray();
                this.nameField.setText(model.getDisplayName());
                this.pathField.setText(model.getName());
                this.enabledField.setSelected(model.isEnabled());
                this.latchingField.setSelected(model.isLatchingTriggers());
                boolean liveAudio = model.isLiveAudio();
                // setSelectedItem on eventBox, frequencyBox and selectivityBox fires their action
                // listeners, which call setModified(true) or doAudioFile; the reset at the end of
                // the try block clears that flag again.
                this.eventBox.setSelectedItem(liveAudio ? Alarm.Events.Live : Alarm.Events.Latching);
                boolean loopingAudio = model.isLoopingAudio();
                this.frequencyBox.setSelectedItem(loopingAudio ? Alarm.AudioFrequency.Continuous : Alarm.AudioFrequency.Once);
                this.muteButton.setSelected(model.isMuted());

                this.selectivityBox.setSelectedItem(model.getAudioOwner());
                this.alarmAudioEditor.setText(model.getAudioFile());
                // When the alarm owns the audio, its file editor is shown and audio entry is
                // turned off on every limit editor in the list; for any other owner it is the
                // reverse.
                boolean audioOwnerIsAlarm = Alarm.AudioOwner.Alarm.equals(model.getAudioOwner());
                this.alarmAudioEditor.setVisible(audioOwnerIsAlarm);

                for (LimitEditor encomp : this.components)
                    encomp.setAudioApplicable(!audioOwnerIsAlarm);

                switch (model.getAlarmType()) {
                case "Comparison":

                    // A Comparison alarm needs at least one limit; the exception passes through
                    // the finally block, so loading is cleared and a layout pass is queued, but
                    // the final reset is skipped.
                    if (limits.length < 1)

                        throw new IllegalArgumentException("Illegal limit count [" + limits.length + "] for type " + model.getAlarmType());

                    // Cards are shown by component name, which matches the constraint each card
                    // was added with in initComponents.
                    cards.show(flipPanel, detectedPanel.getName());

                    // The detected editor gets limit 0 and its combo is linked to that limit; the
                    // combo's value and the editor's value enablement both follow the stored test.
                    Limit detected = limits[ 0 ];
                    LimitTest dtest = detected.getLimitTest();
                    detectedEditor.setModel(detected);
                    detectedEditor.setValueEnabled(dtest != LimitTest.Change);
                    detectedEditor.installLogicalOperator(detectedCompEditor);
                    detectedCompEditor.setSelectedItem(dtest);
                    detectedCompEditor.putClientProperty(HINT_LIMIT, detected);

                    // The undetected editor receives the alarm itself.
                    undetectedEditor.setModel(model);
                    break;
                case "Single-Range":

                    // Single-Range needs at least two limits: 0 for outer low and 1 for outer
                    // high; the inner editors are hidden and their combos stay unlinked after
                    // clear.
                    if (limits.length < 2)
                        throw new IllegalArgumentException("Illegal limit count [" + limits.length + "] for type " + model.getAlarmType());

                    cards.show(flipPanel, rangedScrollPane.getName());

                    Limit lowerLimit = limits[ 0 ];
                    LimitTest lowerLimitTest = lowerLimit.getLimitTest();
                    innerLowEditor.setVisible(false);
                    outerLowEditor.setModel(lowerLimit);
                    outerLowEditor.installLogicalOperator(outerlowCompEditor);
                    outerlowCompEditor.setSelectedItem(lowerLimitTest);
                    outerlowCompEditor.putClientProperty(HINT_LIMIT, lowerLimit);
                    outerLowEditor.setVisible(true);

                    Limit upperLimit = limits[ 1 ];
                    LimitTest upperLimitTest = upperLimit.getLimitTest();
                    innerHighEditor.setVisible(false);
                    outerHighEditor.installLogicalOperator(outerHighCompEditor);
                    outerHighEditor.setModel(upperLimit);
                    outerHighEditor.setVisible(true);
                    outerHighCompEditor.setSelectedItem(upperLimitTest);
                    outerHighCompEditor.putClientProperty(HINT_LIMIT, upperLimit);

                    // All four editors get the short titles Low and High; the two visible ones
                    // show them and validation messages use them.
                    this.innerLowEditor.setTitle("Low");
                    this.outerLowEditor.setTitle("Low");

                    this.innerHighEditor.setTitle("High");
                    this.outerHighEditor.setTitle("High");

                    // The nominal editor receives the alarm itself, as in the Double-Range case.
                    this.nominalEditor.setModel(model);
                    break;
                case "Double-Range":

                    // Double-Range needs four limits in ascending order: 0 outer low, 1 inner low,
                    // 2 inner high, 3 outer high, each editor shown and its combo linked to that
                    // limit.
                    if (limits.length < 4)
                        throw new IllegalArgumentException("Illegal limit count [" + limits.length + "] for type " + model.getAlarmType());

                    cards.show(flipPanel, rangedScrollPane.getName());

                    lowerLimit = limits[ 0 ];
                    lowerLimitTest = lowerLimit.getLimitTest();
                    outerLowEditor.setModel(lowerLimit);
                    outerLowEditor.installLogicalOperator(outerlowCompEditor);
                    outerLowEditor.setVisible(true);
                    outerlowCompEditor.setSelectedItem(lowerLimitTest);
                    outerlowCompEditor.putClientProperty(HINT_LIMIT, lowerLimit);

                    Limit innerLowLimit = limits[ 1 ];
                    LimitTest innerLowLimitTest = innerLowLimit.getLimitTest();
                    innerLowEditor.setModel(innerLowLimit);
                    innerLowEditor.installLogicalOperator(innerLowCompEditor);
                    innerLowEditor.setVisible(true);
                    innerLowCompEditor.setSelectedItem(innerLowLimitTest);
                    innerLowCompEditor.putClientProperty(HINT_LIMIT, innerLowLimit);

                    Limit innerHighLimit = limits[ 2 ];
                    LimitTest innerHighTest = innerHighLimit.getLimitTest();
                    innerHighEditor.installLogicalOperator(innerHighCompEditor);
                    innerHighEditor.setModel(innerHighLimit);
                    innerHighEditor.setVisible(true);
                    innerHighCompEditor.setSelectedItem(innerHighTest);
                    innerHighCompEditor.putClientProperty(HINT_LIMIT, innerHighLimit);

                    upperLimit = limits[ 3 ];
                    upperLimitTest = upperLimit.getLimitTest();
                    outerHighEditor.installLogicalOperator(outerHighCompEditor);
                    outerHighEditor.setModel(upperLimit);
                    outerHighEditor.setVisible(true);
                    outerHighCompEditor.setSelectedItem(upperLimitTest);
                    outerHighCompEditor.putClientProperty(HINT_LIMIT, upperLimit);

                    this.nominalEditor.setModel(model);
                    // Double-Range titles the outer editors Very Low and Very High, replacing the
                    // shorter titles a previous Single-Range load left on them.
                    this.innerLowEditor.setTitle("Low");
                    this.outerLowEditor.setTitle("Very Low");

                    this.innerHighEditor.setTitle("High");
                    this.outerHighEditor.setTitle("Very High");
                    break;
                // An unknown type leaves the editors cleared and keeps whichever card was last
                // shown.
                default:
                    break;
                }
            }
            // Clears the modified flags raised by the widget updates above, so a freshly loaded
            // alarm reads as unmodified.
            reset();
        } finally {
            this.loading = false;
            // Layout, validation and repaint are queued on the event thread after the load so the
            // visibility and card changes are laid out.
            SwingUtilities.invokeLater(() -> {
                doLayout();
                revalidate();
                repaint();
            });
        }
    }

    /**
     * Fetches one LimitUI per editor from the default LimitUIFactory by role key; the nominal and
     * undetected editors share the "Nominal" key.
     */
    private void loadUIDefaults() {
        LimitUIFactory factory = LimitUIFactory.getDefault();
        innerLowEditor.setLimitUI(factory.get("Inner Low"));
        innerHighEditor.setLimitUI(factory.get("Inner High"));
        outerLowEditor.setLimitUI(factory.get("Outer Low"));
        outerHighEditor.setLimitUI(factory.get("Outer High"));
        nominalEditor.setLimitUI(factory.get("Nominal"));
        undetectedEditor.setLimitUI(factory.get("Nominal"));
        detectedEditor.setLimitUI(factory.get("Detected"));
    }

    /**
     * Builds and lays out every Swing widget: a name row and a General/Audio tabbed pane at the
     * top, a separator, then flipPanel holding the ranged and detected cards. Component names set
     * here also serve as CardLayout keys.
     */
    private void initComponents() {
        // These combos are not added to any panel here; loadImpl hands each to its limit editor
        // through installLogicalOperator.
        this.outerHighCompEditor = new JComboBox<LimitTest>();
        this.innerHighCompEditor = new JComboBox<LimitTest>();
        this.innerLowCompEditor = new JComboBox<LimitTest>();
        this.outerlowCompEditor = new JComboBox<LimitTest>();
        this.detectedCompEditor = new JComboBox<LimitTest>();

        this.generalPanel = new javax.swing.JPanel();
        this.topPanel = new javax.swing.JPanel();
        this.namePanel = new javax.swing.JPanel();
        this.nameLabel = new javax.swing.JLabel();
        this.nameField = new javax.swing.JTextField();

        // filler2 has a 25-pixel minimum and preferred height and may stretch vertically without
        // limit.
        this.filler2 = new Box.Filler(new Dimension(0, 25), new Dimension(0, 25),
                new Dimension(0, Short.MAX_VALUE));
        this.alarmSettingsPanel = new javax.swing.JTabbedPane();
        this.generalSerttingPanel = new javax.swing.JPanel();
        this.pathLabel1 = new javax.swing.JLabel();
        this.pathField = new javax.swing.JTextField();
        this.typeLabel = new javax.swing.JLabel();
        this.filler7 = new Box.Filler(new Dimension(0, 25), new Dimension(0, 25), new Dimension(0, 0));
        this.enabledField = new javax.swing.JCheckBox();
        this.latchingField = new javax.swing.JCheckBox();
        this.filler6 = new javax.swing.Box.Filler(new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 0));
        this.audioSettingsPanel = new javax.swing.JPanel();
        this.muteButton = new javax.swing.JCheckBox();
        this.muteLabel = new javax.swing.JLabel();
        this.eventLabel = new javax.swing.JLabel();
        this.eventBox = new javax.swing.JComboBox<Alarm.Events>(Alarm.Events.values());
        this.filler5 = new Box.Filler(new Dimension(0, 25), new Dimension(0, 25), new Dimension(0, 0));
        this.frequencyLabel = new javax.swing.JLabel();
        this.frequencyBox = new javax.swing.JComboBox<Alarm.AudioFrequency>(Alarm.AudioFrequency.values());
        this.selectivityLabel = new javax.swing.JLabel();
        this.selectivityBox = new javax.swing.JComboBox<Alarm.AudioOwner>(Alarm.AudioOwner.values());
        this.audioSinglePanel = new javax.swing.JPanel();
        this.filler8 = new javax.swing.Box.Filler(new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 0));
        this.filler9 = new Box.Filler(new Dimension(0, 25), new Dimension(0, 25), new Dimension(0, 0));
        this.filler10 = new Box.Filler(new Dimension(0, 25), new Dimension(0, 25), new Dimension(0, 0));
        this.jSeparator1 = new javax.swing.JSeparator();
        this.flipPanel = new javax.swing.JPanel();
        this.rangedScrollPane = new javax.swing.JScrollPane();
        this.rangedPanel = new javax.swing.JPanel();
        this.editorPanel = new javax.swing.JPanel();
        this.outerHighPanel = new javax.swing.JPanel();
        this.innerHighPanel = new javax.swing.JPanel();
        this.nom = new javax.swing.JPanel();
        this.innerLowPanel = new javax.swing.JPanel();
        this.outerLowPanel = new javax.swing.JPanel();
        this.defaultStylesButton1 = new javax.swing.JButton();
        this.filler4 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(0, 0));
        this.detectedPanel = new javax.swing.JPanel();
        this.jPanel1 = new javax.swing.JPanel();
        this.det = new javax.swing.JPanel();
        this.detNom = new javax.swing.JPanel();
        this.filler1 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(0, 0));
        this.defaultStylesButton2 = new javax.swing.JButton();

        // Range combos use an 18-point bold monospaced font, and the detected combo uses 14-point
        // bold Verdana.
        this.outerHighCompEditor.setFont(new java.awt.Font("Monospaced", java.awt.Font.BOLD, 18));
        this.outerHighCompEditor.setName("outerHighCompEditor");

        this.innerHighCompEditor.setFont(new java.awt.Font("Monospaced", java.awt.Font.BOLD, 18));
        this.innerHighCompEditor.setName("innerHighCompEditor");

        this.innerLowCompEditor.setFont(new java.awt.Font("Monospaced", java.awt.Font.BOLD, 18));
        this.innerLowCompEditor.setName("innerLowCompEditor");

        this.outerlowCompEditor.setFont(new java.awt.Font("Monospaced", java.awt.Font.BOLD, 18));
        this.outerlowCompEditor.setName("outerlowCompEditor");

        this.detectedCompEditor.setFont(new java.awt.Font("Verdana", java.awt.Font.BOLD, 14));
        this.detectedCompEditor.setName("detectedCompEditor");

        setName("Form");
        setLayout(new java.awt.GridBagLayout());

        this.generalPanel.setName("generalPanel");
        this.generalPanel.setLayout(new java.awt.GridBagLayout());

        this.topPanel.setName("topPanel");
        this.topPanel.setLayout(new java.awt.GridBagLayout());

        this.namePanel.setName("namePanel");
        this.namePanel.setOpaque(false);
        this.namePanel.setLayout(new java.awt.GridBagLayout());

        this.nameLabel.setText("Name:");
        this.nameLabel.setName("nameLabel");
        // Name row: nameField has weight 0.5 and filler2 0.25, so extra width splits 2:1; 300
        // spare pixels give the field 200 and the filler 100.
        java.awt.GridBagConstraints gridBagConstraints15 = new java.awt.GridBagConstraints();
        gridBagConstraints15.gridy = 0;
        gridBagConstraints15.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints15.insets = new java.awt.Insets(3, 0, 0, 5);
        this.namePanel.add(this.nameLabel, gridBagConstraints15);

        this.nameField.setName("nameField");
        java.awt.GridBagConstraints gridBagConstraints16 = new java.awt.GridBagConstraints();
        gridBagConstraints16.gridy = 0;
        gridBagConstraints16.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints16.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints16.weightx = 0.5;
        gridBagConstraints16.insets = new java.awt.Insets(3, 0, 0, 0);
        this.namePanel.add(this.nameField, gridBagConstraints16);

        this.filler2.setName("filler2");
        java.awt.GridBagConstraints gridBagConstraints17 = new java.awt.GridBagConstraints();
        gridBagConstraints17.gridy = 0;
        gridBagConstraints17.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints17.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints17.weightx = 0.25;
        this.namePanel.add(this.filler2, gridBagConstraints17);

        java.awt.GridBagConstraints gridBagConstraints18 = new java.awt.GridBagConstraints();
        gridBagConstraints18.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints18.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints18.weightx = 1.0;
        gridBagConstraints18.insets = new java.awt.Insets(0, 5, 0, 0);
        this.topPanel.add(this.namePanel, gridBagConstraints18);

        java.awt.GridBagConstraints gridBagConstraints19 = new java.awt.GridBagConstraints();
        gridBagConstraints19.gridx = 0;
        gridBagConstraints19.gridwidth = java.awt.GridBagConstraints.RELATIVE;
        gridBagConstraints19.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints19.weightx = 1.0;
        this.generalPanel.add(this.topPanel, gridBagConstraints19);

        // Tabs sit on the left edge of the settings pane.
        this.alarmSettingsPanel.setTabPlacement(javax.swing.JTabbedPane.LEFT);
        this.alarmSettingsPanel.setName("alarmSettingsPanel");

        this.generalSerttingPanel.setName("generalSerttingPanel");
        this.generalSerttingPanel.setLayout(new java.awt.GridBagLayout());

        this.pathLabel1.setText("Publication:");
        this.pathLabel1.setName("pathLabel1");
        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints2.insets = new java.awt.Insets(5, 5, 0, 0);
        this.generalSerttingPanel.add(this.pathLabel1, gridBagConstraints2);

        // Read-only publication field on a grey background; its placeholder text is replaced by
        // the alarm's name on load.
        this.pathField.setEditable(false);
        this.pathField.setBackground(new java.awt.Color(204, 204, 204));
        this.pathField.setText("Domain/Name");
        this.pathField.setName("pathField");
        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.weightx = 0.5;
        gridBagConstraints3.insets = new java.awt.Insets(5, 5, 0, 0);
        this.generalSerttingPanel.add(this.pathField, gridBagConstraints3);

        this.typeLabel.setText("(type)");
        this.typeLabel.setName("typeLabel");
        java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
        gridBagConstraints4.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints4.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints4.insets = new java.awt.Insets(5, 5, 0, 10);
        this.generalSerttingPanel.add(this.typeLabel, gridBagConstraints4);

        this.filler7.setName("filler7");
        // filler7 ends the first row with weight 0.2 against pathField's 0.5, so pathField gets
        // five sevenths of any spare width.
        java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
        gridBagConstraints6.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints6.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints6.weightx = 0.2;
        gridBagConstraints6.insets = new java.awt.Insets(5, 0, 0, 0);
        this.generalSerttingPanel.add(this.filler7, gridBagConstraints6);

        this.enabledField.setText("Enabled");
        this.enabledField.setName("enabledField");
        // The checkboxes and the event and frequency combos all mark the editor modified;
        // checkboxes fire action events on clicks, not on setSelected.
        this.enabledField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doModified(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints11 = new java.awt.GridBagConstraints();
        gridBagConstraints11.gridx = 0;
        gridBagConstraints11.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints11.insets = new java.awt.Insets(7, 5, 0, 0);
        this.generalSerttingPanel.add(this.enabledField, gridBagConstraints11);

        this.latchingField.setText("Latching");
        this.latchingField.setName("latchingField");
        this.latchingField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doModified(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints12 = new java.awt.GridBagConstraints();
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints12.insets = new java.awt.Insets(7, 5, 0, 0);
        this.generalSerttingPanel.add(this.latchingField, gridBagConstraints12);

        this.filler6.setName("filler6");
        // filler6 has weighty 1 and sits below the checkboxes, pushing them to the top of the tab.
        java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints7.weighty = 1.0;
        this.generalSerttingPanel.add(this.filler6, gridBagConstraints7);

        this.alarmSettingsPanel.addTab("General", new javax.swing.ImageIcon(getClass().getResource(
                "/com/sybero/desktop/resources/gear--pencil.png")), this.generalSerttingPanel);

        this.audioSettingsPanel.setName("audioSettingsPanel");
        this.audioSettingsPanel.setLayout(new java.awt.GridBagLayout());

        this.muteButton.setText("Mute");
        this.muteButton.setName("muteButton");
        this.muteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doModified(evt);
            }
        });
        // Audio tab grid: row 0 holds the mute checkbox and icon, row 1 the event choice, row 2
        // the frequency, row 3 the audio owner, row 4 the file editor holder, and row 5 a vertical
        // filler.
        java.awt.GridBagConstraints gridBagConstraints44 = new java.awt.GridBagConstraints();
        gridBagConstraints44.gridy = 0;
        gridBagConstraints44.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints44.insets = new java.awt.Insets(5, 5, 0, 0);
        this.audioSettingsPanel.add(this.muteButton, gridBagConstraints44);

        this.muteLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource(
                "/com/sybero/desktop/resources/sound.png")));
        this.muteLabel.setName("muteLabel");
        java.awt.GridBagConstraints gridBagConstraints45 = new java.awt.GridBagConstraints();
        gridBagConstraints45.gridy = 0;
        gridBagConstraints45.insets = new java.awt.Insets(5, 5, 0, 0);
        this.audioSettingsPanel.add(this.muteLabel, gridBagConstraints45);

        this.eventLabel.setText("Play Audio for:");
        this.eventLabel.setName("eventLabel");
        java.awt.GridBagConstraints gridBagConstraints50 = new java.awt.GridBagConstraints();
        gridBagConstraints50.gridy = 1;
        gridBagConstraints50.gridwidth = 2;
        gridBagConstraints50.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints50.insets = new java.awt.Insets(7, 9, 0, 0);
        this.audioSettingsPanel.add(this.eventLabel, gridBagConstraints50);

        this.eventBox.setName("eventBox");
        this.eventBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doModified(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints51 = new java.awt.GridBagConstraints();
        gridBagConstraints51.gridy = 1;
        gridBagConstraints51.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints51.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints51.insets = new java.awt.Insets(7, 5, 0, 0);
        this.audioSettingsPanel.add(this.eventBox, gridBagConstraints51);

        this.filler5.setName("filler5");
        java.awt.GridBagConstraints gridBagConstraints61 = new java.awt.GridBagConstraints();
        gridBagConstraints61.gridy = 1;
        gridBagConstraints61.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints61.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints61.insets = new java.awt.Insets(7, 0, 0, 0);
        this.audioSettingsPanel.add(this.filler5, gridBagConstraints61);

        this.frequencyLabel.setText("When Triggered:");
        this.frequencyLabel.setName("frequencyLabel");
        java.awt.GridBagConstraints gridBagConstraints65 = new java.awt.GridBagConstraints();
        gridBagConstraints65.gridy = 2;
        gridBagConstraints65.gridwidth = 2;
        gridBagConstraints65.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints65.insets = new java.awt.Insets(7, 9, 0, 0);
        this.audioSettingsPanel.add(this.frequencyLabel, gridBagConstraints65);

        this.frequencyBox.setName("frequencyBox");
        this.frequencyBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doModified(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints66 = new java.awt.GridBagConstraints();
        gridBagConstraints66.gridy = 2;
        gridBagConstraints66.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints66.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints66.insets = new java.awt.Insets(7, 5, 0, 0);
        this.audioSettingsPanel.add(this.frequencyBox, gridBagConstraints66);

        this.selectivityLabel.setText("Audio File:");
        this.selectivityLabel.setName("selectivityLabel");
        java.awt.GridBagConstraints gridBagConstraints67 = new java.awt.GridBagConstraints();
        gridBagConstraints67.gridy = 3;
        gridBagConstraints67.gridwidth = 2;
        gridBagConstraints67.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints67.insets = new java.awt.Insets(7, 9, 0, 0);
        this.audioSettingsPanel.add(this.selectivityLabel, gridBagConstraints67);

        this.selectivityBox.setName("selectivityBox");
        // Changing the audio owner goes through doAudioFile, which also switches the file editor
        // and the limit editors' audio entry.
        this.selectivityBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doAudioFile(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints68 = new java.awt.GridBagConstraints();
        gridBagConstraints68.gridy = 3;
        gridBagConstraints68.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints68.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints68.insets = new java.awt.Insets(7, 5, 0, 0);
        this.audioSettingsPanel.add(this.selectivityBox, gridBagConstraints68);

        this.audioSinglePanel.setName("audioSinglePanel");
        this.audioSinglePanel.setOpaque(false);
        this.audioSinglePanel.setLayout(new java.awt.BorderLayout());

        // audioSinglePanel starts in column 2 and spans the rest of row 4 with weightx 1, taking
        // all spare width for the file editor the constructor adds.
        java.awt.GridBagConstraints gridBagConstraints3120 = new java.awt.GridBagConstraints();
        gridBagConstraints3120.gridx = 2;
        gridBagConstraints3120.gridy = 4;
        gridBagConstraints3120.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints3120.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints3120.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints3120.weightx = 1.0;
        gridBagConstraints3120.insets = new java.awt.Insets(7, 5, 0, 5);
        this.audioSettingsPanel.add(this.audioSinglePanel, gridBagConstraints3120);

        this.filler8.setName("filler8");
        java.awt.GridBagConstraints gridBagConstraints72 = new java.awt.GridBagConstraints();
        gridBagConstraints72.gridx = 0;
        gridBagConstraints72.gridy = 5;
        gridBagConstraints72.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints72.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints72.weighty = 1.0;
        // filler8 takes all spare height below the audio rows, keeping them at the top of the tab.
        this.audioSettingsPanel.add(this.filler8, gridBagConstraints72);

        this.filler9.setName("filler9");
        java.awt.GridBagConstraints gridBagConstraints73 = new java.awt.GridBagConstraints();
        gridBagConstraints73.gridy = 2;
        gridBagConstraints73.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints73.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints73.insets = new java.awt.Insets(7, 0, 0, 0);
        this.audioSettingsPanel.add(this.filler9, gridBagConstraints73);

        this.filler10.setName("filler10");
        java.awt.GridBagConstraints gridBagConstraints74 = new java.awt.GridBagConstraints();
        gridBagConstraints74.gridy = 3;
        gridBagConstraints74.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints74.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints74.insets = new java.awt.Insets(7, 0, 0, 0);
        this.audioSettingsPanel.add(this.filler10, gridBagConstraints74);

        this.alarmSettingsPanel.addTab("Audio", new javax.swing.ImageIcon(getClass().getResource(
                "/com/sybero/desktop/resources/sound.png")), this.audioSettingsPanel);

        // The tabbed pane takes all extra height inside generalPanel.
        java.awt.GridBagConstraints gridBagConstraints9 = new java.awt.GridBagConstraints();
        gridBagConstraints9.gridx = 0;
        gridBagConstraints9.gridwidth = java.awt.GridBagConstraints.RELATIVE;
        gridBagConstraints9.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints9.weightx = 1.0;
        gridBagConstraints9.weighty = 1.0;
        gridBagConstraints9.insets = new java.awt.Insets(5, 0, 0, 0);
        this.generalPanel.add(this.alarmSettingsPanel, gridBagConstraints9);

        java.awt.GridBagConstraints gridBagConstraints92 = new java.awt.GridBagConstraints();
        gridBagConstraints92.gridx = 0;
        gridBagConstraints92.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints92.anchor = java.awt.GridBagConstraints.WEST;
        add(this.generalPanel, gridBagConstraints92);

        this.jSeparator1.setName("jSeparator1");
        java.awt.GridBagConstraints gridBagConstraints92_1 = new java.awt.GridBagConstraints();
        gridBagConstraints92_1.gridx = 0;
        gridBagConstraints92_1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(this.jSeparator1, gridBagConstraints92_1);

        // flipPanel hosts the two cards; the constructor caches its CardLayout in cards.
        this.flipPanel.setName("flipPanel");
        this.flipPanel.setOpaque(false);
        this.flipPanel.setLayout(new java.awt.CardLayout());

        this.rangedScrollPane.setBorder(null);
        this.rangedScrollPane.setName("rangedScrollPane");

        this.rangedPanel.setName("rangedPanel");
        this.rangedPanel.setOpaque(false);
        this.rangedPanel.setLayout(new java.awt.GridBagLayout());

        this.editorPanel.setName("editorPanel");
        this.editorPanel.setOpaque(false);
        this.editorPanel.setLayout(new java.awt.GridBagLayout());

        // Holders stack top to bottom in add order because each uses gridx 0 with a relative
        // gridy: very high, high, nominal, low, very low.
        this.outerHighPanel.setName("outerHighPanel");
        this.outerHighPanel.setOpaque(false);
        this.outerHighPanel.setLayout(new java.awt.BorderLayout());
        java.awt.GridBagConstraints gridBagConstraints10 = new java.awt.GridBagConstraints();
        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints10.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints10.weightx = 1.0;
        gridBagConstraints10.insets = new java.awt.Insets(5, 15, 0, 0);
        this.editorPanel.add(this.outerHighPanel, gridBagConstraints10);

        this.innerHighPanel.setName("innerHighPanel");
        this.innerHighPanel.setOpaque(false);
        this.innerHighPanel.setLayout(new java.awt.BorderLayout());
        java.awt.GridBagConstraints gridBagConstraints101 = new java.awt.GridBagConstraints();
        gridBagConstraints101.gridx = 0;
        gridBagConstraints101.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints101.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints101.weightx = 1.0;
        gridBagConstraints101.insets = new java.awt.Insets(5, 15, 0, 0);
        this.editorPanel.add(this.innerHighPanel, gridBagConstraints101);

        this.nom.setName("nom");
        this.nom.setOpaque(false);
        this.nom.setLayout(new java.awt.BorderLayout());
        java.awt.GridBagConstraints gridBagConstraints11_1 = new java.awt.GridBagConstraints();
        gridBagConstraints11_1.gridx = 0;
        gridBagConstraints11_1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints11_1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints11_1.weightx = 1.0;
        // The nominal holder gets 20 pixels above and 15 below, setting it apart from the range
        // editors.
        gridBagConstraints11_1.insets = new java.awt.Insets(20, 15, 15, 0);
        this.editorPanel.add(this.nom, gridBagConstraints11_1);

        this.innerLowPanel.setName("innerLowPanel");
        this.innerLowPanel.setOpaque(false);
        this.innerLowPanel.setLayout(new java.awt.BorderLayout());
        java.awt.GridBagConstraints gridBagConstraints12_1 = new java.awt.GridBagConstraints();
        gridBagConstraints12_1.gridx = 0;
        gridBagConstraints12_1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints12_1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints12_1.weightx = 1.0;
        gridBagConstraints12_1.insets = new java.awt.Insets(5, 15, 0, 0);
        this.editorPanel.add(this.innerLowPanel, gridBagConstraints12_1);

        this.outerLowPanel.setName("outerLowPanel");
        this.outerLowPanel.setOpaque(false);
        this.outerLowPanel.setLayout(new java.awt.BorderLayout());
        java.awt.GridBagConstraints gridBagConstraints13 = new java.awt.GridBagConstraints();
        gridBagConstraints13.gridx = 0;
        gridBagConstraints13.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints13.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints13.weightx = 1.0;
        gridBagConstraints13.insets = new java.awt.Insets(5, 15, 0, 0);
        this.editorPanel.add(this.outerLowPanel, gridBagConstraints13);

        java.awt.GridBagConstraints gridBagConstraints14 = new java.awt.GridBagConstraints();
        gridBagConstraints14.gridx = 0;
        gridBagConstraints14.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints14.anchor = java.awt.GridBagConstraints.WEST;
        this.rangedPanel.add(this.editorPanel, gridBagConstraints14);

        // Both Default Styles buttons restore the default limit UIs and mark the editor modified;
        // they are fixed at 90 by 25 pixels with no margin.
        this.defaultStylesButton1.setText("Default Styles");
        this.defaultStylesButton1.setToolTipText("Apply default styles to this Alarm");
        this.defaultStylesButton1.setMargin(new java.awt.Insets(0, 0, 0, 0));
        this.defaultStylesButton1.setMaximumSize(new java.awt.Dimension(90, 25));
        this.defaultStylesButton1.setMinimumSize(new java.awt.Dimension(90, 25));
        this.defaultStylesButton1.setName("defaultStylesButton1");
        this.defaultStylesButton1.setPreferredSize(new java.awt.Dimension(90, 25));
        this.defaultStylesButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doDefaultStyles(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints41 = new java.awt.GridBagConstraints();
        gridBagConstraints41.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints41.insets = new java.awt.Insets(5, 0, 0, 5);
        this.rangedPanel.add(this.defaultStylesButton1, gridBagConstraints41);

        this.filler4.setName("filler4");
        java.awt.GridBagConstraints gridBagConstraints15_1 = new java.awt.GridBagConstraints();
        gridBagConstraints15_1.gridx = 0;
        gridBagConstraints15_1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints15_1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints15_1.weightx = 1.0;
        gridBagConstraints15_1.weighty = 1.0;
        // filler4 takes all spare width and height of the ranged card.
        this.rangedPanel.add(this.filler4, gridBagConstraints15_1);

        this.rangedScrollPane.setViewportView(this.rangedPanel);

        // The card constraint strings equal the names set on the card components, which is what
        // loadImpl passes to cards.show.
        this.flipPanel.add(this.rangedScrollPane, "rangedScrollPane");

        this.detectedPanel.setName("detectedPanel");
        this.detectedPanel.setOpaque(false);
        this.detectedPanel.setLayout(new java.awt.GridBagLayout());

        this.jPanel1.setName("jPanel1");
        this.jPanel1.setLayout(new java.awt.GridBagLayout());

        // det and detNom keep at least 150 by 50 pixels and stack in jPanel1, the detected editor
        // above the undetected one.
        this.det.setMinimumSize(new java.awt.Dimension(150, 50));
        this.det.setName("det");
        this.det.setOpaque(false);
        this.det.setLayout(new java.awt.BorderLayout());
        java.awt.GridBagConstraints gridBagConstraints23 = new java.awt.GridBagConstraints();
        gridBagConstraints23.gridx = 0;
        gridBagConstraints23.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints23.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints23.weightx = 0.1;
        gridBagConstraints23.insets = new java.awt.Insets(5, 15, 0, 0);
        this.jPanel1.add(this.det, gridBagConstraints23);

        this.detNom.setMinimumSize(new java.awt.Dimension(150, 50));
        this.detNom.setName("detNom");
        this.detNom.setOpaque(false);
        this.detNom.setLayout(new java.awt.BorderLayout());
        java.awt.GridBagConstraints gridBagConstraints24 = new java.awt.GridBagConstraints();
        gridBagConstraints24.gridx = 0;
        gridBagConstraints24.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints24.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints24.weightx = 0.1;
        gridBagConstraints24.insets = new java.awt.Insets(5, 15, 0, 0);
        this.jPanel1.add(this.detNom, gridBagConstraints24);

        java.awt.GridBagConstraints gridBagConstraints25 = new java.awt.GridBagConstraints();
        gridBagConstraints25.gridx = 0;
        gridBagConstraints25.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints25.anchor = java.awt.GridBagConstraints.WEST;
        this.detectedPanel.add(this.jPanel1, gridBagConstraints25);

        this.filler1.setName("filler1");
        java.awt.GridBagConstraints gridBagConstraints26 = new java.awt.GridBagConstraints();
        gridBagConstraints26.gridx = 0;
        gridBagConstraints26.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints26.weightx = 1.0;
        gridBagConstraints26.weighty = 1.0;
        this.detectedPanel.add(this.filler1, gridBagConstraints26);

        this.defaultStylesButton2.setText("Default Styles");
        this.defaultStylesButton2.setToolTipText("Apply default styles to this Alarm");
        this.defaultStylesButton2.setMargin(new java.awt.Insets(0, 0, 0, 0));
        this.defaultStylesButton2.setMaximumSize(new java.awt.Dimension(90, 25));
        this.defaultStylesButton2.setMinimumSize(new java.awt.Dimension(90, 25));
        this.defaultStylesButton2.setName("defaultStylesButton2");
        this.defaultStylesButton2.setPreferredSize(new java.awt.Dimension(90, 25));
        this.defaultStylesButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doDefaultStyles(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints42 = new java.awt.GridBagConstraints();
        gridBagConstraints42.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints42.insets = new java.awt.Insets(5, 0, 0, 5);
        this.detectedPanel.add(this.defaultStylesButton2, gridBagConstraints42);

        this.flipPanel.add(this.detectedPanel, "detectedPanel");

        java.awt.GridBagConstraints gridBagConstraints28 = new java.awt.GridBagConstraints();
        gridBagConstraints28.gridx = 0;
        gridBagConstraints28.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints28.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints28.weightx = 1.0;
        gridBagConstraints28.weighty = 1.0;
        gridBagConstraints28.insets = new java.awt.Insets(10, 0, 0, 0);
        // flipPanel takes all extra width and height of the editor, below the separator.
        add(this.flipPanel, gridBagConstraints28);

    }

    /**
     * Reinstalls the default UIs on all limit editors and flags a change.
     */
    private void doDefaultStyles(ActionEvent evt) {
        this.loadUIDefaults();
        setModified(true);
    }

    /**
     * Mirrors loadImpl's audio-owner handling for a user choice: marks the editor modified, shows
     * the file editor only for AudioOwner.Alarm, and toggles audio entry on every limit editor in
     * the list.
     */
    private void doAudioFile(ActionEvent evt) {
        this.setModified(true);
        Alarm.AudioOwner audioOwner = (Alarm.AudioOwner)this.selectivityBox.getSelectedItem();
        boolean alarmOwner = Alarm.AudioOwner.Alarm.equals(audioOwner);
        alarmAudioEditor.setVisible(alarmOwner);
        for (LimitEditor encomp : this.components)
            encomp.setAudioApplicable(!alarmOwner);
        // Visibility changed above, so the panel is revalidated and repainted at once.
        revalidate();
        repaint();
    }

    /**
     * Shared by the checkbox and combo listeners; every call marks the editor modified while an
     * alarm is loaded.
     */
    private void doModified(ActionEvent evt) {
        this.setModified(true);
    }

    /**
     * Widgets built by initComponents; only some are read after construction, the rest serve
     * layout.
     */
    private javax.swing.JTabbedPane alarmSettingsPanel;
    private javax.swing.JPanel audioSettingsPanel;
    private javax.swing.JPanel audioSinglePanel;
    private javax.swing.JButton defaultStylesButton1;
    private javax.swing.JButton defaultStylesButton2;
    private javax.swing.JPanel det;
    private javax.swing.JPanel detNom;
    /**
     * The five LimitTest combos carry their linked Limit under HINT_LIMIT while an alarm of the
     * matching type is loaded.
     */
    private javax.swing.JComboBox<LimitTest> detectedCompEditor;
    private javax.swing.JPanel detectedPanel;
    private javax.swing.JPanel editorPanel;
    private javax.swing.JCheckBox enabledField;
    private javax.swing.JComboBox<Alarm.Events> eventBox;
    private javax.swing.JLabel eventLabel;
    private Box.Filler filler1;
    private Box.Filler filler10;
    private Box.Filler filler2;
    private Box.Filler filler4;
    private Box.Filler filler5;
    private javax.swing.Box.Filler filler6;
    private Box.Filler filler7;
    private javax.swing.Box.Filler filler8;
    private Box.Filler filler9;
    /**
     * CardLayout host whose "rangedScrollPane" and "detectedPanel" cards are switched by loadImpl.
     */
    private javax.swing.JPanel flipPanel;
    private javax.swing.JComboBox<Alarm.AudioFrequency> frequencyBox;
    private javax.swing.JLabel frequencyLabel;
    private javax.swing.JPanel generalPanel;
    private javax.swing.JPanel generalSerttingPanel;
    private javax.swing.JComboBox<LimitTest> innerHighCompEditor;
    private javax.swing.JPanel innerHighPanel;
    private javax.swing.JComboBox<LimitTest> innerLowCompEditor;
    private javax.swing.JPanel innerLowPanel;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JCheckBox latchingField;
    private javax.swing.JCheckBox muteButton;
    private javax.swing.JLabel muteLabel;
    /**
     * Display name entry, watched by nameMonitor and written to the alarm in commit.
     */
    private javax.swing.JTextField nameField;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JPanel namePanel;
    private javax.swing.JPanel nom;
    private javax.swing.JComboBox<LimitTest> outerHighCompEditor;
    private javax.swing.JPanel outerHighPanel;
    private javax.swing.JPanel outerLowPanel;
    private javax.swing.JComboBox<LimitTest> outerlowCompEditor;
    private javax.swing.JTextField pathField;
    private javax.swing.JLabel pathLabel1;
    private javax.swing.JPanel rangedPanel;
    private javax.swing.JScrollPane rangedScrollPane;
    /**
     * Selects which AudioOwner plays the sound; commit casts its selection to Alarm.AudioOwner.
     */
    private javax.swing.JComboBox<Alarm.AudioOwner> selectivityBox;
    private javax.swing.JLabel selectivityLabel;
    private javax.swing.JPanel topPanel;
    private javax.swing.JLabel typeLabel;

}
