/*
 * A Swing panel that edits a SubscriptionLogger Configuration, with a shared log file row above
 * two tabs: one for logging options and one for replay options. setConfiguration copies a
 * Configuration into the controls, and getConfiguration builds a new one from them. validateFields
 * and the TextFieldVerifier check the replay start, stop and step values. Choosing or typing a log
 * file runs updateWithNewFile, which shows the file's attributes in a tooltip and stores the log's
 * first and last timestamps in log_info. Those timestamps bound the replay start and stop times
 * and fill their editors when the user has not set them.
 */
package com.sybero.desktop.naps.logger;

import com.sybero.config2.properties.AbstractTextFieldMonitor;
import com.sybero.config2.properties.ExtendedFieldValidationException;
import com.sybero.config2.properties.Property;
import com.sybero.desktop.naps.TimeFormat;
import com.sybero.desktop.naps.logger.SubscriptionLogger.Configuration;
import com.sybero.desktop.naps.logger.SubscriptionReplayer.ReplaySpeed;
import com.sybero.desktop.ui.DesktopUIUtils;
import com.sybero.desktop.util.FileManager;
import com.sybero.desktop.util.GlobalSettings;
import com.sybero.desktop.util.TimeUtils;
import com.sybero.util.ComponentUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel has the file row at grid row 0 and the Logger/Replayer tab pane at row 1. The tab pane
 * has weightx and weighty of 1, so it takes all extra space when the panel is resized.
 */
public class ConfigurationEditor extends JPanel {
	
	/**
	 * Basic descriptions of the time formats
	 */
	private static final Map<TimeFormat, String> timeFormatDescriptions;
	
	static {
		final Map<TimeFormat, String> descriptions;
		
		// An EnumMap keyed by TimeFormat. Only Ascii, FileTime and SerialTime get an entry. For
		// any other constant, get() returns null, and the description label is then given null
		// text.
		descriptions = new EnumMap<TimeFormat, String>(TimeFormat.class);
		
		descriptions.put(TimeFormat.Ascii, 
			    "<html>\n"
			  + "<strong>ASCII Time (ISO 8601 Date and Time)</strong><br>"
			  + "Output time in two columns, as follows:<br>"
			  + "<table cellpadding=\"1\" cellspacing=\"0\">"
				+ 	"<tr><td>1.</td><td><b>Date</b></td><td>&nbsp;&nbsp;<i>E.g.</i>, \"2018-04-30\"</td></tr>"
				+ 	"<tr><td>2.</td><td><b>Time</b></td><td>&nbsp;&nbsp;<i>E.g.</i>, \"01:48:57.7670000\"</td></tr>"
				+ "</table></html>");
		
		descriptions.put(TimeFormat.FileTime, 
			    "<html>\n"
			  + "<strong>Windows File Time</strong><br>"
			  + "A 64-bit integer value representing "
			  +     "the number of 100-nanosecond intervals since January 1, 1601 (UTC)."
			  + "<br>"
			  + "<strong style=\"border:1px solid gray;\">NOTE: Log files recorded with this format can't be replayed.</strong></html>");
		
		descriptions.put(TimeFormat.SerialTime, 
			    "<html>\n"
			  + "<strong>Serial Time</strong><br>"
			  + "Commonly used by Microsoft Excel, represents the number of fractional days "
			  +     "that have elapsed since 1900-01-01 0:00:00."
			  + "<br>"
			  + "<strong style=\"border:1px solid gray;\">NOTE: Log files recorded with this format can't be replayed.</strong></html>");
		
		// The map is static and shared by every editor instance. Wrapping it as unmodifiable keeps
		// any instance from changing the descriptions the others display.
		timeFormatDescriptions = Collections.unmodifiableMap(descriptions);
	}

	
	/**
	 * Created with true, so shouldYieldFocus lets focus leave a field even after it has shown its
	 * warning dialog. One instance serves the start, stop and step size fields; checkField tells
	 * them apart by comparing object identity.
	 */
	private final TextFieldVerifier inputVerifier = new TextFieldVerifier(true);
	/**
	 * Assigned in the constructor rather than here because its setTextComponent call needs
	 * filePathField, which exists only after initComponents has run. It passes each finished edit
	 * of the path field to updateWithNewFile.
	 */
	private final AbstractTextFieldMonitor filePathFieldMonitor;
	
	/**
	 * Built with a first argument of true. It parses every replay start and stop time in the
	 * validators and in updateWithNewFile, and it prints the log's first and last timestamps into
	 * those editors. Text shown in the editors must therefore be parseable by this same formatter.
	 */
	private final TimeUtils nanoFormat = TimeUtils.getDateTimeFormat(true, Locale.US, TimeZone.getDefault());
	/**
	 * Built with a first argument of false. It is used only for display: the example time in the
	 * tooltip and the created and last modified dates in the file path tooltip.
	 */
	private final TimeUtils milliFormat = TimeUtils.getDateTimeFormat(false, Locale.US, TimeZone.getDefault());
	
	/**
	 * Evaluated once, when each instance's fields are initialized. The example shows the date and
	 * time at which the editor was constructed, not the time the tooltip is displayed. The
	 * bracketed fraction marks the seven-digit fraction as optional.
	 */
	private final String sTimeFormatToolTip = "<html>24 hour clock (00:00:00 to 23:59:59)"
			
			+ "<br>"
			+ "Format: "
			+ " \"" + TimeUtils.getISO8601Pattern() + "[.SSSSSSS]\""
			
			+ "<br>"
			+ "e.g., "
			+ " \"" + milliFormat.format(ZonedDateTime.ofInstant(Instant.now(), ZoneId.systemDefault())) + "\""
			
			+ "</html>";

	/**
	 * Either null or a LogInfo whose first and last timestamps are both non-null. setConfiguration
	 * and updateWithNewFile discard any LogInfo that lacks either one. The validators and checkbox
	 * handlers depend on this when they call isBefore and isAfter on those timestamps without a
	 * null check.
	 */
	private SubscriptionReplayer.LogInfo log_info = null;
	
