/*
 * Shows a TelemetryMap's settings in a Swing form and writes the user's edits back to the map,
 * grouped into information, map configuration, subcommutation and optional-column panels. setMap
 * registers the panel as a property listener on the map, rebuilds the subframe counter choices
 * from the map's measurands and calls resolveAll, which copies the map's values into the widgets
 * and shows or hides rows by map type and word size. Widget handlers either change the map
 * directly or, for layout settings that change what stored offsets mean, first call query to ask
 * whether a Refactor should adjust existing values. They then call resolveAll so the form matches
 * the map again. The loading flag is raised while the form is filled from the map, and most
 * handlers and monitors skip writing while it is set, so programmatic widget updates are not taken
 * as user edits.
 */
package com.sybero.util.decom;

import com.sybero.config2.LoggingSupportPanel;
import com.sybero.config2.properties.AbstractTextComponentMonitor;
import com.sybero.config2.properties.AbstractTextFieldMonitor;
import com.sybero.config2.properties.Property.PropertyValidationException;
import com.sybero.util.ComponentUtils;
import com.sybero.util.decom.TelemetryMap.BitByteOrder;
import com.sybero.util.decom.TelemetryMap.FirstBitOffset;
import com.sybero.util.decom.TelemetryMap.FirstWordOffset;
import com.sybero.util.decom.TelemetryMap.MapType;
import com.sybero.util.decom.TelemetryMap.SubframeOffset;
import com.sybero.util.text.TextUtils;
import com.sybero.util.ui.DecoratorComboBox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Optional;
import java.util.logging.Level;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;
import org.jdesktop.swingx.autocomplete.ObjectToStringConverter;

/**
 * Extends LoggingSupportPanel, whose getLogger reports subframe counter names that match no
 * measurand and rejected word size input; as a PropertyChangeListener it is attached to at most
 * one map at a time, the one held in map.
 */
public class TelemetryMapPropertiesPanel extends LoggingSupportPanel implements PropertyChangeListener {

	/**
	 * Handles only the "measurands" event. The subframe counter combo gets a fresh model from the
	 * map's measurand list, then resolveSfid re-reads the subframe id and counter from the map so
	 * the editor's colour and visibility follow the new list.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String eventPropertyName = evt.getPropertyName();
		// A null property name, which java.beans uses to mean that several properties may have
		// changed, falls through without any update.
		if( null != eventPropertyName ) {
			switch( eventPropertyName  ) {
			case "measurands":
				updateMeasurands();
				resolveSfid();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Turns combo entries into display text: null gives the empty string, a Measurand gives its
	 * name, and anything else gives toString. The auto-complete decorator and the selection
	 * listener both use it, so typed text and list entries are compared by the same string.
	 */
	private final ObjectToStringConverter measurandConverter;
	/**
	 * The spinner's own SpinnerNumberModel, cast once in the constructor; initComponents creates
	 * it with value 1, minimum 1, no maximum and step 1.
	 */
	private final SpinnerNumberModel minorframes;
	/**
	 * Pushes the description text into the map's comment once an edit completes.
	 */
	private final AbstractTextComponentMonitor commentMonitor;
	/**
	 * Validates the text typed into wsEditor and applies it as the map's common word size,
	 * possibly through a Refactor after asking the user.
	 */
	private final AbstractTextFieldMonitor wordSizeMonitor;
	/**
	 * Kept in a field so the exact listener instance registered on mfEditor stays reachable.
	 */
	private final ChangeListener minorFramesListener;
	/**
	 * True while widgets are being filled from the map; handlers, monitors and listeners that
	 * check it write nothing to the map during that time. setMap raises it for the whole load, and
	 * updateMeasurands saves and restores it around its own work.
	 */
	private boolean loading = false;
	/**
	 * The map being edited, or null when the form shows nothing; replace it only through setMap so
	 * the property listener moves with it.
	 */
	private TelemetryMap map = null;