	/** Creates new form ConfigurationEditor */
	public ConfigurationEditor() {
		// Must run before anything else in the constructor. Every component field is null until
		// initComponents assigns it, and every statement below attaches listeners or settings to
		// those components.
		initComponents();
		
		// speedSpinner uses a SpinnerListModel over ReplaySpeed.values(), so the value set here
		// must be one of those list elements. Here it is the entry returned for a speed of 1.0.
		speedSpinner.getModel().setValue(ReplaySpeed.valueOf(1.0));

		// Keeps the description label in step with the format the user picks. A null selection
		// clears the label instead of looking up a description.
		timeformatEditor.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent ev) {
				TimeFormat selection;
				
				selection = (TimeFormat)timeformatEditor.getSelectedItem();
				timeformatDescrLabel.setText(selection == null ? "" : timeFormatDescriptions.get(selection));
			}});
		
		// editStarted is deliberately empty. Only the completed edit matters, because it receives
		// the old and new text and passes the new text on as a path.
		filePathFieldMonitor = new AbstractTextFieldMonitor() {
			
			@Override
			protected void editStarted() {
				// do nothing
			}
			
			@Override
			protected void editCompleted(String oldvalue, String newvalue) throws Property.PropertyValidationException {
				// Appending an empty path element leaves the path unchanged. A blank field
				// therefore becomes an empty path, which updateWithNewFile treats as "no log": it
				// returns early and clears the replay time controls.
				updateWithNewFile(Paths.get(newvalue, ""));
			}
		};
		filePathFieldMonitor.setTextComponent(filePathField);
		
		// The verifier is installed only on the three replay fields it knows. The file path field
		// is watched by filePathFieldMonitor instead.
		stepSizeEditor.setInputVerifier(inputVerifier);
		
		replayStartTimeEditor.setInputVerifier(inputVerifier);
		replayStopTimeEditor.setInputVerifier(inputVerifier);
		
		
		replayStartTimeEditor.setToolTipText(sTimeFormatToolTip);		
		replayStopTimeEditor.setToolTipText(sTimeFormatToolTip);
		
		// logging format / precision
		precisionLabel.setVisible(false);
		// The precision row starts hidden. The loggerFormatTypeEditor listener shows it only while
		// the Apache format is selected.
		precisionEditor.setVisible(false);
		precisionLabelDescr.setVisible(false);
		// Recomputes visibility on every format change. The precision label and spinner follow the
		// Apache selection. The note also needs a precision above 8. Example: Apache with
		// precision 9 shows all three; switching to another format hides all three, because the
		// note's test reads the spinner's new visibility.
		loggerFormatTypeEditor.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent ev) {
				LoggerFormatType formatType;
				int precision;
				
				formatType = (LoggerFormatType)loggerFormatTypeEditor.getSelectedItem();
				
				precisionLabel.setVisible(formatType == LoggerFormatType.Apache);
				precisionEditor.setVisible(formatType == LoggerFormatType.Apache);
				
				// The cast to Integer holds because precisionEditor's SpinnerNumberModel is built
				// from int values (7, 0, 20, 1).
				precision = (Integer)precisionEditor.getValue();
				precisionLabelDescr.setVisible(
						precisionEditor.isVisible() && precision > 8);
				
			}});
		// Covers changes made with the spinner itself, which the format listener does not see. The
		// isVisible test keeps the note hidden while the format is not Apache. Example: non-Apache
		// at 12 keeps the note hidden.
		precisionEditor.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent ev) {
				int precision;
				
				precision = (Integer)precisionEditor.getValue();
				precisionLabelDescr.setVisible(precisionEditor.isVisible() && precision > 8);
			}});
	}
	
	/**
	 * Builds a new Configuration from the current state of the controls on each call, without
	 * calling validateFields. Invalid start or stop text is stored as typed, after trimming.
	 * Unparseable step size text is replaced by 0.
	 */
	public Configuration getConfiguration() {
		Configuration config;
		
		config = new Configuration();
		
		config.setHolesFilled(fillholesEditor.isSelected());
		config.setTimeFormat((TimeFormat)timeformatEditor.getSelectedItem());
		// get the absoluteized form of the path
		{
			// A blank path stays the empty string. Any other path is made absolute with
			// File.getAbsolutePath, which resolves a relative path such as "logs/run.log" against
			// the process's working directory.
			String filePath = filePathField.getText().trim();
			config.setLogFile(
				filePath.isEmpty() ? filePath : (new File(filePath)).getAbsolutePath());
		}
		// Stored as the enum's name string. setConfiguration turns it back into an enum with
		// LoggerFormatType.convert.
		config.setLoggerFormat(((LoggerFormatType)loggerFormatTypeEditor.getSelectedItem()).getName());
		
		// The cast holds because the spinner's SpinnerListModel holds only ReplaySpeed values. The
		// Configuration receives the plain speed number, not the enum entry.
		config.setReplaySpeed(((ReplaySpeed)speedSpinner.getModel().getValue()).speed());
		config.setReplayEOFCycle(cycleAtEndRadioButton.isSelected());
		
		config.setCollapseTimeGaps(collapseTimeGapsEditor.isSelected());
		
		// An unchecked box gives null even though the editor may be showing the log's first
		// timestamp. That text is only a hint filled in by setConfiguration, updateWithNewFile or
		// the checkbox handler.
		if (replayStartTimeCheckBox.isSelected()) {
			config.setReplayStartTime(replayStartTimeEditor.getText().trim());
		} else {
			config.setReplayStartTime(null);
		}
		
		if (replayStopTimeCheckBox.isSelected()) {
			config.setReplayStopTime(replayStopTimeEditor.getText().trim());
		} else {
			config.setReplayStopTime(null);
		}
		
		{
			int stepSize;
			
			// 0 is the value for stepping one publication at a time, and setConfiguration reads 0
			// the same way. Example: box checked gives 0; box unchecked with "25" gives 25; box
			// unchecked with "abc" gives 0.
			stepSize = 0;
			if (!stepSizeCheckBox.isSelected()) {
				try {
					stepSize = Integer.parseInt(stepSizeEditor.getText().trim());
				} catch (NumberFormatException ex) {
					// do nothing
				}
			}
			
			config.setReplayStepSize(stepSize);
			// The unit is stored as the combo box index (0 usecs, 1 msecs, 2 secs, 3 mins, 4 hrs).
			// It is written even when the step size is 0.
			config.setReplayStepSizeUnits(stepSizeUnitsComboBox.getSelectedIndex());
		}
		
		// Reading the value through Number keeps this independent of the numeric type the spinner
		// model holds.
		config.setPrecision(((Number)precisionEditor.getValue()).intValue());
		
		return config;
	}
	
	/**
	 * Fills every control from config. The log file is handled before the start and stop times
	 * because their checkboxes and text depend on the log_info it produces. The replaying flag
	 * decides whether a custom step size can be edited.
	 */
	public void setConfiguration(Configuration config, boolean logging, boolean replaying) {
		
		fillholesEditor.setSelected(config.isHolesFilled());
		
		{
			TimeFormat timeFormat;
			
			timeFormat = config.getTimeFormat();
			timeformatEditor.setSelectedItem(timeFormat);
			// The label is set directly because the item listener runs only when the selection
			// actually changes. Setting the same format again would otherwise leave an old
			// description in place.
			timeformatDescrLabel.setText(timeFormat == null ? "" : timeFormatDescriptions.get(timeFormat));
		}
		
		{
			String logFile;
			
			logFile = config.getLogFile();
			// A null log file shows as an empty field. log_info then stays null, which clears the
			// start and stop boxes further down.
			filePathField.setText(logFile == null ? "" : logFile);

			{
				String logformat;
				
				logformat = config.getLoggerFormat();
				loggerFormatTypeEditor.setSelectedItem(LoggerFormatType.convert(logformat));
			}
			
			{
				Path logFilePath;
				
				// Cleared before the file is read, so a missing or unreadable file leaves no
				// LogInfo from an earlier configuration behind.
				log_info = null;
				
				if (logFile != null) {
					logFilePath = Paths.get(logFile, "");
				
					try {
						FileTime lastModifiedTime;
						
						// Attributes are read without following symbolic links. A missing file
						// raises NoSuchFileException on this first read, so neither the tooltip
						// nor log_info is set.
						FileTime creationTime = (FileTime)Files.getAttribute(logFilePath, "basic:creationTime", LinkOption.NOFOLLOW_LINKS); 
				        
				        lastModifiedTime = (FileTime)Files.getAttribute(logFilePath, "basic:lastModifiedTime", LinkOption.NOFOLLOW_LINKS); 
				        
						
				        // The tooltip is set before the log is parsed. A file whose contents
				        // cannot be parsed still shows its created and modified times (via
				        // milliFormat) and its size from basic:size.
				        filePathField.setToolTipText(
				        	"<html><table cellpadding=\"0\" cellspacing=\"0\">"
				        	+ 	"<tr><td>created:</td><td>" + milliFormat.format(Instant.ofEpochMilli(creationTime.toMillis())) + "</td></tr>"
				        	+ 	"<tr><td>last modified:&nbsp;</td><td>" + milliFormat.format(Instant.ofEpochMilli(lastModifiedTime.toMillis())) + "</td></tr>"
				        	+ 	"<tr><td>size:</td><td>" + Files.getAttribute(logFilePath, "basic:size", LinkOption.NOFOLLOW_LINKS) + "</td></tr>"
				        	+ "</table></html>");
				        
				        // If getLogInfo throws ExtendedFieldValidationException, the catch below
				        // leaves log_info null while the attribute tooltip stays in place.
				        log_info = SubscriptionReplayer.getLogInfo(logFilePath);
				        // A LogInfo missing either timestamp is discarded. This keeps the rule
				        // that a non-null log_info always has both timestamps.
				        if (log_info != null && (log_info.getFirstTS() == null || log_info.getLastTS() == null)) {
				        	log_info = null;
				        }
					} catch (FileNotFoundException | NoSuchFileException ex) {
						// Both the java.io and the java.nio exception for an absent file lead to
						// the same tooltip. Any other IOException shows its own localized message.
						filePathField.setToolTipText("< file does not exist>");
					} catch (IOException ex) {
						filePathField.setToolTipText(ex.getLocalizedMessage());
					} catch (ExtendedFieldValidationException ex) {
						// no log info available
					}
				}
			}
			
		}
		
		
		// Both radio buttons are in eofButtonGroup, so selecting one here deselects the other. The
		// group never has both or neither selected after this step.
		if (config.isReplayEOFCycle()) {
			cycleAtEndRadioButton.setSelected(true);
		} else {
			stopAtEndRadioButton.setSelected(true);
		}
		
		// ReplaySpeed.valueOf must return an element of the spinner's list.
		// SpinnerListModel.setValue rejects any value that is not in its list.
		speedSpinner.getModel().setValue(ReplaySpeed.valueOf(config.getReplaySpeed()));
		
		collapseTimeGapsEditor.setSelected(config.isCollapseTimeGaps());
		{
			String startat, stopat;
			
			startat = config.getReplayStartTime();
			stopat = config.getReplayStopTime();
			
			// Saved explicit times are restored only when a usable log was read. Example: a config
			// with a start time and a missing log file leaves the box unchecked, the editor empty
			// and read-only, so the saved time is lost if getConfiguration is called next.
			replayStartTimeCheckBox.setSelected(log_info != null && startat != null);
			replayStartTimeEditor.setText(log_info != null && startat != null ? startat : "");
			replayStartTimeEditor.setEditable(log_info != null && startat != null);
			
			replayStopTimeCheckBox.setSelected(log_info != null && stopat != null);
			replayStopTimeEditor.setText(log_info != null && stopat != null ? stopat : "");
			replayStopTimeEditor.setEditable(log_info != null && stopat != null);
			
			// With a log but no explicit time, the start editor shows the log's first timestamp
			// and the stop editor its last. Both are written with nanoFormat so they can be parsed
			// again if the box is checked later.
			if (!replayStartTimeCheckBox.isSelected() && log_info != null) {
				Instant firsttime;
				
				firsttime = log_info.getFirstTS();
				if (firsttime != null) {
					replayStartTimeEditor.setText(
							nanoFormat.format(ZonedDateTime.ofInstant(firsttime, ZoneId.systemDefault())));
				}
			}
			if (!replayStopTimeCheckBox.isSelected() && log_info != null) {
				Instant lasttime;
				
				lasttime = log_info.getLastTS();
				if (lasttime != null) {
					replayStopTimeEditor.setText(
							nanoFormat.format(ZonedDateTime.ofInstant(lasttime, ZoneId.systemDefault())));
				}
			}
		}
		
		{
			boolean isDefaultStep;
			
			// A stored step size of 0 means stepping one publication at a time. getConfiguration
			// writes 0 whenever the box is checked.
			isDefaultStep = config.getReplayStepSize() == 0;
			stepSizeCheckBox.setSelected(isDefaultStep);
			
			// The custom step controls are editable only when a custom step is set and replaying
			// is allowed. stepSizeCheckBoxActionPerformed later toggles them without checking
			// replaying.
			stepSizeEditor.setEnabled(!isDefaultStep && replaying);
			stepSizeUnitsComboBox.setEnabled(!isDefaultStep && replaying);
			
			if (isDefaultStep) {
				int units;

				// With the default step, the editor shows the global default so the user starts
				// from a sensible value when unchecking the box. A missing or non-numeric units
				// setting makes Integer.parseInt throw, which keeps index 0 (usecs).
				stepSizeEditor.setText(GlobalSettings.getDefaultSetting("Replayer.stepSize"));
				
				units = 0;
				try {
					units = Integer.parseInt(GlobalSettings.getDefaultSetting("Replayer.stepSizeUnits"));
				} catch (NumberFormatException ignore) {
					// keep the first unit
				}
				stepSizeUnitsComboBox.setSelectedIndex(units);
			} else {
				// The stored units index is used as is. It must lie within 0 to 4 for
				// setSelectedIndex to accept it.
				stepSizeEditor.setText(String.valueOf(config.getReplayStepSize()));
				stepSizeUnitsComboBox.setSelectedIndex(config.getReplayStepSizeUnits());
			}
		}
		
		// Setting the value fires precisionEditor's change listener, which updates the high
		// precision note for the restored value.
		precisionEditor.setValue(config.getPrecision());
		
		// Called last, after the units index has been set in either branch, so the step size
		// tooltip shows the range for the restored units.
		setStepSizeEditorTooltip();
	}
	

	/**
	 * The two tab panels follow their own flags, but the shared file row is enabled only when both
	 * are true. Example: logging true and replaying false enables the logger controls and disables
	 * the file label, field and browse button.
	 */
	public void setLoggerReplayerPanelEnabled(boolean logging, boolean replaying) {
		setLoggerPanelEnabled(logging);
		setReplayerPanelEnabled(replaying);
		
		fileLabel.setEnabled(logging && replaying);
		filePathField.setEnabled(logging && replaying);
		fileExplorerButton.setEnabled(logging && replaying);
	}
	

	/**
	 * Tab 0 is Logger and tab 1 is Replayer, as added in initComponents. Disabling the logger tab
	 * also moves the selection to Replayer so a disabled tab is not left showing. Enabling it
	 * selects Logger.
	 */
	public void setLoggerTabEnabled(boolean enabled) {
		
		lrTabbedPane.setEnabledAt(0, enabled);
		
		lrTabbedPane.setSelectedIndex(enabled ? 0 : 1);
	}
	
	private void setLoggerPanelEnabled(boolean enabled) {
		
		// Delegates to DesktopUIUtils.setAllEnabled so the panel's contained controls follow the
		// flag along with the panel.
		DesktopUIUtils.setAllEnabled(loggerPanel, enabled);
	}

	private void setReplayerPanelEnabled(boolean enabled) {
		
		DesktopUIUtils.setAllEnabled(replayerPanel, enabled);
	}
	
	/**
	 * Collects every replay error instead of stopping at the first one. Start and stop times are
	 * checked only when their boxes are checked. Step size text is checked every time, even when
	 * one-at-a-time stepping is selected.
	 */
	public String validateFields() {
		StringBuilder errors;
		String message;
		
		errors = null;
		message = null;
		
		errors = new StringBuilder();
		
		if (replayStartTimeCheckBox.isSelected()) {
			message = validateStartAtTime(replayStartTimeEditor.getText());
			if (message != null) {
				errors.append("<li>").append(message).append("</li>");
			}
		}
		
		if (replayStopTimeCheckBox.isSelected()) {
			message = validateStopAtTime(replayStopTimeEditor.getText());
			if (message != null) {
				errors.append("<li>").append(message).append("</li>");
			}
		}
		
		message = validateStepSize(stepSizeEditor.getText());
		if (message != null) {
			errors.append("<li>").append(message).append("</li>");
		}
		
		// Returns null when nothing failed. Otherwise it returns an HTML heading followed by a
		// bullet list. Example: a start time of "x" alone yields one list item, "Start time (x)
		// isn't a valid time."
		return errors.length() > 0 ? "<html>" + "Invalid Replayer Configuration:" + "<br>" + "<ul>" + errors.toString() + "</ul>": null;
	}
	
	/**
	 * The allowed range depends on the selected units index: 1 msecs allows 1-999, 2 secs and 3
	 * mins allow 1-59, 4 hrs allows 1-23, and any other index, including 0 usecs, falls to the
	 * default 1-999. Example: secs with "75" gives "Step size (75) not in range: 1-59".
	 */
	private String validateStepSize(String stepSize) {
		String message;
		
		message = null;
		
		// A null value is reported as no error. The validator has no field text to judge in that
		// case.
		if (stepSize == null) {
			return null;
		}
		
		try {
			int step;
			
			message = null;
			
			step = Integer.parseInt(stepSize);
			switch (stepSizeUnitsComboBox.getSelectedIndex()) {
			case 1:
				if (step < 1 || step > 999) {
					message = "Step size (" + stepSize + ") not in range: "
								+ "1-999";
				}
				break;
			case 2:
				if (step < 1 || step > 59) {
					message = "Step size (" + stepSize + ") not in range: "
								+ "1-59";
				}
				break;
			case 3:
				if (step < 1 || step > 59) {
					message = "Step size (" + stepSize + ") not in range: "
								+ "1-59";
				}
				break;
			case 4:
				if (step < 1 || step > 23) {
					message = "Step size (" + stepSize + ") not in range: "
								+ "1-23";
				}
				break;
			default:
				if (step < 1 || step > 999) {
					message = "Step size (" + stepSize + ") not in range: "
								+ "1-999";
				}
				break;
			}
		} catch (NumberFormatException ex) {
			// Anything Integer.parseInt rejects, such as "", "1.5" or "abc", gives this message
			// instead of a range message.
			message = "Step size (" + stepSize + ") isn't a valid step size.";
		}
		
		return message;
	}

	/**
	 * Parses the start text with nanoFormat, then checks it against the log's timestamps when a
	 * log is known. If it is still valid and the stop box is checked, it also checks it against
	 * the stop time. The first failing check sets the only message returned.
	 */
	private String validateStartAtTime(String startAtTime) {
		String message;
		
		message = null;
		
		if (startAtTime == null) {
			return null;
		}
		
		try {
			Instant startAt, stopAt;
			
			message = null;
			
			startAt = nanoFormat.parse(startAtTime);
			// With no usable log there are no bounds, so any parseable time passes this step.
			if (log_info == null) {
				// is a local start time allowed?
			} else if (startAt.isBefore(log_info.getFirstTS()) || startAt.isAfter(log_info.getLastTS())) {
				if (startAt.isBefore(log_info.getFirstTS())) {
					ZonedDateTime beforeTime = ZonedDateTime.ofInstant(log_info.getFirstTS(), ZoneId.systemDefault());
					
					message = "Start time (" + startAtTime + ") is before first timestamp (" + nanoFormat.format(beforeTime) + ").";
				}
				
				if (message == null && startAt.isAfter(log_info.getLastTS())) {
					ZonedDateTime afterTime = ZonedDateTime.ofInstant(log_info.getLastTS(), ZoneId.systemDefault());
					
					message = "Start time (" + startAtTime + ") is after last timestamp (" + nanoFormat.format(afterTime) + ").";
				}
			}
			
			// An unparseable stop time is ignored here because validateStopAtTime reports it. A
			// start equal to the stop time passes, since only isAfter is tested.
			if (message == null && replayStopTimeCheckBox.isSelected()) {
				try {
					stopAt = nanoFormat.parse(replayStopTimeEditor.getText().trim());
					if (startAt.isAfter(stopAt)) {
						message = "Start time (" + startAtTime + ") can't be after stop time (" + replayStopTimeEditor.getText().trim() + ").";
					}
				} catch (NumberFormatException | DateTimeParseException ex) {
					// ignore time exception; hopefully shown elsewhere
				}
			}
		} catch (NumberFormatException | DateTimeParseException ex) {
			message = "Start time (" + startAtTime + ") isn't a valid time.";
		}
		
		return message;
	}
	
	/**
	 * Mirrors validateStartAtTime: bounds first, then the start-time cross-check, each reporting
	 * at most one message. A stop time equal to the start time passes, because only isBefore is
	 * tested.
	 */
	private String validateStopAtTime(String stopAtTime) {
		String message;
		
		message = null;
		
		if (stopAtTime == null) {
			return null;
		}
		
		try {
			Instant startAt, stopAt;
			
			message = null;
			
			stopAt = nanoFormat.parse(stopAtTime);
			if (log_info == null) {
				// is a local stop time allowed?
			} else if (stopAt.isBefore(log_info.getFirstTS()) || stopAt.isAfter(log_info.getLastTS())) {
				if (stopAt.isBefore(log_info.getFirstTS())) {
					ZonedDateTime beforeTime = ZonedDateTime.ofInstant(log_info.getFirstTS(), ZoneId.systemDefault());
					
					message = "Stop time (" + stopAtTime + ") is before first timestamp (" + nanoFormat.format(beforeTime) + ").";
				}
				if (message == null && stopAt.isAfter(log_info.getLastTS())) {
					ZonedDateTime afterTime = ZonedDateTime.ofInstant(log_info.getLastTS(), ZoneId.systemDefault());
					
					message = "Stop time (" + stopAtTime + ") is after last timestamp (" + nanoFormat.format(afterTime) + ").";
				}
			}
			
			// The start text is trimmed before parsing. A start that fails to parse is left to
			// validateStartAtTime to report.
			if (message == null && replayStartTimeCheckBox.isSelected()) {
				try {
					startAt = nanoFormat.parse(replayStartTimeEditor.getText().trim());
					if (stopAt.isBefore(startAt)) {
						message = "Stop time (" + stopAtTime + ") can't be before start time (" + replayStartTimeEditor.getText().trim() + ").";
					}
				} catch (NumberFormatException | DateTimeParseException ex) {
					// ignore time exception; hopefully shown elsewhere
				}
			}
		} catch (NumberFormatException | DateTimeParseException ex) {
			message = "Stop time (" + stopAtTime + ") isn't a valid time.";
		}
		
		return message;
	}

	
	/**
	 * Reads the chosen file's attributes into the path field tooltip, then loads its LogInfo and
	 * adjusts the start and stop editors to the new log. fileParsed becomes true only when the log
	 * gives both timestamps. Every other outcome, including an early return, reaches the finally
	 * block, which clears log_info and the replay time controls.
	 */
	private void updateWithNewFile(Path logFilePath) {
		boolean fileParsed;
		
		fileParsed = false;
		try {
			// Returning from inside the try still runs the finally block. With fileParsed still
			// false, clearing the path field also clears the replay start and stop controls.
			if (logFilePath.toString().isEmpty()) {
				return;
			}
			
			// A directory gets a "<directory>" tooltip and skips the attribute reads, but is still
			// passed to getLogInfo below.
			if (logFilePath.toFile().isDirectory()) {
				filePathField.setToolTipText("<directory>");
			} else {
			FileTime creationTime;
			FileTime lastModifiedTime;

			creationTime = (FileTime)Files.getAttribute(logFilePath, "basic:creationTime", LinkOption.NOFOLLOW_LINKS);
			lastModifiedTime = (FileTime)Files.getAttribute(logFilePath, "basic:lastModifiedTime", LinkOption.NOFOLLOW_LINKS);
			
			
			filePathField.setToolTipText(
				"<html><table cellpadding=\"0\" cellspacing=\"0\">"
				+ 	"<tr><td>created:</td><td>" + milliFormat.format(Instant.ofEpochMilli(creationTime.toMillis())) + "</td></tr>"
				+ 	"<tr><td>last modified:&nbsp;</td><td>" + milliFormat.format(Instant.ofEpochMilli(lastModifiedTime.toMillis())) + "</td></tr>"
				+ 	"<tr><td>size:</td><td>" + Files.getAttribute(logFilePath, "basic:size", LinkOption.NOFOLLOW_LINKS) + "</td></tr>"
				+ "</table></html>");
			}

			// Replaces any earlier LogInfo. If this throws or returns no usable timestamps, the
			// finally block sets log_info back to null.
			log_info = SubscriptionReplayer.getLogInfo(logFilePath);
			
			if (log_info != null && log_info.getFirstTS() != null && log_info.getLastTS() != null) {
				{
					Instant startTime;
					
					// An unchecked box is given the new log's first timestamp. A checked box keeps
					// its text while it lies inside the log, but is unchecked when outside.
					// Example: log 10:00-11:00 with a checked start of 09:30 unchecks the box,
					// leaving "09:30" in the editor.
					if (!replayStartTimeCheckBox.isSelected()) {
						ZonedDateTime startZTime;
						
						startZTime = ZonedDateTime.ofInstant(log_info.getFirstTS(), ZoneId.systemDefault());
						replayStartTimeEditor.setText(nanoFormat.format(startZTime));
					} else {
						try {
							startTime = nanoFormat.parse(replayStartTimeEditor.getText().trim());
							if (startTime.isBefore(log_info.getFirstTS()) || startTime.isAfter(log_info.getLastTS())) {
								replayStartTimeCheckBox.setSelected(false);
							}
						} catch (NumberFormatException | DateTimeParseException ex) {
							// ignore bad time exceptions
						}
					}
				}
						
				{
					Instant stopTime;
					
					// Same rule for the stop time: an unchecked box gets the log's last timestamp,
					// and a checked stop time outside the log's range is unchecked. Text that
					// fails to parse leaves the box as it was.
					if (!replayStopTimeCheckBox.isSelected()) {
						ZonedDateTime stopZTime;
						
						stopZTime = ZonedDateTime.ofInstant(log_info.getLastTS(), ZoneId.systemDefault());
						replayStopTimeEditor.setText(nanoFormat.format(stopZTime));
					} else {
						try {
							stopTime = nanoFormat.parse(replayStopTimeEditor.getText().trim());
							if (stopTime.isAfter(log_info.getLastTS()) || stopTime.isBefore(log_info.getFirstTS())) {
								replayStopTimeCheckBox.setSelected(false);
							}
						} catch (NumberFormatException | DateTimeParseException ex) {
							// ignore bad time exceptions
						}
					}
				}
				fileParsed = true;
			} else {
				// Thrown only to reach the catch below, so a log without usable timestamps ends in
				// the same cleanup as an unreadable file.
				throw new ExtendedFieldValidationException(new String[] { "Unable to parse log file" });
			}
		} catch (FileNotFoundException | NoSuchFileException ex) {
			filePathField.setToolTipText("< file does not exist>");
		} catch (IOException ex) {
			filePathField.setToolTipText(ex.getLocalizedMessage());
		} catch (ExtendedFieldValidationException ex) {
			// replay times are cleared below
		} finally {
			// no usable log: clear the replay time controls
			if (!fileParsed) {
				// Both boxes are unchecked and both editors emptied and made read-only. This keeps
				// the controls consistent with log_info being null and prevents explicit times
				// from being entered against a log that could not be read.
				log_info = null;
				replayStartTimeCheckBox.setSelected(false);
				replayStartTimeEditor.setText("");
				replayStartTimeEditor.setEditable(false);
				replayStopTimeCheckBox.setSelected(false);
				replayStopTimeEditor.setText("");
				replayStopTimeEditor.setEditable(false);
			}
		}
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		eofButtonGroup = new javax.swing.ButtonGroup();
		replayServerPanel = new javax.swing.JPanel();
		replayServerIconLabel = new javax.swing.JLabel();
		replayServerMessageLabel = new javax.swing.JLabel();
		replayServerPrefixLabel = new javax.swing.JLabel();
		replayServerTextField = new javax.swing.JTextField();
		fillerLabel3 = new javax.swing.JLabel();
		fileLabel = new javax.swing.JLabel();
		filePathField = new javax.swing.JTextField();
		fileExplorerButton = new javax.swing.JButton();
		lrTabbedPane = new javax.swing.JTabbedPane();
		loggerPanel = new javax.swing.JPanel();
		timeformatLabel = new javax.swing.JLabel();
		// The combo lists every TimeFormat constant in declaration order. The item listener and
		// setConfiguration rely on its items being TimeFormat values when they cast the selection.
		timeformatEditor = new javax.swing.JComboBox<>(TimeFormat.values());
		timeformatDescrLabel = new javax.swing.JLabel();
		loggerFormatLabel = new javax.swing.JLabel();
		loggerFormatTypeEditor = new javax.swing.JComboBox<>(LoggerFormatType.values());
		precisionLabel = new javax.swing.JLabel();
		precisionEditor = new javax.swing.JSpinner();
		precisionLabelDescr = new javax.swing.JLabel();
		// The check boxes and radio buttons use the ComponentUtils Opaque subclasses in place of
		// the plain Swing ones. They are still declared with the plain Swing types below.
		fillholesEditor = new ComponentUtils.OpaqueCheckBox();
		replayerPanel = new javax.swing.JPanel();
		jPanel3 = new javax.swing.JPanel();
		speedSpinner = new javax.swing.JSpinner();
		speedHelpLabel = new javax.swing.JLabel();
		jPanel4 = new javax.swing.JPanel();
		stepSizeCheckBox = new ComponentUtils.OpaqueCheckBox();
		stepSizeLabel = new javax.swing.JLabel();
		stepSizeEditor = new javax.swing.JTextField();
		stepSizeUnitsComboBox = new javax.swing.JComboBox<>();
		stepSizeHelpLabel = new javax.swing.JLabel();
		eofPanel = new javax.swing.JPanel();
		stopAtEndRadioButton = new ComponentUtils.OpaqueRadioButton();
		cycleAtEndRadioButton = new ComponentUtils.OpaqueRadioButton();
		jPanel5 = new javax.swing.JPanel();
		replayStartTimeCheckBox = new ComponentUtils.OpaqueCheckBox();
		replayStartTimeEditor = new javax.swing.JTextField();
		replayStartTimeLabel = new javax.swing.JLabel();
		replayStopTimeCheckBox = new ComponentUtils.OpaqueCheckBox();
		replayStopTimeEditor = new javax.swing.JTextField();
		replayStopTimeLabel = new javax.swing.JLabel();
		collapseTimeGapsEditor = new ComponentUtils.OpaqueCheckBox();
		fillerLabel2 = new javax.swing.JLabel();

		replayServerPanel.setName("replayServerPanel"); // NOI18N
		replayServerPanel.setPreferredSize(new java.awt.Dimension(200, 50));
		replayServerPanel.setLayout(new java.awt.GridBagLayout());

		// The icon comes from the current look and feel's "OptionPane.informationIcon" entry, so
		// it matches the icon that look and feel uses for information dialogs.
		replayServerIconLabel.setIcon(javax.swing.UIManager.getIcon("OptionPane.informationIcon"));
		replayServerIconLabel.setMinimumSize(new java.awt.Dimension(40, 40));
		replayServerIconLabel.setName("replayServerIconLabel"); // NOI18N
		replayServerIconLabel.setPreferredSize(new java.awt.Dimension(40, 40));
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		replayServerPanel.add(replayServerIconLabel, gridBagConstraints);

		replayServerMessageLabel.setText("Replay Server name:"); // NOI18N
		replayServerMessageLabel.setName("replayServerMessageLabel"); // NOI18N
		java.awt.GridBagConstraints gridBagConstraints_1 = new java.awt.GridBagConstraints();
		gridBagConstraints_1.gridx = 1;
		gridBagConstraints_1.gridy = 0;
		gridBagConstraints_1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints_1.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints_1.insets = new java.awt.Insets(10, 5, 0, 5);
		replayServerPanel.add(replayServerMessageLabel, gridBagConstraints_1);

		replayServerPrefixLabel.setText("Replay-"); // NOI18N
		replayServerPrefixLabel.setName("replayServerPrefixLabel"); // NOI18N
		java.awt.GridBagConstraints gridBagConstraints_2 = new java.awt.GridBagConstraints();
		gridBagConstraints_2.gridx = 1;
		gridBagConstraints_2.gridy = 1;
		gridBagConstraints_2.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints_2.insets = new java.awt.Insets(5, 5, 10, 0);
		replayServerPanel.add(replayServerPrefixLabel, gridBagConstraints_2);

		replayServerTextField.setName("replayServerTextField"); // NOI18N
		java.awt.GridBagConstraints gridBagConstraints_3 = new java.awt.GridBagConstraints();
		gridBagConstraints_3.gridx = 2;
		gridBagConstraints_3.gridy = 1;
		gridBagConstraints_3.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints_3.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints_3.insets = new java.awt.Insets(5, 0, 10, 5);
		replayServerPanel.add(replayServerTextField, gridBagConstraints_3);

		fillerLabel3.setName("fillerLabel3"); // NOI18N
		java.awt.GridBagConstraints gridBagConstraints_4 = new java.awt.GridBagConstraints();
		gridBagConstraints_4.gridx = 0;
		gridBagConstraints_4.gridy = 2;
		gridBagConstraints_4.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints_4.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints_4.weightx = 1.0;
		gridBagConstraints_4.weighty = 1.0;
		replayServerPanel.add(fillerLabel3, gridBagConstraints_4);

		// The white background is set, but setOpaque(false) stops this panel from painting it, so
		// whatever lies behind the panel shows through.
		setBackground(new java.awt.Color(255, 255, 255));
		setOpaque(false);
		setLayout(new java.awt.GridBagLayout());

		fileLabel.setText("Log File:"); // NOI18N
		fileLabel.setMaximumSize(new java.awt.Dimension(80, 14));
		fileLabel.setName("fileLabel"); // NOI18N
		fileLabel.setPreferredSize(new java.awt.Dimension(50, 25));
		java.awt.GridBagConstraints gridBagConstraints_5 = new java.awt.GridBagConstraints();
		gridBagConstraints_5.gridy = 0;
		gridBagConstraints_5.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints_5.insets = new java.awt.Insets(10, 10, 0, 0);
		add(fileLabel, gridBagConstraints_5);

		filePathField.setName("filePathField"); // NOI18N
		java.awt.GridBagConstraints gridBagConstraints_6 = new java.awt.GridBagConstraints();
		gridBagConstraints_6.gridy = 0;
		gridBagConstraints_6.gridwidth = 3;
		gridBagConstraints_6.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints_6.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_6.weightx = 1.0;
		gridBagConstraints_6.insets = new java.awt.Insets(10, 7, 0, 0);
		add(filePathField, gridBagConstraints_6);

		fileExplorerButton.setText("..."); // NOI18N
		fileExplorerButton.setToolTipText("Select log file"); // NOI18N
		fileExplorerButton.setName("fileExplorerButton"); // NOI18N
		// The browse button opens doSelectFile, the second way, besides typing into the path
		// field, to reach updateWithNewFile.
		fileExplorerButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				doSelectFile(evt);
			}
		});
		java.awt.GridBagConstraints gridBagConstraints_7 = new java.awt.GridBagConstraints();
		gridBagConstraints_7.gridy = 0;
		gridBagConstraints_7.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints_7.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_7.insets = new java.awt.Insets(10, 7, 0, 5);
		add(fileExplorerButton, gridBagConstraints_7);

		lrTabbedPane.setName("lrTabbedPane"); // NOI18N

		loggerPanel.setBackground(new java.awt.Color(255, 255, 255));
		loggerPanel.setName("loggerPanel"); // NOI18N

		timeformatLabel.setText("Time Format:"); // NOI18N
		timeformatLabel.setMaximumSize(new java.awt.Dimension(85, 25));
		timeformatLabel.setMinimumSize(new java.awt.Dimension(85, 25));
		timeformatLabel.setName("timeformatLabel"); // NOI18N
		timeformatLabel.setPreferredSize(new java.awt.Dimension(85, 25));

		timeformatEditor.setName("timeformatEditor"); // NOI18N
		timeformatEditor.setPreferredSize(new java.awt.Dimension(175, 25));

		// The label starts with the Ascii description. The item listener and setConfiguration
		// replace it once a format is chosen.
		timeformatDescrLabel.setText(ConfigurationEditor.timeFormatDescriptions.get(TimeFormat.Ascii));
		timeformatDescrLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		timeformatDescrLabel.setName("timeformatDescrLabel"); // NOI18N

		loggerFormatLabel.setText("File logging format:"); // NOI18N
		loggerFormatLabel.setMaximumSize(new java.awt.Dimension(110, 25));
		loggerFormatLabel.setMinimumSize(new java.awt.Dimension(110, 25));
		loggerFormatLabel.setName("loggerFormatLabel"); // NOI18N
		loggerFormatLabel.setPreferredSize(new java.awt.Dimension(110, 25));

		loggerFormatTypeEditor.setName("loggerFormatTypeEditor"); // NOI18N
		// The Apache entry serves as the prototype display value, so the combo box width is
		// measured from that entry rather than from every item.
		loggerFormatTypeEditor.setPrototypeDisplayValue(LoggerFormatType.Apache);

		precisionLabel.setText("Precision:"); // NOI18N
		precisionLabel.setName("precisionLabel"); // NOI18N

		// The precision starts at 7 and can range from 0 to 20 in steps of 1. The high precision
		// note appears only above 8, so the starting value keeps it hidden.
		precisionEditor.setModel(new javax.swing.SpinnerNumberModel(7, 0, 20, 1));
		precisionEditor.setName("precisionEditor"); // NOI18N
		precisionEditor.setPreferredSize(new java.awt.Dimension(50, 25));

		precisionLabelDescr.setText("<html><b>Note:</b> Please see manual for high precision limitations."); // NOI18N
		precisionLabelDescr.setName("precisionLabelDescr"); // NOI18N

		fillholesEditor.setText("Fill Holes"); // NOI18N
		fillholesEditor.setToolTipText("Fill hole values with previous subscription value (if available)."); // NOI18N
		fillholesEditor.setMargin(new java.awt.Insets(2, 0, 2, 2));
		fillholesEditor.setName("fillholesEditor"); // NOI18N

		javax.swing.GroupLayout loggerPanelLayout = new javax.swing.GroupLayout(loggerPanel);
		loggerPanel.setLayout(loggerPanelLayout);
		loggerPanelLayout.setHorizontalGroup(
				loggerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(loggerPanelLayout.createSequentialGroup().addContainerGap()
								.addGroup(loggerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
										.addComponent(fillholesEditor, javax.swing.GroupLayout.PREFERRED_SIZE, 115,
												javax.swing.GroupLayout.PREFERRED_SIZE)
										.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, loggerPanelLayout
												.createSequentialGroup()
												.addGroup(loggerPanelLayout.createParallelGroup(
														javax.swing.GroupLayout.Alignment.TRAILING, false)
														.addComponent(loggerFormatTypeEditor, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.addComponent(loggerFormatLabel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.addComponent(timeformatEditor, javax.swing.GroupLayout.Alignment.LEADING, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.addComponent(timeformatLabel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
												.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
												.addGroup(loggerPanelLayout.createParallelGroup(
														javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(timeformatDescrLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.addGroup(loggerPanelLayout.createSequentialGroup().addComponent(precisionLabel)
																.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																.addGroup(loggerPanelLayout.createParallelGroup(
																		javax.swing.GroupLayout.Alignment.LEADING)
																		.addComponent(precisionLabelDescr, javax.swing.GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
																		.addGroup(loggerPanelLayout.createSequentialGroup()
																				.addComponent(precisionEditor,
																						javax.swing.GroupLayout.PREFERRED_SIZE,
																						javax.swing.GroupLayout.DEFAULT_SIZE,
																						javax.swing.GroupLayout.PREFERRED_SIZE)
																				.addGap(0, 0, Short.MAX_VALUE)))))))
								.addContainerGap()));
		loggerPanelLayout.setVerticalGroup(loggerPanelLayout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(loggerPanelLayout.createSequentialGroup()
						.addGroup(loggerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addGroup(loggerPanelLayout.createSequentialGroup().addGap(40, 40, 40)
										.addComponent(timeformatEditor, javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.PREFERRED_SIZE))
								.addGroup(loggerPanelLayout.createSequentialGroup().addContainerGap()
										.addGroup(loggerPanelLayout
												.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
												.addComponent(timeformatDescrLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 73, Short.MAX_VALUE)
												.addComponent(timeformatLabel, javax.swing.GroupLayout.PREFERRED_SIZE,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														javax.swing.GroupLayout.PREFERRED_SIZE))))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(loggerFormatLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 20,
								javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(loggerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(loggerFormatTypeEditor, javax.swing.GroupLayout.PREFERRED_SIZE,
										javax.swing.GroupLayout.DEFAULT_SIZE,
										javax.swing.GroupLayout.PREFERRED_SIZE)
								.addComponent(precisionLabel).addComponent(precisionEditor,
										javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
										javax.swing.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(precisionLabelDescr, javax.swing.GroupLayout.PREFERRED_SIZE, 25,
								javax.swing.GroupLayout.PREFERRED_SIZE)
						.addGap(18, 18, 18).addComponent(fillholesEditor)
						.addContainerGap(251, Short.MAX_VALUE)));

		// Added first, so the Logger tab is index 0. setLoggerTabEnabled depends on this index.
		lrTabbedPane.addTab("Logger", null, loggerPanel, "Logger Settings"); // NOI18N

		replayerPanel.setBackground(new java.awt.Color(255, 255, 255));
		replayerPanel.setName("replayerPanel"); // NOI18N
		replayerPanel.setLayout(new java.awt.GridBagLayout());

		jPanel3.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Speed",
				javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
				javax.swing.border.TitledBorder.BELOW_TOP));
		jPanel3.setName("jPanel3"); // NOI18N
		jPanel3.setOpaque(false);

		// The spinner can only step through the ReplaySpeed values, so any value set on it must be
		// one of them.
		speedSpinner.setModel(
				new javax.swing.SpinnerListModel(SubscriptionReplayer.ReplaySpeed.values()));
		speedSpinner.setMinimumSize(new java.awt.Dimension(60, 25));
		speedSpinner.setName("speedSpinner"); // NOI18N
		speedSpinner.setPreferredSize(new java.awt.Dimension(60, 25));

		speedHelpLabel.setText(
				"<html>Replay speed to use when processing a log file during replay."); // NOI18N
		speedHelpLabel.setName("speedHelpLabel"); // NOI18N
		speedHelpLabel.setPreferredSize(new java.awt.Dimension(10, 10));

		javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
		jPanel3.setLayout(jPanel3Layout);
		jPanel3Layout
				.setHorizontalGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(jPanel3Layout.createSequentialGroup().addContainerGap()
								.addComponent(speedSpinner, javax.swing.GroupLayout.PREFERRED_SIZE,
										javax.swing.GroupLayout.DEFAULT_SIZE,
										javax.swing.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(speedHelpLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 555, Short.MAX_VALUE)
								.addContainerGap()));
		jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanel3Layout.createSequentialGroup().addContainerGap()
						.addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
								.addComponent(speedSpinner, javax.swing.GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
								.addComponent(speedHelpLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		java.awt.GridBagConstraints gridBagConstraints_8 = new java.awt.GridBagConstraints();
		gridBagConstraints_8.gridx = 0;
		gridBagConstraints_8.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints_8.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints_8.weightx = 1.0;
		gridBagConstraints_8.insets = new java.awt.Insets(5, 5, 0, 5);
		replayerPanel.add(jPanel3, gridBagConstraints_8);

		jPanel4.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Stepping",
				javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
				javax.swing.border.TitledBorder.BELOW_TOP));
		jPanel4.setName("jPanel4"); // NOI18N
		jPanel4.setOpaque(false);

		stepSizeCheckBox.setText("Step One Publication at a Time"); // NOI18N
		stepSizeCheckBox.setName("stepSizeCheckBox"); // NOI18N
		// Checking the box means stepping one publication at a time. Its handler disables the step
		// size editor and units combo box while it is checked.
		stepSizeCheckBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				stepSizeCheckBoxActionPerformed(evt);
			}
		});

		stepSizeLabel.setText("Step Size"); // NOI18N
		stepSizeLabel.setName("stepSizeLabel"); // NOI18N

		stepSizeEditor.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		// The initial text "1" and the 1-999 tooltip match the range validateStepSize applies to
		// the first units entry.
		stepSizeEditor.setText("1"); // NOI18N
		stepSizeEditor.setToolTipText("in range: [1-999]"); // NOI18N
		stepSizeEditor.setMinimumSize(new java.awt.Dimension(60, 25));
		stepSizeEditor.setName("stepSizeEditor"); // NOI18N
		stepSizeEditor.setPreferredSize(new java.awt.Dimension(60, 25));

		// The index of each units entry is the code stored in the Configuration and tested by
		// validateStepSize and setStepSizeEditorTooltip: 0 usecs, 1 msecs, 2 secs, 3 mins, 4 hrs.
		// Reordering these entries changes the meaning of saved configurations.
		stepSizeUnitsComboBox.setModel(new javax.swing.DefaultComboBoxModel<String>(
				new String[] { "usecs", "msecs", "secs", "mins", "hrs" }));
		stepSizeUnitsComboBox.setToolTipText("units"); // NOI18N
		stepSizeUnitsComboBox.setMinimumSize(new java.awt.Dimension(60, 25));
		stepSizeUnitsComboBox.setName("stepSizeUnitsComboBox"); // NOI18N
		stepSizeUnitsComboBox.setPreferredSize(new java.awt.Dimension(60, 25));
		// Changing the units refreshes the step size tooltip so it shows the range for the new
		// units.
		stepSizeUnitsComboBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				stepSizeUnitsComboBoxActionPerformed(evt);
			}
		});

		stepSizeHelpLabel.setText(
				"<html>Value of each increment/decrement in single step mode."); // NOI18N
		stepSizeHelpLabel.setName("stepSizeHelpLabel"); // NOI18N
		stepSizeHelpLabel.setPreferredSize(new java.awt.Dimension(10, 10));

		javax.swing.GroupLayout jPanel4Layout = new javax.swing.GroupLayout(jPanel4);
		jPanel4.setLayout(jPanel4Layout);
		jPanel4Layout
				.setHorizontalGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(jPanel4Layout.createSequentialGroup().addGap(20, 20, 20)
								.addComponent(stepSizeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 62,
										javax.swing.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(stepSizeEditor, javax.swing.GroupLayout.PREFERRED_SIZE,
										javax.swing.GroupLayout.DEFAULT_SIZE,
										javax.swing.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(stepSizeUnitsComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, 70,
										javax.swing.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(stepSizeHelpLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 413, Short.MAX_VALUE)
								.addContainerGap())
						.addGroup(jPanel4Layout.createSequentialGroup().addContainerGap()
								.addComponent(stepSizeCheckBox).addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanel4Layout.createSequentialGroup().addContainerGap().addComponent(stepSizeCheckBox)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addGroup(jPanel4Layout
								.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(stepSizeHelpLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 27,
										javax.swing.GroupLayout.PREFERRED_SIZE)
								.addComponent(stepSizeUnitsComboBox, javax.swing.GroupLayout.PREFERRED_SIZE,
										javax.swing.GroupLayout.DEFAULT_SIZE,
										javax.swing.GroupLayout.PREFERRED_SIZE)
								.addComponent(stepSizeEditor, javax.swing.GroupLayout.PREFERRED_SIZE,
										javax.swing.GroupLayout.DEFAULT_SIZE,
										javax.swing.GroupLayout.PREFERRED_SIZE)
								.addComponent(stepSizeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 25,
										javax.swing.GroupLayout.PREFERRED_SIZE))
						.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		java.awt.GridBagConstraints gridBagConstraints_9 = new java.awt.GridBagConstraints();
		gridBagConstraints_9.gridx = 0;
		gridBagConstraints_9.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints_9.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints_9.weightx = 1.0;
		gridBagConstraints_9.insets = new java.awt.Insets(5, 5, 0, 5);
		replayerPanel.add(jPanel4, gridBagConstraints_9);

		eofPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "End of File",
				javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
				javax.swing.border.TitledBorder.BELOW_TOP));
		eofPanel.setName("eofPanel"); // NOI18N
		eofPanel.setOpaque(false);

		// Putting both radio buttons in one ButtonGroup makes them mutually exclusive. Stop is
		// selected by default.
		eofButtonGroup.add(stopAtEndRadioButton);
		stopAtEndRadioButton.setSelected(true);
		stopAtEndRadioButton.setText("Stop"); // NOI18N
		stopAtEndRadioButton.setName("stopAtEndRadioButton"); // NOI18N

		eofButtonGroup.add(cycleAtEndRadioButton);
		cycleAtEndRadioButton.setText("Cycle"); // NOI18N
		cycleAtEndRadioButton.setName("cycleAtEndRadioButton"); // NOI18N

		javax.swing.GroupLayout eofPanelLayout = new javax.swing.GroupLayout(eofPanel);
		eofPanel.setLayout(eofPanelLayout);
		eofPanelLayout
				.setHorizontalGroup(eofPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(eofPanelLayout.createSequentialGroup().addContainerGap().addComponent(stopAtEndRadioButton)
								.addGap(18, 18, 18).addComponent(cycleAtEndRadioButton).addContainerGap(533, Short.MAX_VALUE)));
		eofPanelLayout.setVerticalGroup(
				eofPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(eofPanelLayout.createSequentialGroup().addContainerGap()
								.addGroup(eofPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
										.addComponent(cycleAtEndRadioButton).addComponent(stopAtEndRadioButton))
								.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		// Gives both radio buttons the same height so they line up in the End of File row.
		eofPanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL,
				new java.awt.Component[] { cycleAtEndRadioButton, stopAtEndRadioButton });

		java.awt.GridBagConstraints gridBagConstraints_10 = new java.awt.GridBagConstraints();
		gridBagConstraints_10.gridx = 0;
		gridBagConstraints_10.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints_10.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints_10.weightx = 1.0;
		gridBagConstraints_10.insets = new java.awt.Insets(5, 5, 0, 5);
		replayerPanel.add(eofPanel, gridBagConstraints_10);

		jPanel5.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Time Control",
				javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
				javax.swing.border.TitledBorder.BELOW_TOP));
		jPanel5.setName("jPanel5"); // NOI18N
		jPanel5.setOpaque(false);

		replayStartTimeCheckBox.setText("Replay Start Time"); // NOI18N
		replayStartTimeCheckBox.setName("replayStartTimeCheckBox"); // NOI18N
		// Checking or unchecking the start box toggles whether its editor can be edited, and
		// restores the log's first timestamp when unchecked.
		replayStartTimeCheckBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				replayStartTimeCheckBoxActionPerformed(evt);
			}
		});

		replayStartTimeEditor.setMinimumSize(new java.awt.Dimension(40, 20));
		replayStartTimeEditor.setName("replayStartTimeEditor"); // NOI18N
		replayStartTimeEditor.setPreferredSize(new java.awt.Dimension(170, 20));

		replayStartTimeLabel.setText(
				"<html>Explicit start time (between the start and end times of the log file)."); // NOI18N
		replayStartTimeLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		replayStartTimeLabel.setName("replayStartTimeLabel"); // NOI18N
		replayStartTimeLabel.setPreferredSize(new java.awt.Dimension(10, 10));
		replayStartTimeLabel.setVerticalTextPosition(javax.swing.SwingConstants.TOP);

		replayStopTimeCheckBox.setText("Replay Stop Time"); // NOI18N
		replayStopTimeCheckBox.setName("replayStopTimeCheckBox"); // NOI18N
		// The stop box mirrors the start box, restoring the log's last timestamp when unchecked.
		replayStopTimeCheckBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				replayStopTimeCheckBoxActionPerformed(evt);
			}
		});

		replayStopTimeEditor.setMinimumSize(new java.awt.Dimension(40, 20));
		replayStopTimeEditor.setName("replayStopTimeEditor"); // NOI18N
		replayStopTimeEditor.setPreferredSize(new java.awt.Dimension(170, 20));

		replayStopTimeLabel.setText(
				"<html>An explicit stop time (after the explicit start time and between the start and end times of the  log file)."); // NOI18N
		replayStopTimeLabel.setName("replayStopTimeLabel"); // NOI18N
		replayStopTimeLabel.setPreferredSize(new java.awt.Dimension(10, 10));
		replayStopTimeLabel.setVerticalTextPosition(javax.swing.SwingConstants.TOP);

		collapseTimeGapsEditor.setText(
				"Collapse Time Gaps (skip over pauses (>5 seconds) during replay?)"); // NOI18N
		collapseTimeGapsEditor.setName("collapseTimeGapsEditor"); // NOI18N

		javax.swing.GroupLayout jPanel5Layout = new javax.swing.GroupLayout(jPanel5);
		jPanel5.setLayout(jPanel5Layout);
		jPanel5Layout
				.setHorizontalGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(jPanel5Layout.createSequentialGroup().addContainerGap()
								.addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
										.addGroup(jPanel5Layout.createSequentialGroup()
												.addGroup(jPanel5Layout
														.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
														.addComponent(replayStopTimeCheckBox, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.addComponent(replayStartTimeCheckBox, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
												.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
												.addGroup(jPanel5Layout.createParallelGroup(
														javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(replayStopTimeEditor, javax.swing.GroupLayout.PREFERRED_SIZE, 250, javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(replayStartTimeEditor, javax.swing.GroupLayout.PREFERRED_SIZE, 250, javax.swing.GroupLayout.PREFERRED_SIZE))
												.addGap(0, 0, Short.MAX_VALUE))
										.addGroup(jPanel5Layout.createSequentialGroup()
												.addGroup(jPanel5Layout.createParallelGroup(
														javax.swing.GroupLayout.Alignment.LEADING)
														.addGroup(jPanel5Layout.createSequentialGroup().addGap(30, 30, 30)
																.addGroup(jPanel5Layout.createParallelGroup(
																		javax.swing.GroupLayout.Alignment.LEADING)
																		.addComponent(replayStopTimeLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																		.addComponent(replayStartTimeLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
														.addGroup(jPanel5Layout.createSequentialGroup()
																.addComponent(collapseTimeGapsEditor)
																.addGap(0, 292, Short.MAX_VALUE)))
												.addContainerGap()))));
		jPanel5Layout.setVerticalGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel5Layout.createSequentialGroup()
						.addContainerGap().addComponent(collapseTimeGapsEditor)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addGroup(jPanel5Layout
								.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(replayStartTimeCheckBox, javax.swing.GroupLayout.PREFERRED_SIZE, 25,
										javax.swing.GroupLayout.PREFERRED_SIZE)
								.addComponent(replayStartTimeEditor, javax.swing.GroupLayout.PREFERRED_SIZE, 25,
										javax.swing.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(replayStartTimeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 30,
								javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel5Layout
								.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(replayStopTimeCheckBox, javax.swing.GroupLayout.PREFERRED_SIZE, 25,
										javax.swing.GroupLayout.PREFERRED_SIZE)
								.addComponent(replayStopTimeEditor, javax.swing.GroupLayout.PREFERRED_SIZE, 25,
										javax.swing.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(replayStopTimeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 30,
								javax.swing.GroupLayout.PREFERRED_SIZE)
						.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		java.awt.GridBagConstraints gridBagConstraints_11 = new java.awt.GridBagConstraints();
		gridBagConstraints_11.gridx = 0;
		gridBagConstraints_11.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints_11.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints_11.weightx = 1.0;
		gridBagConstraints_11.insets = new java.awt.Insets(5, 5, 0, 5);
		replayerPanel.add(jPanel5, gridBagConstraints_11);

		fillerLabel2.setName("fillerLabel2"); // NOI18N
		java.awt.GridBagConstraints gridBagConstraints_12 = new java.awt.GridBagConstraints();
		gridBagConstraints_12.gridx = 0;
		gridBagConstraints_12.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints_12.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints_12.weightx = 1.0;
		gridBagConstraints_12.weighty = 1.0;
		// The filler label takes all the extra vertical space (weighty 1.0), keeping the four
		// titled sections packed at the top of the Replayer tab.
		replayerPanel.add(fillerLabel2, gridBagConstraints_12);

		// Added second, so the Replayer tab is index 1. setLoggerTabEnabled selects it when the
		// logger tab is disabled.
		lrTabbedPane.addTab("Replayer", null, replayerPanel, "Replayer Settings"); // NOI18N

		java.awt.GridBagConstraints gridBagConstraints_13 = new java.awt.GridBagConstraints();
		gridBagConstraints_13.gridx = 0;
		gridBagConstraints_13.gridy = 1;
		gridBagConstraints_13.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints_13.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints_13.weightx = 1.0;
		gridBagConstraints_13.weighty = 1.0;
		gridBagConstraints_13.insets = new java.awt.Insets(7, 10, 5, 5);
		add(lrTabbedPane, gridBagConstraints_13);
	}// </editor-fold>//GEN-END:initComponents

	
	/**
	 * Opens a file chooser starting from the folder named MissionView under the chooser's default
	 * directory, with the current path (or the default log file) preselected. When the user
	 * approves a file, its absolute path goes into the field and the log is loaded.
	 */
	private void doSelectFile(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_doSelectFile
		Path logpath;
		JFileChooser selector;
		File curdir;
		
		logpath = Configuration.getDefaultLogFile();
		
		try {
			// Replaces the default with the field's text when Paths.get accepts it. Any exception,
			// such as an invalid path string, keeps Configuration.getDefaultLogFile().
			logpath = Paths.get(filePathField.getText());
			logpath.toFile();
		} catch (Exception ex) {
			// use default path
		}

		selector = new FileManager.Selector();
		
    	// start browsing in the MissionView folder
    	curdir = selector.getCurrentDirectory();
    	try {
			// The canonical form of the chooser's default directory has "/MissionView" appended.
			// If the canonical path cannot be resolved, the chooser keeps its own default
			// directory.
			selector.setCurrentDirectory(new File(curdir.getCanonicalPath() + "/MissionView"));
		} catch (IOException e) {
			// do nothing
		}
    	
		// Preselects the current file so the dialog opens on it. This is set after the directory,
		// so the file's own location can take effect over the MissionView folder.
		selector.setSelectedFile(logpath.toFile());
		if (JFileChooser.APPROVE_OPTION == selector.showDialog(ConfigurationEditor.this, "Select Log File")) {
			File logfile;
			
			logfile = selector.getSelectedFile();
			filePathField.setText(logfile.getAbsolutePath());
			
			// updateWithNewFile is called directly with the chosen file, so the tooltip, log_info
			// and replay time controls are updated right after the choice.
			updateWithNewFile(logfile.toPath());
		}
	}//GEN-LAST:event_doSelectFile

	private void replayStartTimeCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_replayStartTimeCheckBoxActionPerformed
		
		// Unchecking resets the editor to the log's first timestamp, so the hint shown always
		// matches the log. log_info is non-null here only when it has both timestamps.
		if (!replayStartTimeCheckBox.isSelected()) {
			if (log_info != null) {
				ZonedDateTime firsttime;
				
				firsttime = ZonedDateTime.ofInstant(log_info.getFirstTS(), ZoneId.systemDefault());
				replayStartTimeEditor.setText(nanoFormat.format(firsttime));
			}
		}
		// The editor can be edited only while the box is checked. getConfiguration reads its text
		// only in that state.
		replayStartTimeEditor.setEditable(replayStartTimeCheckBox.isSelected());
	}//GEN-LAST:event_replayStartTimeCheckBoxActionPerformed

	private void replayStopTimeCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_replayStopTimeCheckBoxActionPerformed
		
		// Unchecking resets the stop editor to the log's last timestamp, mirroring the start box
		// handler.
		if (!replayStopTimeCheckBox.isSelected()) {
			if (log_info != null) {
				ZonedDateTime lasttime;
				
				lasttime = ZonedDateTime.ofInstant(log_info.getLastTS(), ZoneId.systemDefault());
				replayStopTimeEditor.setText(nanoFormat.format(lasttime));
			}
		}
		replayStopTimeEditor.setEditable(replayStopTimeCheckBox.isSelected());
	}//GEN-LAST:event_replayStopTimeCheckBoxActionPerformed

	private void stepSizeUnitsComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_stepSizeUnitsComboBoxActionPerformed
		setStepSizeEditorTooltip();
	}//GEN-LAST:event_stepSizeUnitsComboBoxActionPerformed

	/**
	 * Checked means one publication at a time, so the custom step size and units controls are
	 * disabled. This handler does not look at the replaying flag that setConfiguration used.
	 */
	private void stepSizeCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_stepSizeCheckBoxActionPerformed
		boolean enabled;
		
		enabled = !stepSizeCheckBox.isSelected();
		
		stepSizeEditor.setEnabled(enabled);
		stepSizeUnitsComboBox.setEnabled(enabled);
		
	}//GEN-LAST:event_stepSizeCheckBoxActionPerformed

	/**
	 * Sets the tooltip to the same ranges validateStepSize checks. Example: index 4 (hrs) shows
	 * "in range: [1-23]". An index of -1, with nothing selected, clears the tooltip.
	 */
	private void setStepSizeEditorTooltip() {
		
		switch (stepSizeUnitsComboBox.getSelectedIndex()) {
		case 0:
			 stepSizeEditor.setToolTipText("in range: [1-999]");
			break;
		case 1:
			 stepSizeEditor.setToolTipText("in range: [1-999]");
			break;
		case 2:
			 stepSizeEditor.setToolTipText("in range: [1-59]");
			break;
		case 3:
			 stepSizeEditor.setToolTipText("in range: [1-59]");
			break;
		case 4:
			 stepSizeEditor.setToolTipText("in range: [1-23]");
			break;
		default:
			 stepSizeEditor.setToolTipText(null);
			break;
		}
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JCheckBox collapseTimeGapsEditor;
	private javax.swing.JRadioButton cycleAtEndRadioButton;
	private javax.swing.ButtonGroup eofButtonGroup;
	private javax.swing.JPanel eofPanel;
	private javax.swing.JButton fileExplorerButton;
	private javax.swing.JLabel fileLabel;
	private javax.swing.JTextField filePathField;
	private javax.swing.JLabel fillerLabel2;
	private javax.swing.JLabel fillerLabel3;
	private javax.swing.JCheckBox fillholesEditor;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JPanel jPanel4;
	private javax.swing.JPanel jPanel5;
	private javax.swing.JLabel loggerFormatLabel;
	private javax.swing.JComboBox<LoggerFormatType> loggerFormatTypeEditor;
	private javax.swing.JPanel loggerPanel;
	private javax.swing.JTabbedPane lrTabbedPane;
	private javax.swing.JSpinner precisionEditor;
	private javax.swing.JLabel precisionLabel;
	private javax.swing.JLabel precisionLabelDescr;
	private javax.swing.JLabel replayServerIconLabel;
	private javax.swing.JLabel replayServerMessageLabel;
	private javax.swing.JPanel replayServerPanel;
	private javax.swing.JLabel replayServerPrefixLabel;
	private javax.swing.JTextField replayServerTextField;
	private javax.swing.JCheckBox replayStartTimeCheckBox;
	private javax.swing.JTextField replayStartTimeEditor;
	private javax.swing.JLabel replayStartTimeLabel;
	private javax.swing.JCheckBox replayStopTimeCheckBox;
	private javax.swing.JTextField replayStopTimeEditor;
	private javax.swing.JLabel replayStopTimeLabel;
	private javax.swing.JPanel replayerPanel;
	private javax.swing.JLabel speedHelpLabel;
	private javax.swing.JSpinner speedSpinner;
	private javax.swing.JCheckBox stepSizeCheckBox;
	private javax.swing.JTextField stepSizeEditor;
	private javax.swing.JLabel stepSizeHelpLabel;
	private javax.swing.JLabel stepSizeLabel;
	/**
	 * Only the selected index of this combo box is read or stored, never its text. See the index
	 * list where its model is set.
	 */
	private javax.swing.JComboBox<String> stepSizeUnitsComboBox;
	private javax.swing.JRadioButton stopAtEndRadioButton;
	private javax.swing.JLabel timeformatDescrLabel;
	private javax.swing.JComboBox<TimeFormat> timeformatEditor;
	private javax.swing.JLabel timeformatLabel;
	// End of variables declaration//GEN-END:variables

	class TextFieldVerifier extends InputVerifier implements ActionListener {
		/**
		 * Set to true by the one constructor call in this class, so shouldYieldFocus always
		 * returns true after warning about an invalid value.
		 */
		boolean bLeaveOK = false;
		/**
		 * Holds the message from the most recent checkField call. shouldYieldFocus shows it in the
		 * dialog right after verify has filled it in, so it must be read in that order.
		 */
		String message = null;

        private TextFieldVerifier(boolean bLeaveOK) {
            super();
            this.bLeaveOK = bLeaveOK;
        }

        /**
         * A valid field yields focus at once. An invalid one first shows the validation message in
         * a modal warning dialog, then returns bLeaveOK.
         */
        @Override
        public boolean shouldYieldFocus(JComponent input) {
            if (verify(input)) {
                return true;//valid input may lose focus
            } else {
                JOptionPane.showMessageDialog(null, message, "Invalid Value", JOptionPane.WARNING_MESSAGE);
                // Installs this verifier on the field again after the dialog closes, so the field
                // is still checked the next time it loses focus.
                input.setInputVerifier(this);
            }

            return this.bLeaveOK;
        }

        @Override
        public boolean verify(JComponent input) {
        	return checkField(input , false);
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
        }

        /**
         * Calls the validator that matches the field, checked by object identity. Any other
         * component passes without checks. Only the validator's message decides the result.
         */
        private boolean checkField(JComponent input , boolean flashColor) {
        	
        	if (input == replayStartTimeEditor) {
        		message = validateStartAtTime(replayStartTimeEditor.getText());
        	} else if (input == replayStopTimeEditor) {
        		message = validateStopAtTime(replayStopTimeEditor.getText());
        	} else if (input == stepSizeEditor) {
        		message = validateStepSize(stepSizeEditor.getText());
        	} else {
        		// unexpected field
        		return true;
        	}
            
            // True only when the validator returned no message. verify uses this result, and
            // shouldYieldFocus decides from it whether to show the warning.
            return (message == null);
        }
    }
}