	/**
	 * Creates new form TelemetryMapPropertiesPanel
	 */
	public TelemetryMapPropertiesPanel() {
		// Must run first, because every widget used below, including mfEditor, sfidEditor,
		// description and wsEditor, is created there.
		initComponents();
		measurandConverter = new ObjectToStringConverter() {
			@Override
			public String getPreferredStringForItem(Object item) {
				return null == item ? "" : item instanceof Measurand ? ((Measurand)item).getName() : item.toString();
			}
		};
		commentMonitor = new AbstractTextComponentMonitor() {

			@Override
			protected void editStarted() {
			}

			// Stores the new text as the map's comment unless loading or no map is set, then
			// revalidates and repaints so the information panel lays out again around the changed
			// text.
			@Override
			protected void editCompleted(String oldValue, String newValue) throws PropertyValidationException {
				TelemetryMap m = getMap();
				if( !TelemetryMapPropertiesPanel.this.loading && null != m ) {
					m.setComment(newValue);
					commentMonitor.getTextComponent().revalidate();
					descriptionPanel.revalidate();
					descriptionPanel.repaint();
				}
			}
		};
		wordSizeMonitor = new AbstractTextFieldMonitor() {
			@Override
			protected void editStarted() {
			}

			// Parses the text and rejects any value below 2. A size of 1 is the state in which the
			// Use Common Word Size check box is off (see doStartingUnitOffsets), so this field
			// only accepts 2 or more.
			@Override
			protected void editCompleted(String oldValue, String newValue) throws PropertyValidationException {
				try {
				int newSize = ComponentUtils.NumberUtils.parseInteger(newValue);
				if( 2 > newSize ) {
					throw new PropertyValidationException(null, "Common Word Size must be a positive integer greater than 1");
				}
				TelemetryMap m = getMap();
				if( !TelemetryMapPropertiesPanel.this.loading && null != m ) {
					// Only a real change prompts; re-entering the size the map already has does
					// nothing.
					if( newSize != m.getWordsize() ) {
						// Builds the list of columns whose meaning depends on word size for the
						// question text; for example, a start/end map with the supercommutation
						// column shown gives "First Word, Start Bit, End Bit, Word Interval".
						String what = "First Word, Start Bit";
						if( !m.isLengthDisplay() ) {
							what += ", End Bit";
						}
						if( featureSuperComm.isSelected() ) {
							what += ", Word Interval";
						}
						// Yes recomputes existing values through WordSizeRefactor, No only stores
						// the new size, and Cancel changes nothing; an empty map skips the dialog
						// and is handled as No.
						int result = query(newValue, "Common Word Size", what);
						if( JOptionPane.YES_OPTION == result ) {
							Refactor refactor = new Refactor.WordSizeRefactor(map, newSize);
							// The refactor is checked before it runs. When it reports invalid, an
							// error lists the rule that Word Interval values must be multiples of
							// the new size, and the method returns before resolveAll, so the map
							// keeps its old size.
							if(!refactor.isValid()) {
								int oldSize = map.getWordsize();
								JOptionPane.showMessageDialog(null, new String[] {
									"Cannot recompute Word Interval values!",
									"All existing Word Interval values must", "be equivalent to a multiple of the new",
									"word size."
								}, "Inconsistent Word Size", JOptionPane.ERROR_MESSAGE);
								return;
							}
							refactor.refactor();
							cwsEditor.setSelected(newSize > 1);
						}
						else if( JOptionPane.NO_OPTION == result  ) {
							map.setWordsize(newSize);
							cwsEditor.setSelected(newSize > 1);
						}
						// Re-reading the map resets wsEditor to the stored size, so after Cancel
						// the field shows the previous value again.
						resolveAll();
					}
				}
				} catch( PropertyValidationException ex ) {throw ex;} catch( Exception ex ) {
					throw new PropertyValidationException(null, "Common Word Size must be a positive integer greater than 1", ex);
				}
			}
		};
		
		// Goes through the panels added directly to this panel and gives each titled border a bold
		// title two points larger; the 12-point titles set in initComponents become bold 14-point.
		Arrays.asList(getComponents()).forEach((c)->{
			ComponentUtils.forType(c, JPanel.class, (p)->{
				ComponentUtils.forType(p.getBorder(), TitledBorder.class, (tb)->{
					Font f = tb.getTitleFont();
					tb.setTitleFont(f.deriveFont(Font.BOLD).deriveFont(f.getSize2D()+2.0f));
				});
			});
		});
		
		minorframes = (SpinnerNumberModel)mfEditor.getModel();
		
		// Auto-completion in the subframe counter editor matches against the text produced by
		// measurandConverter, that is, measurand names.
		AutoCompleteDecorator.decorate(sfidEditor, measurandConverter);

		// Binds the comment monitor to the description area and the word size monitor to wsEditor,
		// so their editCompleted methods receive the old and new text of those fields.
		commentMonitor.setTextComponent(description);
		wordSizeMonitor.setTextComponent(wsEditor);
		
		// Copies the spinner value into the map's minor frame count and refreshes the form. It is
		// skipped while loading, so resolveSfid can set the spinner from the map without the value
		// being written straight back.
		minorFramesListener = (event)->{
			TelemetryMap m = getMap();
			if( !loading && null != m ) {
				m.setMinorFrames(minorframes.getNumber().intValue());
				resolveAll();
			}
		};

		mfEditor.addChangeListener(minorFramesListener);
		// No map is set yet, so this puts the form into its disabled no-map defaults.
		resolveAll();
		
		// Reacts to the combo's "selection" property. The chosen entry's name is looked up among
		// the map's measurands by exact, case-sensitive name; a match becomes the subframe
		// counter, otherwise the text is stored as a plain subframe id.
		sfidEditor.addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if( !loading ) {
					if( "selection".equals(evt.getPropertyName()) ) {
						TelemetryMap m = getMap();
						if( !loading && null != m ) {
							Object s = sfidEditor.getSelectedItem();
							String sname = measurandConverter.getPreferredStringForItem(s);
							Measurand[] list = m.getMeasurands();
							Measurand t = null;
							// Stops at the first measurand with that name, so when two measurands
							// share a name the earlier one in getMeasurands is the one used.
							for( int i = 0; i < list.length && null == t; i++ ) {
								Measurand test = list[i];
								if( test.getName().equals(sname) ) {
									t = test;
								}
							}
							// Text that names no measurand, including the empty string produced
							// for a null selection, is kept as the id; resolveSfid later shows the
							// editor in pink because the map then has no counter measurand.
							if( null == t ) {
								m.setSubframeId(sname);
							} else {
								m.setSubframeCounter(t);
							}
						}
					}
				}
			}
		});
		ComponentUtils.configureEnterRemovesFocus(sfidEditor);
		ComponentUtils.configureEnterRemovesFocus(wsEditor);
		ComponentUtils.configureEnterRemovesFocus(description);
		// Stores the information panel's preferred size, taken right after construction, as a
		// client property of this panel under that panel's name, "descriptionPanel".
		putClientProperty(descriptionPanel.getName(), descriptionPanel.getPreferredSize());
		
		// Tags each optional-column check box with the TelemetryMap.Feature it controls;
		// doFeatures reads this "feature" property, so one handler serves all four boxes.
		featureSuperComm.putClientProperty("feature", TelemetryMap.Feature.Supercommutation);
		featureComm.putClientProperty("feature", TelemetryMap.Feature.Commutator);
		featureEuConv.putClientProperty("feature", TelemetryMap.Feature.EngineeringUnitsConversion);
		featurePublisher.putClientProperty("feature", TelemetryMap.Feature.Publisher);
		
		// Gives the description area the same font as the name field so the two entries in the
		// information panel match.
		description.setFont(nameField.getFont());
		
	}
	
	/**
	 * Returns the map being edited, or null when none is set.
	 */
	public TelemetryMap getMap() {
		return map;
	}

	/**
	 * Switches the form to another map, or to none when given null. The old map loses this
	 * listener, the new map gets it, and the widgets are refilled while loading is set; the
	 * finally block clears loading even if refilling throws.
	 */
	public void setMap(TelemetryMap map) {
		loading = true;
		try {
			if( !(null == this.map) ) {
				this.map.removePropertyChangeListener(this);
				// The condition reduces to "not subcommutated, or no subframe counter". For
				// example, a subcommutated map with a counter keeps its displaySubframing value,
				// while one whose counter is null has it reset to false when the panel leaves it.
				if( !this.map.isSubCommutated() || this.map.isSubCommutated() && null == this.map.getSubframeCounter() ) {
					this.map.setValue("displaySubframing",  false);
				}
			}
			this.map = map;
			if( !(null == this.map) ) {
				this.map.addPropertyChangeListener(this);
			}
			// Measurands are loaded before resolveAll, so the combo lists this map's measurands by
			// the time resolveSfid selects its subframe id.
			updateMeasurands();
			resolveAll();
		} finally {
			loading = false;
		}
	}

	/**
	 * Replaces the subframe counter combo's model with the map's current measurands, or an empty
	 * list when there is no map, and selects the previous entry again so rebuilding the list does
	 * not lose the shown text. The earlier loading value is restored rather than cleared, because
	 * setMap calls this while already loading and resolveAll must still run in that state.
	 */
	private void updateMeasurands() {
		final boolean cloading = loading;
		try {
			loading = true;
			TelemetryMap m = getMap();
			Object selected = sfidEditor.getSelectedItem();
			DefaultComboBoxModel model = new DefaultComboBoxModel(null == m ? new Measurand[] {}: m.getMeasurands());
			sfidEditor.setModel(model);
			// With no map the selection is cleared instead of restored.
			sfidEditor.setSelectedItem(null==m? null : selected);
		} finally {
			loading = cloading;
		}
	}
	
	/**
	 * Copies all map settings into the widgets and decides which rows are visible. The handlers
	 * call it after changing the map, so a cancelled query also leaves the widgets showing the
	 * map's unchanged values. It ends with resolveSfid for the subcommutation panel.
	 */
	private void resolveAll() {
		TelemetryMap map = getMap();
		
		// With no map, every editor is disabled, both text areas are cleared, the button groups go
		// back to their defaults (common word size on, start/end, 0-based word and bit offsets)
		// and the label base row is hidden.
		if( null == map ) {
			nameField.setText("");
			description.setText("");
			
			toggleEnabled(false, 
					description, mapTypeEditor, labelBaseEditor,
					wsEditor, wsUnitLabel, cwsEditor,
					bdLength, bdStartEnd, 
					sfidEditor,
					fw0Based, fw1Based,
					fb0Based, fb1Based,
					mfEditor, 
					sfid0Based, sfid1Based,
					periodic,
					bitByteOrder,
					featureComm, featureEuConv, featurePublisher, featureSuperComm);

			// AbstractButton.setSelected does not fire action events, so none of the do handlers
			// run from these calls.
			cwsEditor.setSelected(true);
			bdStartEnd.setSelected(true);
			fw0Based.setSelected(true);
			fb0Based.setSelected(true);

			labelBaseLabel.setVisible(false);
			labelBaseEditor.setVisible(false);
		}
		else {
			// With a map, the same editors are enabled before values are copied in.
			toggleEnabled(true, 
					description, mapTypeEditor, labelBaseEditor,
					wsEditor, wsUnitLabel, cwsEditor,
					bdLength, bdStartEnd, 
					sfidEditor,
					fw0Based, fw1Based,
					fb0Based, fb1Based,
					mfEditor, 
					sfid0Based, sfid1Based,
					periodic,
					bitByteOrder,
					featureComm, featureEuConv, featurePublisher, featureSuperComm);
	
			nameField.setText(map.getName());
			description.setEnabled(true);
			description.setText(map.getComment());
	
			// Three flags derived from the map type drive visibility below: Standard shows every
			// row, PublisherOnly also hides the bit layout rows and the periodic box, and ARINC429
			// additionally shows the label base row.
			MapType mt = this.map.getMapType();
			
			boolean standard = MapType.Standard.equals(mt);
			boolean pubonly = MapType.PublisherOnly.equals(mt);
			boolean arinc429 = MapType.ARINC429.equals(mt);
	
			// JComboBox.setSelectedItem notifies its action listeners, so this reaches doMapType
			// with the map's own type.
			mapTypeEditor.setSelectedItem(mt);
	
			// Hide unsupported features.
			featurePublisher.setVisible(standard);
			featureComm.setVisible(standard);
			featureEuConv.setVisible(standard);
			featureSuperComm.setVisible(standard);

			periodic.setVisible(!pubonly);
			
			// Reflect the map's enabled features.
			featurePublisher.setSelected(this.map.isEnabled(TelemetryMap.Feature.Publisher));
			featureComm.setSelected(this.map.isEnabled(TelemetryMap.Feature.Commutator));
			featureEuConv.setSelected(this.map.isEnabled(TelemetryMap.Feature.EngineeringUnitsConversion));
			featureSuperComm.setSelected(this.map.isEnabled(TelemetryMap.Feature.Supercommutation));
			// The periodic box mirrors the map's IADS periodic flag even when the box is hidden.
			periodic.setSelected(this.map.isIadsPeriodicEnabled());
			
			// Show the feature panel only if at least one check box is visible.
			boolean showFeaturePanel = false;
			// Filler components fail the instanceof test and are skipped. For a PublisherOnly map
			// all five check boxes are hidden, so the panel hides; for an ARINC-429 map the
			// periodic box stays visible and keeps the panel shown.
			Component[] cs = featurePanel.getComponents();
			for( int i = 0; i < cs.length && !showFeaturePanel; i++ ) {
				if( cs[i] instanceof JCheckBox ) {
					showFeaturePanel = cs[i].isVisible();
				}
			}
			featurePanel.setVisible(showFeaturePanel);


	
			// Configure the configuration parameters.
			
			// Label base.
			labelBaseEditor.setSelectedItem(this.map.getLabelBase() == 8 ? "Octal" : "Decimal");
			
			// Bit/Byte order
			bitByteOrder.setVisible(standard);
			bitByteOrderLabel.setVisible(bitByteOrder.isVisible());
			// Bit order is only offered for Standard maps; its label follows the combo's
			// visibility.
			bitByteOrder.setSelectedItem(map.getBitByteOrder());
			

	
			// common word size
			int ws = map.getWordsize();
			// A word size of 1 means no common word: the check box is cleared, and the size and
			// word offset rows are hidden below.
			cwsEditor.setSelected(ws > 1);
			wsEditor.setText(String.valueOf(ws));
			cwsEditor.setVisible(standard);
			
			// Start/end, Length
			boolean isLength = map.isLengthDisplay();
			// The true flag selects the matching radio model without firing action events, so
			// doWidthSpecification is not triggered.
			bdGroup.setSelected(isLength ? bdLength.getModel() : bdStartEnd.getModel(), true);
	
			// First Word Offset
			FirstWordOffset fwOffset = map.getFirstWordOffset();
			// Any offset other than FirstWordOffset.Zero selects the 1-based button.
			fwGroup.setSelected(FirstWordOffset.Zero.equals(fwOffset) ? fw0Based.getModel() : fw1Based.getModel(), true);
	
			// First Bit Offset
			FirstBitOffset fbOffset = map.getFirstBitOffset();
			fbGroup.setSelected(FirstBitOffset.Zero.equals(fbOffset) ? fb0Based.getModel() : fb1Based.getModel(), true);
			
	
			// Several rows have their visibility set twice, and the toggleVisible calls at the end
			// win. For an ARINC-429 map, bdStartEnd and bdLength are hidden here but shown again
			// there, because that type is not publisher-only.
			fw0Based.setVisible(standard);
			fw1Based.setVisible(standard);
			fb0Based.setVisible(!pubonly);
			fb1Based.setVisible(!pubonly);
			bdLength.setVisible(standard);
			bdStartEnd.setVisible(standard);
	
			// Example: a Standard map with word size 16 shows the size row and the word offset
			// row; the same map with size 1 hides both.
			wsLabel.setVisible(standard && ws > 1);
			wsPanel.setVisible(standard && ws > 1);
	

			// Label base is an ARINC-429 setting and is shown only for that map type.
			labelBaseLabel.setVisible(arinc429);
			labelBaseEditor.setVisible(arinc429);
			
			cwsEditor.setVisible(standard);
			layoutLabel.setVisible(standard);
			
			toggleVisible(!pubonly, bdLabel, bdStartEnd, bdLength, fbLabel, fb0Based, fb1Based);
			toggleVisible(standard && (ws > 1), wsLabel, wsPanel, fwLabel, fw0Based, fw1Based);
		}
		// Runs whether or not a map is set, so the subcommutation panel is refreshed on every
		// path.
		resolveSfid();
	}

	/**
	 * Fills the subcommutation panel from the map. The counter row is shown when the map is
	 * subcommutated or its displaySubframing value is true; a missing value counts as false.
	 * Without a map, the Enabled box is shown but disabled and the rest of the row is hidden.
	 */
	private void resolveSfid() {
		TelemetryMap m = getMap();
		// displaySubframing is a generic map value read back as a Boolean and may be null when it
		// was never set.
		Boolean dsf = null == m ? null : (Boolean) m.getValue("displaySubframing");
		boolean display = null == m ? false : null != dsf && dsf.booleanValue() || m.isSubCommutated();
		
		// The Enabled box is switched on here and only disabled again in the no-map branch below.
		sfidEnabled.setEnabled(true);
		sfidEnabled.setSelected(display);
		sfidEditor.setEnabled(null != m);
		mfEditor.setEnabled(null != m);
		
		toggleVisible(display, sfidLabel, sfidEditor, sfid0Based, sfid1Based, mfLabel, mfEditor);
		
		if( null != m ) {
			// Setting the spinner fires minorFramesListener only when the number differs. Outside
			// loading, that writes the same count back and calls resolveAll once more, which then
			// finds nothing left to change.
			minorframes.setValue(m.getMinorFrames());


			String field = m.getSubframeId();
			Measurand mes = m.getSubframeCounter();
			// The combo shows the stored id text. Both the combo and its editor component turn
			// pink when the map has no counter measurand and white when it has one.
			sfidEditor.setSelectedItem(field);
			sfidEditor.setBackground(null == mes ? Color.pink : Color.white);
			sfidEditor.getEditor().getEditorComponent().setBackground(null == mes ? Color.pink : Color.white);
			// Only a non-blank id with no matching counter is logged, at INFO level.
			if( null == mes && !ComponentUtils.isBlank(field) ) {
				getLogger().log(Level.INFO, "Field {0} not currently in map.", field);
			}
			// Any offset other than SubframeOffset.Zero selects the 1-based button.
			sfidGroup.setSelected(SubframeOffset.Zero.equals(m.getSubframeOffset()) ? sfid0Based.getModel() : sfid1Based.getModel(), true);

			
			MapType mt = m.getMapType();
			boolean pubonly = MapType.PublisherOnly.equals(mt);
			boolean arinc429 = MapType.ARINC429.equals(mt);
			
			// For ARINC-429 the Enabled toggle, minor frames and offset buttons are hidden, the
			// combo is relabelled "Label Name", and the border is retitled; publisher-only maps
			// hide the whole panel.
			sfidEnabledLabel.setVisible(!arinc429);
			sfidEnabled.setVisible(!arinc429);
			sfidLabel.setText(arinc429 ? "Label Name" : "Subframe Counter");

			mfLabel.setVisible(!arinc429 && display);
			mfEditor.setVisible(!arinc429 && display);
			sfid0Based.setVisible(!arinc429 && display);
			sfid1Based.setVisible(!arinc429 && display);
			
			subCommutationPanel.setVisible(!pubonly );
			((TitledBorder)subCommutationPanel.getBorder()).setTitle(arinc429 ? "ARINC-429 Settings" : "Subcommutation Settings");
		}
		else {
			// Restores the default labels and panel that an earlier ARINC-429 or publisher-only
			// map may have changed.
			sfidEnabledLabel.setVisible(true);
			sfidEnabled.setVisible(true);
			sfidEnabled.setEnabled(false);
			sfidLabel.setText("Subframe Counter");
			subCommutationPanel.setVisible(true);
		}
	}
	
	/**
	 * Asks whether changing the setting called title to label should also rewrite the existing
	 * values named in what. It returns YES_OPTION, NO_OPTION or CANCEL_OPTION from a modal dialog.
	 * An empty map returns NO_OPTION without asking, so the change is applied as it is. The map
	 * must not be null, and every caller checks for one first.
	 */
	private int query(String label, String title, String what) {
		TelemetryMap m = getMap();
		int result = JOptionPane.NO_OPTION;
		if( !m.isEmpty() ) {
			// For example, label "1-based", title "Word Offsets" and what "First Word" give
			// "Selecting "1-based" for Word Offsets changes the meaning of First Word", followed
			// by the three choices.
			String msg = "<html>Selecting \"" + label + "\" for " + title + " changes the meaning of " + what + ". To keep the already configured frame format "
					+ "the same the values for " + what + " must be adjusted. <br><br>" + "Should telemetry map editor make the required adjustments to keep the frame format unchanged?"
					+ "<html><ul><li><b>Yes</b>: Let the editor make the necessary adjustments.</li><li><b>No</b>: Use "
					+ label + " for " + title + " without adjustments.</li><li><b>Cancel</b>: Restore " + title + " to its prior value.</li></ul>";

			String globalTitle = "Adjust " + what + "?";
			JOptionPane pane = new JOptionPane(msg,
					JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
			pane.setIcon(new ImageIcon(this.getClass().getResource("/com/sybero/config/dfd/computation/resources/help-browser-icon.png"))); // NOI18N
			// createDialog returns a modal dialog placed relative to this panel, so setVisible
			// blocks until a button is pressed or the window is closed.
			JDialog dialog = pane.createDialog(this, globalTitle);
			// The fixed size leaves room for the wrapped HTML text and the list of the three
			// choices.
			dialog.setSize(600, 350);
			dialog.setVisible(true);
			// A pressed button leaves its Integer option code here; closing the window leaves
			// null, which keeps the NO_OPTION default.
			Object po = pane.getValue();
			if( !(null == po) ) {
				result = ((Number)po).intValue();
			}
		}
		return result;
	}

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Each group makes a pair of radio buttons mutually exclusive: word offsets, bit offsets,
        // width specification and subframe offsets.
        fwGroup = new javax.swing.ButtonGroup();
        fbGroup = new javax.swing.ButtonGroup();
        bdGroup = new javax.swing.ButtonGroup();
        sfidGroup = new javax.swing.ButtonGroup();
        descriptionPanel = new javax.swing.JPanel();
        nameLabel = new javax.swing.JLabel();
        nameField = new javax.swing.JTextField();
        descriptionLabel = new javax.swing.JLabel();
        descriptionScrollPane = new javax.swing.JScrollPane();
        description = new javax.swing.JTextArea();
        configPanel = new javax.swing.JPanel();
        mapTypeLabel = new javax.swing.JLabel();
        // The map type and bit order combos list every enum constant in declaration order.
        mapTypeEditor = new javax.swing.JComboBox<TelemetryMap.MapType>(MapType.values());
        layoutLabel = new javax.swing.JLabel();
        cwsEditor = new javax.swing.JCheckBox();
        wsLabel = new javax.swing.JLabel();
        wsPanel = new javax.swing.JPanel();
        // The word size field is watched by wordSizeMonitor once the constructor binds it.
        wsEditor = new TextUtils.AsciiTextField();
        wsUnitLabel = new javax.swing.JLabel();
        bdLabel = new javax.swing.JLabel();
        bdStartEnd = new javax.swing.JRadioButton();
        bdLength = new javax.swing.JRadioButton();
        fwLabel = new javax.swing.JLabel();
        fw0Based = new javax.swing.JRadioButton();
        fw1Based = new javax.swing.JRadioButton();
        fbLabel = new javax.swing.JLabel();
        fb0Based = new javax.swing.JRadioButton();
        fb1Based = new javax.swing.JRadioButton();
        bitByteOrderLabel = new javax.swing.JLabel();
        bitByteOrder = new javax.swing.JComboBox<TelemetryMap.BitByteOrder>(BitByteOrder.values());
        filler2 = new javax.swing.Box.Filler(new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 0));
        subCommutationPanel = new javax.swing.JPanel();
        sfidEnabledLabel = new javax.swing.JLabel();
        sfidEnabled = new javax.swing.JCheckBox();
        sfidLabel = new javax.swing.JLabel();
        // sfidEditor is a DecoratorComboBox; the constructor listens for its "selection" property
        // rather than for action events.
        sfidEditor = new DecoratorComboBox();
        sfid0Based = new javax.swing.JRadioButton();
        sfid1Based = new javax.swing.JRadioButton();
        mfLabel = new javax.swing.JLabel();
        mfEditor = new javax.swing.JSpinner();
        labelBaseLabel = new javax.swing.JLabel();
        // The only label base choices; doLabelBase maps them to 8 and 10.
        labelBaseEditor = new javax.swing.JComboBox<String>(new String[] {"Octal", "Decimal"});
        filler3 = new javax.swing.Box.Filler(new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 0));
        featurePanel = new javax.swing.JPanel();
        featureSuperComm = new ComponentUtils.OpaqueCheckBox();
        featureEuConv = new ComponentUtils.OpaqueCheckBox();
        filler1 = new javax.swing.Box.Filler(new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 32767));
        periodic = new javax.swing.JCheckBox();
        featurePublisher = new ComponentUtils.OpaqueCheckBox();
        featureComm = new ComponentUtils.OpaqueCheckBox();
        filler4 = new javax.swing.Box.Filler(new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 0));

        setOpaque(false);
        setLayout(new java.awt.GridBagLayout());

        // The 12-point title set here is made bold and two points larger by the constructor.
        descriptionPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Information", 0, 1, new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 12), new java.awt.Color(0, 52, 128))); // NOI18N
        descriptionPanel.setName("descriptionPanel"); // NOI18N
        descriptionPanel.setOpaque(false);
        descriptionPanel.setLayout(new java.awt.GridBagLayout());

        nameLabel.setText("Name");
        nameLabel.setToolTipText("Map name");
        nameLabel.setName("nameLabel"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        descriptionPanel.add(nameLabel, gridBagConstraints);

        // The name is display only; nothing in this panel renames the map.
        nameField.setEditable(false);
        nameField.setToolTipText("Map name");
        nameField.setName("nameField"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 0, 0);
        descriptionPanel.add(nameField, gridBagConstraints1);

        descriptionLabel.setText("Description");
        descriptionLabel.setToolTipText("Short description of the map");
        descriptionLabel.setName("descriptionLabel"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints2.insets = new java.awt.Insets(6, 5, 5, 0);
        descriptionPanel.add(descriptionLabel, gridBagConstraints2);

        descriptionScrollPane.setName("descriptionScrollPane"); // NOI18N

        // Wraps at word boundaries so long descriptions stay inside the scroll pane's width.
        description.setLineWrap(true);
        description.setWrapStyleWord(true);
        description.setName("description"); // NOI18N
        descriptionScrollPane.setViewportView(description);

        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.weighty = 1.0;
        gridBagConstraints3.insets = new java.awt.Insets(5, 5, 5, 0);
        descriptionPanel.add(descriptionScrollPane, gridBagConstraints3);

        java.awt.GridBagConstraints gridBagConstraints4;
        gridBagConstraints4 = new java.awt.GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints4.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints4.insets = new java.awt.Insets(5, 5, 0, 5);
        // Each titled panel is added at column 0 with no explicit row, so GridBagLayout stacks
        // them in the order they are added: information, configuration, subcommutation, optional
        // columns, then filler4.
        add(descriptionPanel, gridBagConstraints4);

        configPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Map Configuration", javax.swing.border.TitledBorder.LEADING, javax.swing.border.TitledBorder.TOP, new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 12), new java.awt.Color(0, 52, 128))); // NOI18N
        configPanel.setName("configPanel"); // NOI18N
        configPanel.setOpaque(false);
        configPanel.setLayout(new java.awt.GridBagLayout());

        mapTypeLabel.setText("Map Type");
        mapTypeLabel.setToolTipText("Choose the desired telemetry map variant");
        mapTypeLabel.setName("mapTypeLabel"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints5;
        gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridy = 0;
        gridBagConstraints5.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints5.anchor = java.awt.GridBagConstraints.SOUTHWEST;
        gridBagConstraints5.insets = new java.awt.Insets(5, 5, 3, 5);
        configPanel.add(mapTypeLabel, gridBagConstraints5);

        mapTypeEditor.setToolTipText("Choose the desired telemetry map variant");
        mapTypeEditor.setActionCommand("maptTypeChanged");
        mapTypeEditor.setName("mapTypeEditor"); // NOI18N
        // Every action on the map type combo goes to doMapType, including the ones fired when
        // resolveAll selects the map's type.
        mapTypeEditor.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doMapType(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints6;
        gridBagConstraints6 = new java.awt.GridBagConstraints();
        gridBagConstraints6.gridy = 0;
        gridBagConstraints6.gridwidth = 2;
        gridBagConstraints6.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints6.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints6.insets = new java.awt.Insets(5, 0, 3, 0);
        configPanel.add(mapTypeEditor, gridBagConstraints6);

        layoutLabel.setText("Use Common Word Size");
        layoutLabel.setToolTipText("Should the map use word offset layout?");
        layoutLabel.setName("layoutLabel"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints7;
        gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridy = 1;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints7.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints7.insets = new java.awt.Insets(3, 5, 3, 5);
        configPanel.add(layoutLabel, gridBagConstraints7);

        cwsEditor.setToolTipText("Should the map use word offset layout?");
        cwsEditor.setName("cwsEditor"); // NOI18N
        // The check box runs doStartingUnitOffsets on each user click, whether the box is being
        // checked or cleared.
        cwsEditor.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doStartingUnitOffsets(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints8;
        gridBagConstraints8 = new java.awt.GridBagConstraints();
        gridBagConstraints8.gridy = 1;
        gridBagConstraints8.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints8.insets = new java.awt.Insets(5, 0, 3, 0);
        configPanel.add(cwsEditor, gridBagConstraints8);

        wsLabel.setText("Common Word Size");
        wsLabel.setToolTipText("Size (in bits) of the common word for offsets.");
        wsLabel.setName("wsLabel"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints9;
        gridBagConstraints9 = new java.awt.GridBagConstraints();
        gridBagConstraints9.gridy = 2;
        gridBagConstraints9.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints9.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints9.insets = new java.awt.Insets(3, 5, 3, 5);
        configPanel.add(wsLabel, gridBagConstraints9);

        wsPanel.setName("wsPanel"); // NOI18N
        wsPanel.setOpaque(false);
        wsPanel.setLayout(new java.awt.BorderLayout(5, 0));

        wsEditor.setToolTipText("Size (in bits) of the common word for offsets.");
        wsEditor.setName("wsEditor"); // NOI18N
        wsPanel.add(wsEditor, java.awt.BorderLayout.CENTER);

        wsUnitLabel.setText("bits");
        wsUnitLabel.setName("wsUnitLabel"); // NOI18N
        wsPanel.add(wsUnitLabel, java.awt.BorderLayout.LINE_END);

        java.awt.GridBagConstraints gridBagConstraints10;
        gridBagConstraints10 = new java.awt.GridBagConstraints();
        gridBagConstraints10.gridy = 2;
        gridBagConstraints10.gridwidth = java.awt.GridBagConstraints.RELATIVE;
        gridBagConstraints10.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints10.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints10.insets = new java.awt.Insets(3, 0, 3, 5);
        configPanel.add(wsPanel, gridBagConstraints10);

        bdLabel.setText("Width Specification");
        bdLabel.setToolTipText("Configures display of bit information by start/end or start/length");
        bdLabel.setName("bdLabel"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints11;
        gridBagConstraints11 = new java.awt.GridBagConstraints();
        gridBagConstraints11.gridy = 3;
        gridBagConstraints11.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints11.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints11.insets = new java.awt.Insets(3, 5, 3, 5);
        configPanel.add(bdLabel, gridBagConstraints11);

        bdGroup.add(bdStartEnd);
        bdStartEnd.setText("Start/End");
        bdStartEnd.setToolTipText("Configures display of bit information by start/end or start/length");
        bdStartEnd.setName("bdStartEnd"); // NOI18N
        bdStartEnd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doWidthSpecification(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints12;
        gridBagConstraints12 = new java.awt.GridBagConstraints();
        gridBagConstraints12.gridy = 3;
        gridBagConstraints12.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints12.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints12.insets = new java.awt.Insets(3, 0, 3, 0);
        configPanel.add(bdStartEnd, gridBagConstraints12);

        bdGroup.add(bdLength);
        // These initial selections only hold until resolveAll replaces them with the map's values
        // or the no-map defaults.
        bdLength.setSelected(true);
        bdLength.setText("Length");
        bdLength.setToolTipText("Configures display of bit information by start/end or start/length");
        bdLength.setName("bdLength"); // NOI18N
        bdLength.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doWidthSpecification(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints13;
        gridBagConstraints13 = new java.awt.GridBagConstraints();
        gridBagConstraints13.gridy = 3;
        gridBagConstraints13.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints13.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints13.insets = new java.awt.Insets(3, 0, 3, 5);
        configPanel.add(bdLength, gridBagConstraints13);

        fwLabel.setText("Word Offsets");
        fwLabel.setToolTipText("Configure word offsets for zero or one based counting");
        fwLabel.setName("fwLabel"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints14;
        gridBagConstraints14 = new java.awt.GridBagConstraints();
        gridBagConstraints14.gridy = 4;
        gridBagConstraints14.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints14.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints14.insets = new java.awt.Insets(3, 5, 3, 5);
        configPanel.add(fwLabel, gridBagConstraints14);

        fwGroup.add(fw0Based);
        fw0Based.setSelected(true);
        fw0Based.setText("0-based");
        fw0Based.setToolTipText("Configure word offsets for zero or one based counting");
        fw0Based.setName("fw0Based"); // NOI18N
        fw0Based.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doWordOffset(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints15;
        gridBagConstraints15 = new java.awt.GridBagConstraints();
        gridBagConstraints15.gridy = 4;
        gridBagConstraints15.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints15.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints15.insets = new java.awt.Insets(3, 0, 3, 0);
        configPanel.add(fw0Based, gridBagConstraints15);

        fwGroup.add(fw1Based);
        fw1Based.setText("1-based");
        fw1Based.setToolTipText("Configure word offsets for zero or one based counting");
        fw1Based.setName("fw1Based"); // NOI18N
        fw1Based.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doWordOffset(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints16;
        gridBagConstraints16 = new java.awt.GridBagConstraints();
        gridBagConstraints16.gridy = 4;
        gridBagConstraints16.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints16.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints16.insets = new java.awt.Insets(3, 0, 3, 5);
        configPanel.add(fw1Based, gridBagConstraints16);

        fbLabel.setText("Bit Offsets");
        fbLabel.setToolTipText("Configure bit offsets for zero or one based counting");
        fbLabel.setName("fbLabel"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints17;
        gridBagConstraints17 = new java.awt.GridBagConstraints();
        gridBagConstraints17.gridy = 5;
        gridBagConstraints17.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints17.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints17.insets = new java.awt.Insets(3, 5, 3, 5);
        configPanel.add(fbLabel, gridBagConstraints17);

        fbGroup.add(fb0Based);
        fb0Based.setText("0-based");
        fb0Based.setToolTipText("Configure bit offsets for zero or one based counting");
        fb0Based.setName("fb0Based"); // NOI18N
        fb0Based.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doBitOffset(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints18;
        gridBagConstraints18 = new java.awt.GridBagConstraints();
        gridBagConstraints18.gridy = 5;
        gridBagConstraints18.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints18.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints18.insets = new java.awt.Insets(3, 0, 3, 0);
        configPanel.add(fb0Based, gridBagConstraints18);

        fbGroup.add(fb1Based);
        fb1Based.setText("1-based");
        fb1Based.setToolTipText("Configure bit offsets for zero or one based counting");
        fb1Based.setName("fb1Based"); // NOI18N
        fb1Based.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doBitOffset(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints19;
        gridBagConstraints19 = new java.awt.GridBagConstraints();
        gridBagConstraints19.gridy = 5;
        gridBagConstraints19.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints19.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints19.insets = new java.awt.Insets(3, 0, 3, 5);
        configPanel.add(fb1Based, gridBagConstraints19);

        bitByteOrderLabel.setText("Frame Bit Order");
        bitByteOrderLabel.setToolTipText("Choose the desired telemetry map variant");
        bitByteOrderLabel.setName("bitByteOrderLabel"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints20;
        gridBagConstraints20 = new java.awt.GridBagConstraints();
        gridBagConstraints20.gridy = 6;
        gridBagConstraints20.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints20.anchor = java.awt.GridBagConstraints.SOUTHWEST;
        gridBagConstraints20.insets = new java.awt.Insets(5, 5, 3, 5);
        configPanel.add(bitByteOrderLabel, gridBagConstraints20);

        bitByteOrder.setToolTipText("Bit order used throughout the frame");
        bitByteOrder.setActionCommand("labelBaseChanged");
        bitByteOrder.setName("bitByteOrder"); // NOI18N
        bitByteOrder.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doBitOrder(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints21;
        gridBagConstraints21 = new java.awt.GridBagConstraints();
        gridBagConstraints21.gridy = 6;
        gridBagConstraints21.gridwidth = 2;
        gridBagConstraints21.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints21.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints21.insets = new java.awt.Insets(5, 0, 3, 0);
        configPanel.add(bitByteOrder, gridBagConstraints21);

        filler2.setName("filler2"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints22;
        gridBagConstraints22 = new java.awt.GridBagConstraints();
        gridBagConstraints22.gridx = 5;
        // filler2 sits at a far column and row with full weights, so it takes all spare space and
        // keeps the configuration rows at the top left.
        gridBagConstraints22.gridy = 20;
        gridBagConstraints22.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints22.weightx = 1.0;
        gridBagConstraints22.weighty = 1.0;
        configPanel.add(filler2, gridBagConstraints22);

        java.awt.GridBagConstraints gridBagConstraints23;
        gridBagConstraints23 = new java.awt.GridBagConstraints();
        gridBagConstraints23.gridx = 0;
        gridBagConstraints23.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints23.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints23.insets = new java.awt.Insets(5, 5, 0, 5);
        add(configPanel, gridBagConstraints23);

        subCommutationPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Map Subcommutation", 0, 1, new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 12), new java.awt.Color(0, 52, 128))); // NOI18N
        subCommutationPanel.setName("subCommutationPanel"); // NOI18N
        subCommutationPanel.setOpaque(false);
        subCommutationPanel.setLayout(new java.awt.GridBagLayout());

        sfidEnabledLabel.setText("Enabled");
        sfidEnabledLabel.setToolTipText("Enable or disable subcommutation");
        sfidEnabledLabel.setName("sfidEnabledLabel"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints24;
        gridBagConstraints24 = new java.awt.GridBagConstraints();
        gridBagConstraints24.gridy = 0;
        gridBagConstraints24.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints24.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints24.insets = new java.awt.Insets(5, 5, 3, 5);
        subCommutationPanel.add(sfidEnabledLabel, gridBagConstraints24);

        sfidEnabled.setToolTipText("Enable or disable subcommutation");
        sfidEnabled.setName("sfidEnabled"); // NOI18N
        sfidEnabled.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doSfidEnabled(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints25;
        gridBagConstraints25 = new java.awt.GridBagConstraints();
        gridBagConstraints25.gridy = 0;
        gridBagConstraints25.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints25.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints25.insets = new java.awt.Insets(5, 0, 3, 0);
        subCommutationPanel.add(sfidEnabled, gridBagConstraints25);

        sfidLabel.setText("Subframe Counter");
        sfidLabel.setToolTipText("Configures the subframe counter parameter name");
        sfidLabel.setName("sfidLabel"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints26;
        gridBagConstraints26 = new java.awt.GridBagConstraints();
        gridBagConstraints26.gridy = 1;
        gridBagConstraints26.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints26.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints26.insets = new java.awt.Insets(3, 5, 3, 5);
        subCommutationPanel.add(sfidLabel, gridBagConstraints26);

        // Editable, so a subframe id can be typed that is not among the listed measurands.
        sfidEditor.setEditable(true);
        sfidEditor.setToolTipText("Configures the subframe counter parameter name");
        sfidEditor.setActionCommand("subframeCounterChanged");
        sfidEditor.setName("sfidEditor"); // NOI18N
        sfidEditor.setPreferredSize(new java.awt.Dimension(150, 22));
        java.awt.GridBagConstraints gridBagConstraints27;
        gridBagConstraints27 = new java.awt.GridBagConstraints();
        gridBagConstraints27.gridy = 1;
        gridBagConstraints27.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints27.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints27.weightx = 1.0;
        gridBagConstraints27.insets = new java.awt.Insets(3, 0, 3, 0);
        subCommutationPanel.add(sfidEditor, gridBagConstraints27);

        sfidGroup.add(sfid0Based);
        sfid0Based.setSelected(true);
        sfid0Based.setText("0-based");
        sfid0Based.setToolTipText("Configure subframe offsets for zero or one based counting");
        sfid0Based.setName("sfid0Based"); // NOI18N
        sfid0Based.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doSfidOffset(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints28;
        gridBagConstraints28 = new java.awt.GridBagConstraints();
        gridBagConstraints28.gridy = 1;
        gridBagConstraints28.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints28.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints28.insets = new java.awt.Insets(3, 5, 3, 0);
        subCommutationPanel.add(sfid0Based, gridBagConstraints28);

        sfidGroup.add(sfid1Based);
        sfid1Based.setText("1-based");
        sfid1Based.setToolTipText("Configure subframe offsets for zero or one based counting");
        sfid1Based.setName("sfid1Based"); // NOI18N
        sfid1Based.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doSfidOffset(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints29;
        gridBagConstraints29 = new java.awt.GridBagConstraints();
        gridBagConstraints29.gridy = 1;
        gridBagConstraints29.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints29.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints29.insets = new java.awt.Insets(3, 0, 3, 5);
        subCommutationPanel.add(sfid1Based, gridBagConstraints29);

        mfLabel.setText("Minor Frames");
        mfLabel.setToolTipText("The number of minor frames per major frame");
        mfLabel.setName("mfLabel"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints30;
        gridBagConstraints30 = new java.awt.GridBagConstraints();
        gridBagConstraints30.gridx = 0;
        gridBagConstraints30.gridy = 2;
        gridBagConstraints30.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints30.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints30.insets = new java.awt.Insets(3, 5, 3, 5);
        subCommutationPanel.add(mfLabel, gridBagConstraints30);

        // At least one minor frame, with no upper bound, starting at 1.
        mfEditor.setModel(new javax.swing.SpinnerNumberModel(1, 1, null, 1));
        mfEditor.setToolTipText("The number of minor frames per major frame");
        mfEditor.setMinimumSize(new java.awt.Dimension(100, 22));
        mfEditor.setName("mfEditor"); // NOI18N
        mfEditor.setPreferredSize(new java.awt.Dimension(100, 22));
        java.awt.GridBagConstraints gridBagConstraints31;
        gridBagConstraints31 = new java.awt.GridBagConstraints();
        gridBagConstraints31.gridx = 1;
        gridBagConstraints31.gridy = 2;
        gridBagConstraints31.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints31.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints31.insets = new java.awt.Insets(3, 0, 3, 0);
        subCommutationPanel.add(mfEditor, gridBagConstraints31);

        labelBaseLabel.setText("Label Base");
        labelBaseLabel.setToolTipText("Choose between Octal and Decimal");
        labelBaseLabel.setName("labelBaseLabel"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints32;
        gridBagConstraints32 = new java.awt.GridBagConstraints();
        gridBagConstraints32.gridx = 0;
        gridBagConstraints32.gridy = 3;
        gridBagConstraints32.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints32.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints32.insets = new java.awt.Insets(3, 5, 5, 5);
        subCommutationPanel.add(labelBaseLabel, gridBagConstraints32);

        labelBaseEditor.setToolTipText("Choose between Octal and Decimal");
        labelBaseEditor.setActionCommand("labelBaseChanged");
        labelBaseEditor.setName("labelBaseEditor"); // NOI18N
        // The prototype value sizes the combo to fit "Decimal", the longer of its two items.
        labelBaseEditor.setPrototypeDisplayValue("Decimal");
        labelBaseEditor.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doLabelBase(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints33;
        gridBagConstraints33 = new java.awt.GridBagConstraints();
        gridBagConstraints33.gridx = 1;
        gridBagConstraints33.gridy = 3;
        gridBagConstraints33.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints33.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints33.insets = new java.awt.Insets(3, 0, 5, 0);
        subCommutationPanel.add(labelBaseEditor, gridBagConstraints33);

        filler3.setName("filler3"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints34;
        gridBagConstraints34 = new java.awt.GridBagConstraints();
        gridBagConstraints34.gridx = 1;
        gridBagConstraints34.gridy = 4;
        gridBagConstraints34.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints34.weightx = 1.0;
        gridBagConstraints34.weighty = 1.0;
        // filler3 takes the spare space in the subcommutation panel so its rows stay at the top
        // left.
        subCommutationPanel.add(filler3, gridBagConstraints34);

        java.awt.GridBagConstraints gridBagConstraints35;
        gridBagConstraints35 = new java.awt.GridBagConstraints();
        gridBagConstraints35.gridx = 0;
        gridBagConstraints35.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints35.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints35.insets = new java.awt.Insets(5, 5, 0, 5);
        add(subCommutationPanel, gridBagConstraints35);

        // Holds the four feature boxes and the periodic box; resolveAll hides the whole panel when
        // none of these boxes is visible.
        featurePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Optional Columns", 0, 1, new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 12), new java.awt.Color(0, 52, 128)));
        featurePanel.setName("featurePanel"); // NOI18N
        featurePanel.setOpaque(false);
        featurePanel.setLayout(new java.awt.GridBagLayout());

        featureSuperComm.setText("<html>Supercommutation (<i>count, interval</i>)");
        featureSuperComm.setName("featureSuperComm"); // NOI18N
        featureSuperComm.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doFeatures(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints36;
        gridBagConstraints36 = new java.awt.GridBagConstraints();
        gridBagConstraints36.gridx = 0;
        gridBagConstraints36.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints36.insets = new java.awt.Insets(5, 5, 0, 5);
        featurePanel.add(featureSuperComm, gridBagConstraints36);

        featureEuConv.setText("EU Conversion");
        featureEuConv.setName("featureEuConv"); // NOI18N
        featureEuConv.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doFeatures(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints37;
        gridBagConstraints37 = new java.awt.GridBagConstraints();
        gridBagConstraints37.gridx = 0;
        gridBagConstraints37.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints37.insets = new java.awt.Insets(5, 5, 0, 5);
        featurePanel.add(featureEuConv, gridBagConstraints37);

        filler1.setName("filler1"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints38;
        gridBagConstraints38 = new java.awt.GridBagConstraints();
        gridBagConstraints38.gridx = 0;
        gridBagConstraints38.weightx = 1.0;
        gridBagConstraints38.weighty = 1.0;
        featurePanel.add(filler1, gridBagConstraints38);

        periodic.setText("Periodic");
        // The periodic box is handled by doPeriodic, not doFeatures, and carries no "feature"
        // client property.
        periodic.setToolTipText("Enable configuration of IADS aperiodic parameters (all periodic if unseleced)");
        periodic.setName("periodic"); // NOI18N
        periodic.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doPeriodic(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints39;
        gridBagConstraints39 = new java.awt.GridBagConstraints();
        gridBagConstraints39.gridx = 0;
        gridBagConstraints39.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints39.insets = new java.awt.Insets(5, 5, 0, 5);
        featurePanel.add(periodic, gridBagConstraints39);

        featurePublisher.setText("<html>Publisher (<i>units, threshold</i>)");
        featurePublisher.setName("featurePublisher"); // NOI18N
        featurePublisher.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doFeatures(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints40;
        gridBagConstraints40 = new java.awt.GridBagConstraints();
        gridBagConstraints40.gridx = 0;
        gridBagConstraints40.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints40.insets = new java.awt.Insets(5, 5, 0, 5);
        featurePanel.add(featurePublisher, gridBagConstraints40);

        featureComm.setText("<html>Commutator (<i>sim type/value</i>)");
        featureComm.setName("featureComm"); // NOI18N
        featureComm.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doFeatures(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints41;
        gridBagConstraints41 = new java.awt.GridBagConstraints();
        gridBagConstraints41.gridx = 0;
        gridBagConstraints41.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints41.insets = new java.awt.Insets(5, 5, 0, 5);
        featurePanel.add(featureComm, gridBagConstraints41);

        java.awt.GridBagConstraints gridBagConstraints42;
        gridBagConstraints42 = new java.awt.GridBagConstraints();
        gridBagConstraints42.gridx = 0;
        gridBagConstraints42.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints42.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints42.insets = new java.awt.Insets(5, 5, 0, 5);
        add(featurePanel, gridBagConstraints42);

        filler4.setName("filler4"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints43 = new java.awt.GridBagConstraints();
        gridBagConstraints43.gridx = 0;
        gridBagConstraints43.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints43.weightx = 1.0;
        gridBagConstraints43.weighty = 1.0;
        // filler4 takes the remaining space below the stacked panels.
        add(filler4, gridBagConstraints43);
    }// </editor-fold>//GEN-END:initComponents

	/**
	 * Handles the Use Common Word Size check box. Clearing it asks whether to turn word-based
	 * values into bit values (WordsToBitsRefactor) or only set word size 1. Checking it first
	 * prompts for a size, and only a size above 1 leads to the query and then either
	 * BitsToWordsRefactor or a plain size change. resolveAll then re-reads the word size, so a
	 * cancelled query or size prompt puts the box back to the map's state.
	 */
	private void doStartingUnitOffsets(ActionEvent evt) {
		final boolean checked = cwsEditor.isSelected();
		TelemetryMap m = getMap();
		if( !loading && null != m ) {
			// Lists the columns affected by the switch for the question text; for a length-display
			// map with supercommutation shown it gives "Start Bit, Interval".
			String what = "Start Bit";
			if( !m.isLengthDisplay() ) {
				what += ", End Bit";
			}
			if( featureSuperComm.isSelected() ) {
				what += ", Interval";
			}
			int result;
			if( !checked ) {
				result = query("off", "Use Common Word Size", what);
				if( JOptionPane.YES_OPTION == result ) {
					new Refactor.WordsToBitsRefactor(map).refactor();
				}
				else if( JOptionPane.NO_OPTION == result  ) {
					map.setWordsize(1);
				}
			} else {
				// getWordSize returns -1 on cancel and may return 1; both fail the test below and
				// leave the map unchanged.
				int newSize = getWordSize();
				if( newSize > 1 ) {
					result = query("on", "Use Common Word Size", what);
					if( JOptionPane.YES_OPTION == result ) {
						Refactor refactor = new Refactor.BitsToWordsRefactor(map, newSize);
						// The refactor is checked before it runs. When it reports invalid, the box
						// is cleared here, the error is shown, and the method returns before
						// resolveAll with the map left as it was.
						if(!refactor.isValid()) {
							cwsEditor.setSelected(false);
							JOptionPane.showMessageDialog(this, new String[] {
									"Cannot recompute! All Supercom Bit", "Intervals must be a multiple of the",
									"new word size or recomputation would", "change the frame format."
								}, "Inconsistent Word Size", JOptionPane.ERROR_MESSAGE);
							return;
						}
						refactor.refactor();
					} else if( JOptionPane.NO_OPTION == result  ) {
						map.setWordsize(newSize);
					}
				}
			}
		}
		resolveAll();
	}

    /**
     * Handles both word offset radio buttons. The new origin is read from the buttons. Yes shifts
     * existing First Word values from the old origin to the new one through WordOffsetRefactor, No
     * only records the new origin, and Cancel leaves the map alone, after which resolveAll selects
     * the radio that matches the map again.
     */
    private void doWordOffset(ActionEvent evt) {
		TelemetryMap m = getMap();
		if( !loading && null != m ) {
			FirstWordOffset newOffset = fw0Based.isSelected() ? FirstWordOffset.Zero : FirstWordOffset.One;
			FirstWordOffset oldOffset = m.getFirstWordOffset();
			
			int result = query(fw0Based.isSelected() ? "0-based" : "1-based", "Word Offsets", "First Word");
			if( JOptionPane.YES_OPTION == result ) {
				new Refactor.WordOffsetRefactor(map, oldOffset, newOffset).refactor();
			} else if( JOptionPane.NO_OPTION == result  ) {
				map.setFirstWordOffset(newOffset);
			}
		}
		resolveAll();
	}

    /**
     * Same flow as doWordOffset for the bit origin, through BitOffsetRefactor. End Bit is added to
     * the question only for start/end display.
     */
    private void doBitOffset(ActionEvent evt) {
		TelemetryMap m = getMap();
		if( !loading && null != m ) {
			FirstBitOffset newOffset = fb0Based.isSelected() ? FirstBitOffset.Zero : FirstBitOffset.One;
			FirstBitOffset oldOffset = m.getFirstBitOffset();
			String what = "Start Bit";
			if( !m.isLengthDisplay() ) {
				what += ", End Bit";
			}
			int result = query(fb0Based.isSelected() ? "0-based" : "1-based", "Bit Offsets", what);
			if( JOptionPane.YES_OPTION == result ) {
				new Refactor.BitOffsetRefactor(map, oldOffset, newOffset).refactor();
			} else if( JOptionPane.NO_OPTION == result  ) {
				map.setFirstBitOffset(newOffset);
			}
		}
		resolveAll();
	}

    /**
     * Switches between start/end and length display. Unlike the other layout options there is no
     * query: the refactor runs whenever the selection differs from the map's display. Both radio
     * buttons call this.
     */
    private void doWidthSpecification(ActionEvent evt) {
		TelemetryMap m = getMap();
		if( !loading && null != m ) {
			boolean checked = bdLength.isSelected();
			// Clicking the button that is already selected leaves the two values equal, so nothing
			// is refactored.
			if( checked != m.isLengthDisplay() ) {
				new Refactor.WidthSpecificationRefactor(map).refactor();
			}
		}
		resolveAll();
	}

    /**
     * Turns the display of subframing on or off. Turning it off also clears the map's subframe id.
     * Only resolveSfid runs afterwards, not resolveAll. It has no loading check, but resolveSfid's
     * setSelected calls on the box do not fire this action.
     */
    private void doSfidEnabled(ActionEvent evt) {
    	TelemetryMap m = getMap();
		if( null != m ) {
	    	if( sfidEnabled.isSelected() ) {
	    		m.setValue("displaySubframing",  true);
	    	} else {
	    		m.clearSubframeId();
	    		m.setValue("displaySubframing",  false);
	    	}
	    	resolveSfid();
		}
	}

    /**
     * Same flow as doWordOffset for the subframe counter origin, through SubframeOffsetRefactor.
     * resolveAll reselects the radio that matches the map, which after Cancel is the previous one.
     */
    private void doSfidOffset(ActionEvent evt) {
		TelemetryMap m = getMap();
		if( !loading && null != m ) {
			SubframeOffset newOffset = sfid0Based.isSelected() ? SubframeOffset.Zero : SubframeOffset.One;
			SubframeOffset oldOffset = m.getSubframeOffset();
			int result = query(sfid0Based.isSelected() ? "0-based" : "1-based", "Subframe Counter", "First Frame");
			if( JOptionPane.YES_OPTION == result ) {
				new Refactor.SubframeOffsetRefactor(map, oldOffset, newOffset).refactor();
			} else if( JOptionPane.NO_OPTION == result  ) {
				map.setSubframeOffset(newOffset);
			}
		}
		resolveAll();
	}

    /**
     * Needs a map; resolveAll disables the periodic box when none is set. No refresh follows,
     * because the form reads this flag only to set the box itself.
     */
    private void doPeriodic(ActionEvent evt) {
    	getMap().setIadsPeriodicEnabled(periodic.isSelected());
	}

    /**
     * Stores the chosen type and refreshes, which changes which rows and panels are visible; the
     * combo is disabled when no map is set.
     */
    private void doMapType(ActionEvent evt) {
    	getMap().setMapType((MapType) mapTypeEditor.getSelectedItem());
    	resolveAll();
	}
    
    /**
     * Translates the chosen label base into 8 or 10 and stores it only if it differs from the
     * map's base; any other item text keeps the old base.
     */
    private void doLabelBase(ActionEvent evt) {
    	int oldBase = getMap().getLabelBase();
    	String label = (String)labelBaseEditor.getSelectedItem();
    	if( null != label ) {
        	int newBase = oldBase;
        	// Example: with a map base of 8, choosing "Decimal" gives newBase 10, which is stored
        	// and refreshed; choosing "Octal" gives 8, equal to oldBase, so nothing is written.
        	switch( label ) {
        	case "Octal":
        		newBase = 8;
        		break;
        	case "Decimal":
        		newBase = 10;
        		break;
        	}
        	if( newBase != oldBase ) {
        		map.setLabelBase(newBase);
            	resolveAll();
        	}
    	}
	}

    /**
     * Shared by the four optional-column boxes. The clicked box's "feature" property names the
     * TelemetryMap.Feature, which is enabled or disabled to match the box.
     */
    private void doFeatures(ActionEvent evt) {
    	AbstractButton source = (AbstractButton) evt.getSource();
    	TelemetryMap m = getMap();
    	if( null != m ) {
        	// A source without a "feature" client property is ignored, and no refresh happens for
        	// it.
        	Optional.ofNullable((TelemetryMap.Feature)source.getClientProperty("feature")).ifPresent(f->{
        		m.setEnabled(f, source.isSelected());
            	resolveAll();
        	});
    	}
	}
	
	/**
	 * Stores the chosen bit order and refreshes; the combo is disabled when no map is set.
	 */
	private void doBitOrder(ActionEvent evt) {
    	getMap().setBitByteOrder((BitByteOrder) bitByteOrder.getSelectedItem());
    	resolveAll();
	}

    /**
     * Prompts until the user enters an integer of at least 1, or cancels, in which case it returns
     * -1. Integer.decode also accepts hexadecimal and octal forms, so "0x10" gives 16 and "010"
     * gives 8. Zero, negatives and non-numbers beep, log a warning and prompt again.
     */
    private int getWordSize() {
    	int result = 0;
        while( result < 1 ) {
	        String input = JOptionPane.showInputDialog(this, new String[] {
	            "Enter common word size as an integer greater than 1.", " "}, "Common Word Size", JOptionPane.WARNING_MESSAGE);
	        try {
	            if( !(null == input) ) {
	                int test = Integer.decode(input);
	                // The test accepts 1, which doStartingUnitOffsets then passes over because it
	                // needs a size above 1.
	                if( test < 1 ) {
	                    throw new NumberFormatException();
	                }
	                result = test;
	            } else {
	                result = -1;
	                break;
	            }
	        } catch(NumberFormatException nfe) {
	            Toolkit.getDefaultToolkit().beep();
	            getLogger().log(Level.WARNING, "{0} is not a positive integer greater than 1", input);
	        }
        }
		return result;
	}
	
	
	/**
	 * Applies one enabled state to every component passed; an empty argument list does nothing.
	 */
	private static void toggleEnabled(boolean enabled, Component...targets) {
		for( Component c:targets ) {
			c.setEnabled(enabled);
		}
	}

	/**
	 * Applies one visibility to every component passed; resolveAll and resolveSfid use it for
	 * whole label and editor rows.
	 */
	private static void toggleVisible(boolean visible, Component...targets) {
		for( Component c:targets ) {
			c.setVisible(visible);
		}
	}
	
	// Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JComboBox<TelemetryMap.BitByteOrder> bitByteOrder;
    /**
     * Shown and hidden together with the bitByteOrder combo.
     */
    private javax.swing.JLabel bitByteOrderLabel;
    private javax.swing.ButtonGroup bdGroup;
    private javax.swing.JRadioButton bdLength;
    private javax.swing.JLabel bdLabel;
    private javax.swing.JRadioButton bdStartEnd;
    private javax.swing.JPanel configPanel;
    /**
     * After resolveAll this is checked exactly when the map's word size is above 1.
     */
    private javax.swing.JCheckBox cwsEditor;
    /**
     * Bound to commentMonitor, which writes finished edits to the map's comment.
     */
    private javax.swing.JTextArea description;
    private javax.swing.JLabel descriptionLabel;
    private javax.swing.JPanel descriptionPanel;
    private javax.swing.JScrollPane descriptionScrollPane;
    private javax.swing.JRadioButton fb0Based;
    private javax.swing.JRadioButton fb1Based;
    private javax.swing.ButtonGroup fbGroup;
    private javax.swing.JLabel fbLabel;
    private javax.swing.JCheckBox featureComm;
    private javax.swing.JCheckBox featureEuConv;
    /**
     * Visible only while at least one of its check boxes is visible.
     */
    private javax.swing.JPanel featurePanel;
    private javax.swing.JCheckBox featurePublisher;
    private javax.swing.JCheckBox featureSuperComm;
    private javax.swing.Box.Filler filler1;
    private javax.swing.Box.Filler filler2;
    private javax.swing.Box.Filler filler3;
    private javax.swing.Box.Filler filler4;
    private javax.swing.JRadioButton fw0Based;
    private javax.swing.JRadioButton fw1Based;
    private javax.swing.ButtonGroup fwGroup;
    private javax.swing.JLabel fwLabel;
    /**
     * Holds the two fixed items "Octal" and "Decimal".
     */
    private javax.swing.JComboBox<String> labelBaseEditor;
    private javax.swing.JLabel labelBaseLabel;
    private javax.swing.JLabel layoutLabel;
    private javax.swing.JComboBox<MapType> mapTypeEditor;
    private javax.swing.JLabel mapTypeLabel;
    /**
     * Its model is held in minorframes, and minorFramesListener is the only listener added in this
     * panel.
     */
    private javax.swing.JSpinner mfEditor;
    private javax.swing.JLabel mfLabel;
    private javax.swing.JTextField nameField;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JCheckBox periodic;
    private javax.swing.JRadioButton sfid0Based;
    private javax.swing.JRadioButton sfid1Based;
    /**
     * A raw JComboBox holding Measurand entries or typed strings; updateMeasurands replaces its
     * model each time the measurand list changes.
     */
    private javax.swing.JComboBox sfidEditor;
    /**
     * Shows whether subframing is displayed; resolveSfid sets it from the map and doSfidEnabled
     * writes user clicks back.
     */
    private javax.swing.JCheckBox sfidEnabled;
    private javax.swing.JLabel sfidEnabledLabel;
    private javax.swing.ButtonGroup sfidGroup;
    private javax.swing.JLabel sfidLabel;
    private javax.swing.JPanel subCommutationPanel;
    /**
     * Bound to wordSizeMonitor; resolveAll resets its text to the map's word size.
     */
    private javax.swing.JTextField wsEditor;
    private javax.swing.JLabel wsLabel;
    private javax.swing.JPanel wsPanel;
    private javax.swing.JLabel wsUnitLabel;
    // End of variables declaration//GEN-END:variables
}
