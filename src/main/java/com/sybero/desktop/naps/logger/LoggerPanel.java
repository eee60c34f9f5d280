/*
 * Drives a subscription logger and a replayer from one Swing panel, and shows the state of both in
 * buttons, a position slider and the border title. Button clicks all go through doCommand, which
 * starts, pauses, stops, steps or skips the logger or replayer and may switch the server's
 * publication provider. Property change events and periodic stateChanged calls then bring the
 * controls back in line with the logger and replayer states. A background task polls every five
 * seconds for the usable disk space of the volume that holds the log file. setLogger must be
 * called before setServer, setConfiguration's callers or any button action, because those paths
 * dereference the logger without a null check.
 */
package com.sybero.desktop.naps.logger;

import com.sybero.config2.properties.AbstractTextFieldMonitor;
import com.sybero.config2.properties.ExtendedFieldValidationException;
import com.sybero.config2.properties.Property;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.demo.DemoServer;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.logging.VisualLogBuilder;
import com.sybero.desktop.naps.LogTableInternalPane;
import com.sybero.desktop.naps.PublicationProvider;
import com.sybero.desktop.naps.Utils;
import com.sybero.desktop.ui.InternalFrameHost;
import com.sybero.desktop.ui.OkCancelDialog;
import com.sybero.desktop.ui.SwingUpdatePanel;
import com.sybero.desktop.ui.WindowHelper;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.desktop.util.FileManager;
import com.sybero.desktop.util.GlobalSettings;
import com.sybero.desktop.util.PathNode;
import com.sybero.desktop.util.TimeUtils;
import com.sybero.desktop.util.io.DiskSpaceFormat;
import com.sybero.util.ComponentUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoField;
import java.util.Collection;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoundedRangeModel;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTree;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

/**
 * The Logger/Replayer JavaBean.
 */
public class LoggerPanel extends SwingUpdatePanel implements PropertyChangeListener, Closeable {
	/**
	 * Base border title. updateTitle extends it with counts, and the replay conflict message in
	 * doCommand quotes it.
	 */
	static final private String TITLE = "Logger/Replayer";
	/**
	 * updateUIState puts this animated icon on the pause button while the logger or the replayer
	 * is paused, and UNPAUSED otherwise.
	 */
	static final private ImageIcon PAUSED = new ImageIcon(LoggerPanel.class.getResource("/com/sybero/desktop/resources/media-playback-pause-anim.gif"));
	static final private ImageIcon UNPAUSED = new ImageIcon(LoggerPanel.class.getResource("/com/sybero/desktop/resources/media-playback-pause.png"));
	/**
	 * One static formatter turns byte counts into readable sizes. The disk space task uses it, and
	 * so do the file info dialog and the file field tooltip.
	 */
	static final private DiskSpaceFormat format = new DiskSpaceFormat();

	/**
	 * Display nanosecond high-resolution timestamps.
	 */
	private final TimeUtils nanoFormat =
			TimeUtils.getDateTimeFormat(true, Locale.US, TimeZone.getDefault());
	
	/**
	 * Display millisecond high-resolution timestamps. Useful for tooltips.
	 */
	private final TimeUtils milliFormat =
			TimeUtils.getDateTimeFormat(false, Locale.US, TimeZone.getDefault());
	
	/**
	 * Set only through setLogger. The server, the configuration and the logged row count are all
	 * reached through it, so it must be non-null before setServer or doCommand run.
	 */
	private SubscriptionLogger logger = null;
	/**
	 * Taken from the server's REPLAY publication provider in setServer. It is null while no server
	 * is attached, and every replay control checks or relies on this.
	 */
	private SubscriptionReplayer replayer = null;
	/**
	 * Latest replayer status snapshot, holding first, last and current timestamps. STATUS events
	 * write it while the replayer is stopped; stateChanged writes it while a replayer exists.
	 */
	private SubscriptionReplayer.ReplayStatus replayStatus = null;
	/**
	 * One-shot flag that is set just before the panel moves the slider itself.
	 * positionSliderStateChanged consumes it and skips exactly one change event, so a programmatic
	 * move is not echoed back to the replayer as a jump.
	 */
	private boolean bInsideSlider = false;
	/**
	 * For filePathField edits.
	 */
	private final AbstractTextFieldMonitor filePathFieldMonitor;
	/**
	 * Guards usableSpaceUpdate against overlapping runs. A run only proceeds after switching it
	 * from false to true, and it resets the flag in a finally block.
	 */
	private final AtomicBoolean ioTaskInProgress = new AtomicBoolean(false);
	/**
	 * Handle of the fixed-delay disk space task. rescheduleIOTask replaces it and killIOTask
	 * cancels it; the field is never cleared, so cancelling twice is harmless.
	 */
	private ScheduledFuture<?> ioTask = null;
	/**
	 * These menu items are supplied by the caller but enabled here. fileInfoMenuItem is enabled
	 * only when the log file exists as a readable regular file. configureSubscriptionsMenuItem is
	 * disabled by replay start or stepping forward, and stopReplayer enables it again.
	 */
	private JMenuItem fileInfoMenuItem = null;
	private JMenuItem configureSubscriptionsMenuItem = null;

	/** Creates new form LoggerPanel */
	public LoggerPanel(JMenuItem fileInfoMenuItem, JMenuItem configureSubscriptionsMenuItem) {
		// Must run first, because every statement below uses components that it creates.
		this.initComponents();
		this.fileInfoMenuItem = fileInfoMenuItem;
		this.configureSubscriptionsMenuItem = configureSubscriptionsMenuItem;
		// One listener instance serves both mouse motion (drag) and mouse press and release, so
		// the popup shown on press is the same one moved while dragging.
		SliderPopupListener sliderListener = new SliderPopupListener();
		// Do not consume the MouseEvents so that JSlider
		// gets a chance to OS specifics like only left button
		positionSlider.addMouseMotionListener(sliderListener);
		positionSlider.addMouseListener(sliderListener);
		// Create an edit event handler for the filePath field.
		this.filePathFieldMonitor = new AbstractTextFieldMonitor() {
			
			// Nothing is needed when an edit begins; only the completed text matters.
			@Override
			protected void editStarted() {
			}

			@Override
			protected void editCompleted(String oldText, String newText) throws Property.PropertyValidationException {
				// An empty field becomes an empty File path, which updateFileField stores as an
				// empty log file name instead of resolving it to the working directory.
				updateFileField(new File(newText));
			}
		};
		// commitEdit on this monitor is called before record, play and step forward, so a
		// half-typed file name is applied before the file is used.
		this.filePathFieldMonitor.setTextComponent(this.fileField);
		// The custom renderer builds tooltips for leaf publications. JTree shows renderer tooltips
		// only once the tree is registered with the ToolTipManager, hence the next line.
		publicationTree.setCellRenderer(new TooltipPublicationTreeRenderer());
		ToolTipManager.sharedInstance().registerComponent(publicationTree);
		// The row counter stays hidden until a logging run starts successfully in doCommand.
		this.rowsLabel.setVisible(false);
		this.rowsField.setVisible(false);
	}

	/**
	 * call inside the UI thread
	 */
	@Override
	public void close() {
		// Stops disk polling before closing. The logger and replayer are closed but their
		// references stay set, so getLogger still returns the closed logger afterwards.
		killIOTask();
		final SubscriptionLogger log = this.getLogger();
		if (log != null) {
			log.close();
		}

		final SubscriptionReplayer rep = this.getReplayer();
		if (rep != null) {
			rep.close();
		}
		// Refreshes the buttons to match the closed logger and replayer.
		updateUIState();
	}

	public SubscriptionLogger getLogger() {
		return this.logger;
	}

	/**
	 * Replacing the logger keeps a fixed order. Updates are suspended, the panel's listener moves
	 * from the old logger to the new one, the file field and disk task are refreshed, and updates
	 * resume only if a logger is present. Passing the current logger again changes nothing except
	 * the title.
	 */
	public void setLogger(final SubscriptionLogger log) {
		if (this.logger != log) {
			killIOTask();
			this.setUpdating(false);
			if (this.logger != null) {
				this.logger.removePropertyChangeListener(this);
			}
			this.logger = log;
			if (this.logger != null) {
				// updateFileFieldTooltip already reschedules the disk task. The call two lines
				// down cancels that task and starts a fresh one, so one task ends up running.
				this.updateFileFieldTooltip(log.getConfiguration().getLogFile());
				this.logger.addPropertyChangeListener(this);
				rescheduleIOTask();
			}
			// Periodic updates are only re-enabled when there is a logger for stateChanged to
			// read.
			this.setUpdating(this.logger != null);
			this.updateUIState();
		}
		this.updateTitle();
	}

	public SubscriptionReplayer getReplayer() {
		return this.replayer;
	}

	/**
	 * To ensure integrity of the object call this only from
	 * {@link #setServer(GenesisServer)}.
	 */
	private void setReplayer(final SubscriptionReplayer rep) {
		if (this.replayer != rep) {
			this.setUpdating(false);
			if (this.replayer != null) {
				this.replayer.removePropertyChangeListener(this);
			}

			this.replayer = rep;
			if (this.replayer != null) {
				this.replayer.addPropertyChangeListener(this);
			}
			this.setUpdating(this.replayer != null);
			this.updateUIState();
		}
	}
	
	/**
	 * Needs a non-null logger. If the logger was already bound to a server, the replayer is
	 * stopped first and that server is switched back to its live or demo provider. Then the new
	 * server's replayer is wired in and given the logger's configuration.
	 */
	public void setServer(final GenesisServer server) {
		if (logger.getServer() != null) {
			stopReplayer(true);
		}
		logger.setServer(server);

		if (server != null) {
			// The server's REPLAY provider must be a SubscriptionReplayer; any other type fails
			// here with a ClassCastException.
			SubscriptionReplayer replayer = (SubscriptionReplayer) server.getPublicationProvider(PublicationProvider.ProviderEnum.REPLAY);
			this.setReplayer(replayer);
			replayer.setConfiguration(logger.getConfiguration());
			// A failed sync leaves the replayer attached; the problem shows up when the user acts
			// on the replay controls.
			try {
				replayer.sync();
			} catch (ExtendedFieldValidationException e) {
				// Ignore replayer configuration sync failure here
				// the user will handle it later at UI controls
			}
		} else {
			// Without a server there is no replay source, so the replayer listener is detached and
			// the replay controls go idle.
			this.setReplayer(null);
		}
		this.updateTitle();
	}

	/**
	 * Pushes one configuration object to both the logger and the replayer. The replayer then
	 * resyncs and ignores validation failures, as setServer does.
	 */
	public void setConfiguration(final SubscriptionLogger.Configuration configuration) {
		if (logger != null) {
			logger.setConfiguration(configuration);
		}
		if (replayer != null) {
			replayer.setConfiguration(configuration);
			try {
				replayer.sync();
			} catch (ExtendedFieldValidationException ignore) {
			}
		}
	}

	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		// Events come from both the logger and the replayer, and their State values are compared
		// as strings. Every case except STATUS falls through to updateUIState at the end.
		switch (evt.getPropertyName()) {

			case "State":
				// A run that has just stopped, from Running or Paused, leaves a finished file. The
				// replayer is resynced and the tooltip is re-read to show the final size. The
				// slider labels are re-enabled but the slider itself is not. Stepping forward is
				// allowed from the start again, and stepping backward is not.
				if (((evt.getOldValue().equals("Running")) || (evt.getOldValue().equals("Paused"))) && (evt.getNewValue().equals("Stopped"))) {
					// When Replayer.STATUS goes to Stopped logger file is
					// closed and replayer updates the file size field too
					try {
						getReplayer().sync();
					} catch (ExtendedFieldValidationException ignore) {
					}
					updateFileFieldTooltip(logger.getConfiguration().getLogFile());
					setSliderComponentsEnabled(true);
					this.positionSlider.setEnabled(false);
					this.rowsField.setEnabled(false);
					this.stepBackwardButton.setEnabled(false);
					this.stepForwardButton.setEnabled(true);
				} else {
					// Once a run starts from Stopped, the slider and its labels are enabled only
					// if the logger is not recording.
					if ((evt.getOldValue().equals("Stopped")) && ((evt.getNewValue().equals("Paused") || evt.getNewValue().equals("Running")))) {
						setSliderComponentsEnabled(!getLogger().isRunning());
					}
				}
				break;

			// Nothing specific to do; falling through to updateUIState is enough.
			case "Server":
				break;

			case "CONFIGURATION":
				final SubscriptionLogger.Configuration oldConfig = (SubscriptionLogger.Configuration) evt.getOldValue();
				final String fileName = ((SubscriptionLogger.Configuration) evt.getNewValue()).getLogFile();
				// Acts only when the log file name differs between the old and new configurations.
				// An unchanged file keeps the row counter and tooltip as they are.
				if (!fileName.equals(oldConfig.getLogFile())) {
					if (!this.getLogger().isRunning()) {
						// Do not hide the field if we still have data queued up to log
						// Only hide it the next time the logger is actually started
						this.rowsLabel.setVisible(false);
						this.rowsField.setVisible(false);
					}
					// Also sets the file field text and enables or disables the file info menu
					// item for the new file.
					this.updateFileFieldTooltip(fileName);
				}
				break;
			case "Publications":
				// Publication counts appear in the title, so the title is rebuilt.
				this.updateTitle();
				break;

			case "Error":
				final Exception err = (Exception) evt.getNewValue();
				// Errors reported by the logger or replayer are logged at SEVERE and then fall
				// through to updateUIState.
				LoggingManager.getDefault().standard().log(Level.SEVERE, err.getLocalizedMessage(), err);
				break;
				
			case "STATUS":
				SubscriptionReplayer replay = getReplayer();
				// Only a stopped replayer's status sets up the slider range. While replay runs,
				// stateChanged moves the slider instead.
				if (replay.isStopped()) {
					final SubscriptionReplayer.ReplayStatus rStatus = (SubscriptionReplayer.ReplayStatus) evt.getNewValue();
					this.replayStatus = rStatus;
					final Instant beginTimeStamp = rStatus.getFirstTS();
					// A missing first timestamp means the log file has no publication lines yet.
					if (beginTimeStamp != null) {
						// A non empty log file
						final Instant endTimeStamp = rStatus.getLastTS();
						final Instant curTimeStamp = rStatus.getCurrentTS();
						beginTimeLabel.setText("<html>" + this.nanoFormat.format(beginTimeStamp));
						currentTimeLabel.setText("<html>Current: " + (curTimeStamp == null ? "" : this.nanoFormat.format(curTimeStamp)));
						endTimeLabel.setText("<html>" + this.nanoFormat.format(endTimeStamp));
						Duration.between(beginTimeStamp, endTimeStamp);
						// The slider works in whole epoch seconds cast to int. For example, begin
						// 1000.7 s and end 1095.2 s give a range of 1000 to 1095 and a tick
						// spacing of 95 / 10 = 9. A span under 10 s would give 0, which the max
						// clamps to 1.
						final int endSeconds = (int) endTimeStamp.getLong(ChronoField.INSTANT_SECONDS);
						final int beginSeconds = (int) beginTimeStamp.getLong(ChronoField.INSTANT_SECONDS);
						// With no current position the slider starts at the beginning.
						int curSeconds = curTimeStamp != null ? (int) curTimeStamp.getLong(ChronoField.INSTANT_SECONDS) : beginSeconds;
						final int tickSpacing = Math.max((endSeconds - beginSeconds) / 10, 1);
						// Marking the model as adjusting keeps positionSliderStateChanged from
						// sending a jump while the range is rebuilt.
						positionSlider.setValueIsAdjusting(true);
						try {
							// Clamps the current second into the file's range. For example, with
							// range 1000 to 1095, a current 1100 becomes 1095 and a current 990
							// becomes 1000.
							if (curSeconds > endSeconds) {
								curSeconds = endSeconds;
							} else if (curSeconds < beginSeconds) {
								curSeconds = beginSeconds;
							}
							final BoundedRangeModel model = positionSlider.getModel();
							// Sets value, minimum and maximum in one model call, keeping the
							// existing extent, so listeners never see a half-updated range.
							model.setRangeProperties(curSeconds, model.getExtent(), beginSeconds, endSeconds, true);
							positionSlider.setMajorTickSpacing(tickSpacing);
						} finally {
							// Ending the adjusting state fires one more change event. The flag is
							// raised first so that event does not turn into a jump.
							bInsideSlider = true;
							positionSlider.setValueIsAdjusting(false);
						}
					} else {
						// empty log file, clear the slider labels
						beginTimeLabel.setText("<Start>");
						currentTimeLabel.setText("Current: ");
						endTimeLabel.setText("<End>");
					}
				}
				// Returns here so STATUS updates, which may arrive often, skip the full
				// updateUIState pass.
				return;
		}
		this.updateUIState();
	}

	/**
	 * @see javax.swing.event.ChangeListener#stateChanged(ChangeEvent)
	 */
	@Override
	public void stateChanged(final ChangeEvent evt) {
		// Periodic update of the logged rows count.
		// Also periodically update current position slider.
		final SubscriptionReplayer replay = this.getReplayer();
		// While a replayer exists, its status is re-read on every tick. A running replay moves the
		// slider and the skip and step buttons, then returns. The logged row count is refreshed
		// only when there is no replayer or it is not running.
		if (replay != null) {
			this.replayStatus = replay.getStatus();

			final Instant curTimeStamp = replayStatus.getCurrentTS();

			if (replay.isRunning()) {
				if (curTimeStamp != null) {
					// Leaves the slider alone while the user is dragging it.
					if (positionSlider.getValueIsAdjusting())
						return;  // let the user override with his choice
					currentTimeLabel.setText("<html>Current: " + this.nanoFormat.format(curTimeStamp));
					// Raised before setValue so the resulting change event is consumed and not
					// sent back as a jump.
					bInsideSlider = true;
					positionSlider.setValue((int) curTimeStamp.getLong(ChronoField.INSTANT_SECONDS));
					final Instant beginTimeStamp = replayStatus.getFirstTS();
					final Instant endTimeStamp = replayStatus.getLastTS();
					// Skipping backward needs a current position after the first timestamp;
					// skipping forward needs one before the last timestamp.
					boolean enableBtn = curTimeStamp.compareTo(beginTimeStamp) > 0;
					this.skipBackwardButton.setEnabled(enableBtn);
					
					enableBtn = curTimeStamp.compareTo(endTimeStamp) < 0;
					this.skipForwardButton.setEnabled(enableBtn);
					// While paused, stepping backward stays possible at the first timestamp if the
					// stepping index is 0 or more. Stepping forward stays possible at the last
					// timestamp until the index reaches queue size minus one. For example, with a
					// queue of 5, index 4 disables step forward.
					if (replay.isPaused()) {
						enableBtn = this.skipBackwardButton.isEnabled();
						if (!enableBtn) {
							enableBtn = replayStatus.getSteppingIndex() >= 0;
						}
						this.stepBackwardButton.setEnabled(enableBtn);
						
						enableBtn = this.skipForwardButton.isEnabled();
						if (!enableBtn) {
							enableBtn = replayStatus.getSteppingIndex() < (replayStatus.getQueueSize() - 1);
						}
						this.stepForwardButton.setEnabled(enableBtn);
					}
				}
				return;
			}
		}
		// Shown only while a logging run is visible. The count comes straight from the logger on
		// each periodic tick.
		this.rowsField.setText(String.valueOf(this.getLogger().getLoggedRows()));
	}

	private void setSliderComponentsEnabled(final boolean value) {
		// The slider and its three time labels are enabled or disabled together.
		ComponentUtils.forEach(c -> c.setEnabled(value), positionSlider, beginTimeLabel, currentTimeLabel, endTimeLabel);
	}

	/**
	 * Builds the border title from the current state. With the replayer running or the server
	 * already on its REPLAY provider it reads like "Logger/Replayer (replaying) 12 publications".
	 * Otherwise it is "Logger/Replayer (logging) 3 subscriptions" while recording, or
	 * "Logger/Replayer: 3 subscriptions".
	 */
	private void updateTitle() {
		final SubscriptionLogger log = this.getLogger();
		final SubscriptionReplayer rep = this.getReplayer();
		// initComponents installs a TitledBorder, and this cast depends on it staying that type.
		final TitledBorder tb = (TitledBorder) this.getBorder();
		if (log == null) {
			tb.setTitle(TITLE);
		} else {
			final GenesisServer svr = log.getServer();
			final boolean isReplaying = rep != null && (rep.isRunning() || (svr != null && svr.isAPublicationProvider(PublicationProvider.ProviderEnum.REPLAY)));
			if (isReplaying) {
				tb.setTitle(TITLE + " (replaying) " + Integer.toString(rep.size()) + " publications");
			} else {
				tb.setTitle(TITLE + (log.isRunning() ? " (logging) " : ": ") + Integer.toString(log.size()) + " subscriptions");
			}
		}
		this.repaint();
	}

	/**
	 * Displays a system file chooser window.
	 */
	public void doSelectFileAction(final ActionEvent evt) {
		// Opens the chooser in a fixed subfolder of its default directory. If the canonical path
		// cannot be resolved, the default directory is kept. The current log file is preselected,
		// and only an approved choice reaches updateFileField.
		final JFileChooser jfc = new FileManager.Selector();
		final File dir = jfc.getCurrentDirectory();
		try {
			jfc.setCurrentDirectory(new File(dir.getCanonicalPath() + "/MissionView"));
		} catch (IOException ignore) {
		}
		jfc.setSelectedFile(new File(getLogger().getConfiguration().getLogFile()));
		if (JFileChooser.APPROVE_OPTION == jfc.showDialog(this, "Select Log File")) {
			this.updateFileField(jfc.getSelectedFile());
		}
	}

	/**
	 * Displays the log file info window.
	 */
	public void doFileInfoAction() {
		// Reads the path from the field text, trimmed, not from the configuration, so an edit that
		// has not been committed is what gets inspected.
		final Path path = Paths.get(this.fileField.getText().trim(), "");
		this.fileNameLabel.setText(path.toAbsolutePath().toString());
		// use dialog instead chooser
		final OkCancelDialog dialog = new OkCancelDialog.OkDialog(this, this.fileInfoPanel);
		dialog.setTitle("Log File Information: " + this.fileNameLabel.getText());
		final WindowHelper.DialogHelper helper = new WindowHelper.DialogHelper(dialog);
		helper.setErrorIcon(DesktopUtils.error32);
		helper.setMouseEnabled(false);	// makes tooltip activations more responsive
		// Placeholder root, replaced below by the tree built from the file header.
		PathNode root = new PathNode<LogHeaderFormat.PublicationInfo>("Publications"); 
		try {
			// Any failure to read the header or the file size shows an error box and returns
			// before the dialog opens. The publication tree keeps the model from the previous
			// successful call.
			final SubscriptionReplayer.LogInfo logInfo = SubscriptionReplayer.getLogInfo(path);
			root = Utils.buildPubInfoTreeModel(logInfo.getPublicationInfo());
			this.serverNameLabel.setText(logInfo.getHost());
			this.startTimeLabel.setText(logInfo.getDate());
			this.formatVersionLabel.setText(logInfo.getFileHeader().getVersion().name());
			// Log files without a stored time zone leave this label blank.
			this.timeZoneLabel.setText(logInfo.getFileHeader().getTimeZone() == null ? "" : logInfo.getFileHeader().getTimeZone().getDisplayName());
			final long fileSize = Files.size(path);
			// The size is shown twice, once formatted and once as a raw byte count.
			this.fileSizeLabel.setText(format.format(fileSize) + " (" + fileSize + " bytes)");
			this.numPublicationsLabel.setText(String.valueOf(logInfo.getPublicationCount()));
			this.firstPublicationTimeLabel.setText(this.nanoFormat.format(logInfo.getFirstTS()));
			this.lastPublicationTimeLabel.setText(this.nanoFormat.format(logInfo.getLastTS()));
		} catch (ExtendedFieldValidationException e) {
			helper.error(ExtendedFieldValidationException.combine(e.getExtendedMessage()));
			JOptionPane.showMessageDialog(this, e.getExtendedMessage(), "Log File Error", JOptionPane.ERROR_MESSAGE);
			return;
		} catch (IOException ioe) {
			helper.error(ExtendedFieldValidationException.combine(ioe.getLocalizedMessage()));
			JOptionPane.showMessageDialog(this, ioe.getLocalizedMessage(), "Log File Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The tree model is replaced only after every label has been filled, so a failed read
		// leaves the old tree in place.
		this.publicationTree.setModel(new DefaultTreeModel(root));
		// Row 0 is the root, so this expands its first child.
		this.publicationTree.expandRow(1); 
		dialog.setLocationRelativeTo(this);
		dialog.pack();
		dialog.showDialog();
	}

	/**
	 * Replaces any running task. The new one runs at once and then 5 s after each run finishes.
	 * With a fixed delay, a slow file store check cannot make runs pile up.
	 */
	private void rescheduleIOTask() {
		this.killIOTask();

		this.ioTask = ExecutorServices.getDefault().getScheduledService().scheduleWithFixedDelay(this::usableSpaceUpdate, 0, 5, TimeUnit.SECONDS);
	}

	/**
	 * Cancels with interruption. The handle is kept, so calling this again after cancellation does
	 * nothing further.
	 */
	private void killIOTask() {
		if (this.ioTask != null) {
			this.ioTask.cancel(true);
		}
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is
	 * always regenerated by the Form Editor.
	 */
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        // This panel is never added to the logger panel; doFileInfoAction uses it as the content
        // of the file info dialog.
        fileInfoPanel = new javax.swing.JPanel();
        jSplitPane1 = new javax.swing.JSplitPane();
        jScrollPane1 = new javax.swing.JScrollPane();
        publicationTree = new javax.swing.JTree();
        infoPanel = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        fileNameLabel = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        formatVersionLabel = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        serverNameLabel = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        startTimeLabel = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        timeZoneLabel = new javax.swing.JLabel();
        jLabel8 = new javax.swing.JLabel();
        fileSizeLabel = new javax.swing.JLabel();
        jLabel9 = new javax.swing.JLabel();
        numPublicationsLabel = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        firstPublicationTimeLabel = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        lastPublicationTimeLabel = new javax.swing.JLabel();
        fillerLabel = new javax.swing.JLabel();
        recordButton = new javax.swing.JButton();
        playButton = new javax.swing.JButton();
        pauseButton = new javax.swing.JButton();
        stopButton = new javax.swing.JButton();
        rowsLabel = new javax.swing.JLabel();
        rowsField = new javax.swing.JTextField();
        diskLabel = new javax.swing.JLabel();
        diskSpaceLabel = new javax.swing.JTextField();
        fileLabel = new javax.swing.JLabel();
        fileField = new javax.swing.JTextField();
        fileButton = new javax.swing.JButton();
        scrubPanel = new javax.swing.JPanel();
        skipBackwardButton = new javax.swing.JButton();
        stepBackwardButton = new javax.swing.JButton();
        stepForwardButton = new javax.swing.JButton();
        skipForwardButton = new javax.swing.JButton();
        positionSlider = new javax.swing.JSlider();
        beginTimeLabel = new javax.swing.JLabel();
        currentTimeLabel = new javax.swing.JLabel();
        endTimeLabel = new javax.swing.JLabel();

        fileInfoPanel.setMinimumSize(new java.awt.Dimension(600, 250));
        fileInfoPanel.setName("fileInfoPanel"); // NOI18N
        fileInfoPanel.setPreferredSize(new java.awt.Dimension(560, 350));
        fileInfoPanel.setLayout(new java.awt.GridBagLayout());

        jSplitPane1.setName("jSplitPane1"); // NOI18N

        jScrollPane1.setMinimumSize(new java.awt.Dimension(200, 23));
        jScrollPane1.setName("jScrollPane1"); // NOI18N
        jScrollPane1.setPreferredSize(new java.awt.Dimension(200, 322));

        publicationTree.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Placeholder model shown until the file info dialog loads a log header.
        publicationTree.setModel(new DefaultTreeModel(new PathNode("Publications")));
        publicationTree.setLargeModel(true);
        publicationTree.setName("publicationTree"); // NOI18N
        publicationTree.setRowHeight(18);
        jScrollPane1.setViewportView(publicationTree);

        jSplitPane1.setLeftComponent(jScrollPane1);

        infoPanel.setMinimumSize(new java.awt.Dimension(350, 200));
        infoPanel.setName("infoPanel"); // NOI18N
        infoPanel.setPreferredSize(new java.awt.Dimension(200, 200));
        infoPanel.setLayout(new java.awt.GridBagLayout());

        jLabel1.setText("File Name:");
        jLabel1.setName("jLabel1"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 5, 5);
        infoPanel.add(jLabel1, gridBagConstraints);

        fileNameLabel.setName("fileNameLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 5, 5);
        infoPanel.add(fileNameLabel, gridBagConstraints);

        jLabel2.setText("Format Version:");
        jLabel2.setName("jLabel2"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
        infoPanel.add(jLabel2, gridBagConstraints);

        formatVersionLabel.setName("formatVersionLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
        infoPanel.add(formatVersionLabel, gridBagConstraints);

        jLabel3.setText("Server Name:");
        jLabel3.setToolTipText("The SybeRo server that published the logged subscriptions");
        jLabel3.setName("jLabel3"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
        infoPanel.add(jLabel3, gridBagConstraints);

        serverNameLabel.setName("serverNameLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
        infoPanel.add(serverNameLabel, gridBagConstraints);

        jLabel5.setText("File Creation:");
        jLabel5.setToolTipText("The local time when this log file was created");
        jLabel5.setName("jLabel5"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
        infoPanel.add(jLabel5, gridBagConstraints);

        startTimeLabel.setName("startTimeLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
        infoPanel.add(startTimeLabel, gridBagConstraints);

        jLabel7.setText("Time Zone:");
        jLabel7.setToolTipText("ASCII timestamps logged in this time zone");
        jLabel7.setName("jLabel7"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
        infoPanel.add(jLabel7, gridBagConstraints);

        timeZoneLabel.setName("timeZoneLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
        infoPanel.add(timeZoneLabel, gridBagConstraints);

        jLabel8.setText("File Size:");
        jLabel8.setToolTipText("ASCII timestamps logged in this time zone");
        jLabel8.setName("jLabel8"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
        infoPanel.add(jLabel8, gridBagConstraints);

        fileSizeLabel.setToolTipText("");
        fileSizeLabel.setName("fileSizeLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
        infoPanel.add(fileSizeLabel, gridBagConstraints);

        jLabel9.setText("Number of Publications:");
        jLabel9.setName("jLabel9"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
        infoPanel.add(jLabel9, gridBagConstraints);

        numPublicationsLabel.setName("numPublicationsLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
        infoPanel.add(numPublicationsLabel, gridBagConstraints);

        jLabel6.setText("First Publication Timestamp:");
        jLabel6.setToolTipText("The timestamp of the first publication line in the log file");
        jLabel6.setName("jLabel6"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
        infoPanel.add(jLabel6, gridBagConstraints);

        firstPublicationTimeLabel.setName("firstPublicationTimeLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
        infoPanel.add(firstPublicationTimeLabel, gridBagConstraints);

        jLabel11.setText("Last Publication Timestamp:");
        jLabel11.setToolTipText("The timestamp of the last publication line in the log file");
        jLabel11.setName("jLabel11"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
        infoPanel.add(jLabel11, gridBagConstraints);

        lastPublicationTimeLabel.setName("lastPublicationTimeLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
        infoPanel.add(lastPublicationTimeLabel, gridBagConstraints);

        fillerLabel.setName("fillerLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        infoPanel.add(fillerLabel, gridBagConstraints);

        jSplitPane1.setRightComponent(infoPanel);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        fileInfoPanel.add(jSplitPane1, gridBagConstraints);

        // updateTitle casts this border to TitledBorder and rewrites its text.
        setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Logger/Replayer", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.BELOW_TOP));
        setLayout(new java.awt.GridBagLayout());

        recordButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/media-record.png"))); // NOI18N
        recordButton.setToolTipText("Start Logger");
        // doCommand dispatches by comparing the event's command with each button's action command,
        // so these strings must stay distinct.
        recordButton.setActionCommand("Run");
        recordButton.setBorderPainted(false);
        recordButton.setContentAreaFilled(false);
        recordButton.setFocusPainted(false);
        recordButton.setFocusable(false);
        recordButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        recordButton.setName("recordButton"); // NOI18N
        recordButton.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/media-record-ro.png"))); // NOI18N
        recordButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doCommand(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        add(recordButton, gridBagConstraints);

        playButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/media-playback-start.png"))); // NOI18N
        playButton.setToolTipText("Start Replayer");
        playButton.setActionCommand("Replay");
        playButton.setBorderPainted(false);
        playButton.setContentAreaFilled(false);
        playButton.setFocusPainted(false);
        playButton.setFocusable(false);
        playButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        playButton.setName("playButton"); // NOI18N
        playButton.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/media-playback-start-ro.png"))); // NOI18N
        playButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doCommand(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        add(playButton, gridBagConstraints);

        pauseButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/media-playback-pause.png"))); // NOI18N
        pauseButton.setToolTipText("Pause");
        pauseButton.setActionCommand("Pause");
        pauseButton.setBorderPainted(false);
        pauseButton.setContentAreaFilled(false);
        // Pause and stop stay disabled until updateUIState sees a running logger or replayer.
        pauseButton.setEnabled(false);
        pauseButton.setFocusPainted(false);
        pauseButton.setFocusable(false);
        pauseButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        pauseButton.setName("pauseButton"); // NOI18N
        pauseButton.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/media-playback-pause-ro.png"))); // NOI18N
        pauseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doCommand(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        add(pauseButton, gridBagConstraints);

        stopButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/media-playback-stop.png"))); // NOI18N
        stopButton.setToolTipText("Stop");
        stopButton.setActionCommand("Stop");
        stopButton.setBorderPainted(false);
        stopButton.setContentAreaFilled(false);
        stopButton.setEnabled(false);
        stopButton.setFocusPainted(false);
        stopButton.setFocusable(false);
        stopButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        stopButton.setName("stopButton"); // NOI18N
        stopButton.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/media-playback-stop-ro.png"))); // NOI18N
        stopButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doCommand(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        add(stopButton, gridBagConstraints);

        rowsLabel.setText("File Rows");
        rowsLabel.setName("rowsLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 7, 0, 0);
        add(rowsLabel, gridBagConstraints);

        rowsField.setEditable(false);
        rowsField.setMinimumSize(new java.awt.Dimension(120, 22));
        rowsField.setName("rowsField"); // NOI18N
        rowsField.setPreferredSize(new java.awt.Dimension(120, 22));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        add(rowsField, gridBagConstraints);

        diskLabel.setText("Disk Space");
        diskLabel.setName("diskLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 7, 0, 0);
        add(diskLabel, gridBagConstraints);

        diskSpaceLabel.setEditable(false);
        diskSpaceLabel.setEnabled(false);
        diskSpaceLabel.setMinimumSize(new java.awt.Dimension(120, 22));
        diskSpaceLabel.setName("diskSpaceLabel"); // NOI18N
        diskSpaceLabel.setPreferredSize(new java.awt.Dimension(120, 22));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 0;
        // A gridwidth of -1 is GridBagConstraints.RELATIVE: the field fills the row up to the last
        // cell.
        gridBagConstraints.gridwidth = -1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        add(diskSpaceLabel, gridBagConstraints);

        fileLabel.setText("Log File");
        fileLabel.setName("fileLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 7, 0, 0);
        add(fileLabel, gridBagConstraints);

        fileField.setMinimumSize(new java.awt.Dimension(150, 22));
        fileField.setName("fileField"); // NOI18N
        fileField.setPreferredSize(new java.awt.Dimension(150, 22));
        gridBagConstraints = new java.awt.GridBagConstraints();
        // The file field spans columns 6 to 8, and the chooser button takes column 9 on the same
        // row.
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 5, 0, 0);
        add(fileField, gridBagConstraints);

        fileButton.setText("...");
        fileButton.setToolTipText("Select log file");
        fileButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        fileButton.setName("fileButton"); // NOI18N
        fileButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doSelectFile(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 9;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 0, 0, 0);
        add(fileButton, gridBagConstraints);

        scrubPanel.setBackground(new java.awt.Color(255, 255, 255));
        scrubPanel.setName("scrubPanel"); // NOI18N
        scrubPanel.setOpaque(false);
        scrubPanel.setLayout(new java.awt.GridBagLayout());

        skipBackwardButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/media-skip-backward.png"))); // NOI18N
        skipBackwardButton.setToolTipText("Skip backward");
        skipBackwardButton.setActionCommand("SkipBack");
        skipBackwardButton.setBorderPainted(false);
        skipBackwardButton.setContentAreaFilled(false);
        skipBackwardButton.setEnabled(false);
        skipBackwardButton.setFocusPainted(false);
        skipBackwardButton.setFocusable(false);
        skipBackwardButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        skipBackwardButton.setName("skipBackwardButton"); // NOI18N
        skipBackwardButton.setPreferredSize(new java.awt.Dimension(30, 30));
        skipBackwardButton.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/media-skip-backward-ro.png"))); // NOI18N
        skipBackwardButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doCommand(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        scrubPanel.add(skipBackwardButton, gridBagConstraints);

        stepBackwardButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/media-step-backward.png"))); // NOI18N
        stepBackwardButton.setToolTipText("Step backward");
        stepBackwardButton.setActionCommand("StepBack");
        stepBackwardButton.setBorderPainted(false);
        stepBackwardButton.setContentAreaFilled(false);
        stepBackwardButton.setEnabled(false);
        stepBackwardButton.setFocusPainted(false);
        stepBackwardButton.setFocusable(false);
        stepBackwardButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        stepBackwardButton.setName("stepBackwardButton"); // NOI18N
        stepBackwardButton.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/media-step-backward-ro.png"))); // NOI18N
        stepBackwardButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doCommand(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        scrubPanel.add(stepBackwardButton, gridBagConstraints);

        stepForwardButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/media-step-forward.png"))); // NOI18N
        stepForwardButton.setToolTipText("Step forward");
        stepForwardButton.setActionCommand("StepForward");
        stepForwardButton.setBorderPainted(false);
        stepForwardButton.setContentAreaFilled(false);
        stepForwardButton.setFocusPainted(false);
        stepForwardButton.setFocusable(false);
        stepForwardButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        stepForwardButton.setName("stepForwardButton"); // NOI18N
        stepForwardButton.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/media-step-forward-ro.png"))); // NOI18N
        stepForwardButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doCommand(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        scrubPanel.add(stepForwardButton, gridBagConstraints);

        skipForwardButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/media-skip-forward.png"))); // NOI18N
        skipForwardButton.setToolTipText("Skip forward");
        skipForwardButton.setActionCommand("SkipForward");
        skipForwardButton.setBorderPainted(false);
        skipForwardButton.setContentAreaFilled(false);
        skipForwardButton.setEnabled(false);
        skipForwardButton.setFocusPainted(false);
        skipForwardButton.setFocusable(false);
        skipForwardButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        skipForwardButton.setName("skipForwardButton"); // NOI18N
        skipForwardButton.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/media-skip-forward-ro.png"))); // NOI18N
        skipForwardButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doCommand(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        scrubPanel.add(skipForwardButton, gridBagConstraints);

        positionSlider.setMajorTickSpacing(10);
        positionSlider.setPaintTicks(true);
        positionSlider.setValue(0);
        positionSlider.setDoubleBuffered(true);
        // The slider stays disabled with its default range until a STATUS event from a stopped
        // replayer sets the epoch second range.
        positionSlider.setEnabled(false);
        positionSlider.setFocusable(false);
        positionSlider.setName("positionSlider"); // NOI18N
        positionSlider.setOpaque(false);
        // Every slider change goes to positionSliderStateChanged, including changes the panel
        // makes itself; bInsideSlider filters those out.
        positionSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                positionSliderStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        scrubPanel.add(positionSlider, gridBagConstraints);

        beginTimeLabel.setText("<Start>");
        beginTimeLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        beginTimeLabel.setName("beginTimeLabel"); // NOI18N
        beginTimeLabel.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 7, 0, 0);
        scrubPanel.add(beginTimeLabel, gridBagConstraints);

        currentTimeLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        currentTimeLabel.setText("Current:");
        currentTimeLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        currentTimeLabel.setName("currentTimeLabel"); // NOI18N
        currentTimeLabel.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 7, 0, 0);
        scrubPanel.add(currentTimeLabel, gridBagConstraints);

        endTimeLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        endTimeLabel.setText("<End>");
        endTimeLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        endTimeLabel.setName("endTimeLabel"); // NOI18N
        endTimeLabel.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 7, 0, 0);
        scrubPanel.add(endTimeLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        // The scrub panel takes row 2 across all columns and absorbs extra vertical space.
        add(scrubPanel, gridBagConstraints);
    }

    /**
     * Every button's action lands here and branches on the command string. Each branch ends with
     * updateTitle, so the border reflects the new logging or replay state.
     */
    private void doCommand(final ActionEvent evt) {
        final String cmdStr = evt.getActionCommand();
        final Logger log = LoggingManager.getDefault().standard();
        if (cmdStr.equals(this.recordButton.getActionCommand())) {
            // Applies any pending file name edit to the configuration before the logger opens the
            // file.
            this.filePathFieldMonitor.commitEdit();
            try {
                final SubscriptionLogger log1 = this.getLogger();
                try {
                    // The global setting decides whether an existing file is overwritten silently.
                    // Without it, an existing file throws FileAlreadyExistsException, and the user
                    // is asked before retrying with overwrite on. Answering no leaves the logger
                    // stopped.
                    log1.setOverwrite(GlobalSettings.getBoolean("Logger.alwaysOverwriteFile"));
                    log1.start();
                    // The row counter appears only after start succeeds.
                    this.rowsLabel.setVisible(true);
                    this.rowsField.setVisible(true);
                    this.rowsField.setEnabled(true);
                } catch (final FileAlreadyExistsException faeEx) {
                    final String fileName = log1.getConfiguration().getLogFile();
					if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this, new String[] { fileName, "Already exists. Ok to overwrite?" }, "File Exists", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
                        log1.setOverwrite(true);
                        log1.start();
                        this.rowsLabel.setVisible(true);
                        this.rowsField.setVisible(true);
                        this.rowsField.setEnabled(true);
                    }
                }
            } catch (final IOException ioEx) {
                // IO failures are logged and shown with the exception text, while validation
                // failures below show only their extended message.
                log.log(Level.SEVERE, ioEx.getLocalizedMessage(), ioEx);
                JOptionPane.showMessageDialog(this, ioEx.toString(), "Start Error", JOptionPane.ERROR_MESSAGE);
            } catch (final ExtendedFieldValidationException ioEx) {
                JOptionPane.showMessageDialog(this, ioEx.getExtendedMessage(), "Start Error", JOptionPane.ERROR_MESSAGE);
            }
        } else if (cmdStr.equals(this.playButton.getActionCommand())) {
            this.filePathFieldMonitor.commitEdit();
            SubscriptionReplayer rr = this.getReplayer();
            GenesisServer svr = this.logger.getServer();
            // Records whether this call switches the server to its replay provider, so the catch
            // block below only undoes a switch made here.
            final boolean setReplay = !svr.isAPublicationProvider(PublicationProvider.ProviderEnum.REPLAY);
            try {
                // Make sure only one publication source exists for a live server
				Collection<?> frames = InternalFrameHost.search(LogTableInternalPane.class, InternalFrameHost.SearchParams.all(true));
                // More than one log table frame means another one may be replaying into the same
                // server. Any frame other than the one holding this panel that uses the same
                // server instance blocks the start.
                if (frames.size() > 1) {
                    // need at least (2) - one with the Logger/Replayer panel and one with the table
					LogTableInternalPane pane = ComponentUtils.find(this, LogTableInternalPane.class);
                    for (Object item : frames) {
						LogTableInternalPane logPane = (LogTableInternalPane) item;
                        if (logPane != pane && svr == logPane.getServer()) {
							JOptionPane.showMessageDialog(this, "Live server '" + svr.toString() + "' is already configured with a\n" + "replay publication source. Only one " + TITLE + "\n" + "window per live server during replay is allowed.", "Start Error", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                    }
                }
                if (setReplay) {
                    // The server must publish from the replayer before START, otherwise replayed
                    // data has no route to subscribers.
                    svr.makePublicationProvider(PublicationProvider.ProviderEnum.REPLAY);
                }
                rr.performCommand(SubscriptionReplayer.CommandEnum.START);
                // Subscriptions cannot be reconfigured during replay; stopReplayer enables the
                // item again.
                this.configureSubscriptionsMenuItem.setEnabled(false);
            } catch (ExtendedFieldValidationException ioEx) {
				VisualLogBuilder.create().component(this).message(ioEx.getExtendedMessage()).log(Level.SEVERE);
                // restore the previous publication source
                if (setReplay) {
                    // Restores the demo provider for a DemoServer and the live provider otherwise.
                    svr.makePublicationProvider(svr instanceof DemoServer ? PublicationProvider.ProviderEnum.DEMO : PublicationProvider.ProviderEnum.LIVE);
                }
            }
        } else if (cmdStr.equals(this.pauseButton.getActionCommand())) {
            SubscriptionLogger lg = getLogger();
            SubscriptionReplayer rr = getReplayer();
            // Pause toggles the logger's own paused flag, and also sends PAUSE to a running
            // replayer, so one click can affect both.
            if (lg.isRunning()) {
                lg.setPaused(!lg.isPaused());
            }
            try {
                if (rr != null && rr.isRunning()) {
                    rr.performCommand(SubscriptionReplayer.CommandEnum.PAUSE);
                }
            } catch (ExtendedFieldValidationException e) {
				JOptionPane.showMessageDialog(this, e.getExtendedMessage(), "Pause Error", JOptionPane.ERROR_MESSAGE);
            }
		} else if (cmdStr.equals(this.stopButton.getActionCommand())) {
            // Stop closes the logger unconditionally, then stops the replayer. A global setting
            // decides whether the server returns to its live or demo provider.
            this.getLogger().close();
            stopReplayer(GlobalSettings.getBoolean("Replayer.autoswithToLiveOnStop"));
		} else if (cmdStr.equals(this.skipBackwardButton.getActionCommand())) {
            try {
                getReplayer().performCommand(SubscriptionReplayer.CommandEnum.SKIP_BACKWARD);
            } catch (ExtendedFieldValidationException e) {
				JOptionPane.showMessageDialog(this, e.getExtendedMessage(), "Skip Backward Error", JOptionPane.ERROR_MESSAGE);
            }
		} else if (cmdStr.equals(this.stepBackwardButton.getActionCommand())) {
            SubscriptionReplayer rr = getReplayer();
            GenesisServer svr = this.logger.getServer();
            // Stepping from an idle replayer first makes it the server's publication source, as
            // play does.
            if (rr != null && !rr.isRunning() && !svr.isAPublicationProvider(PublicationProvider.ProviderEnum.REPLAY)) {
                svr.makePublicationProvider(PublicationProvider.ProviderEnum.REPLAY);
            }
            try {
                // A false result is taken to mean the beginning has been reached: stepping
                // backward is disabled and stepping forward enabled.
                if (rr != null && !rr.performCommand(SubscriptionReplayer.CommandEnum.STEP_BACKWARD)) {
                    this.stepBackwardButton.setEnabled(false);
                    this.stepForwardButton.setEnabled(true);
                }
            } catch (ExtendedFieldValidationException e) {
				JOptionPane.showMessageDialog(this, e.getExtendedMessage(), "Step Backward Error", JOptionPane.ERROR_MESSAGE);
            }
		} else if (cmdStr.equals(this.stepForwardButton.getActionCommand())) {
            // Stepping forward from a stopped replayer reads the file named in the field, so a
            // pending edit is applied first.
            this.filePathFieldMonitor.commitEdit();
            SubscriptionReplayer rr = getReplayer();
            GenesisServer svr = logger.getServer();
            if (rr != null && !rr.isRunning() && !svr.isAPublicationProvider(PublicationProvider.ProviderEnum.REPLAY)) {
                svr.makePublicationProvider(PublicationProvider.ProviderEnum.REPLAY);
            }
            try {
                // A false result is taken to mean the end has been reached: stepping backward is
                // enabled and stepping forward disabled.
                if (rr != null && !rr.performCommand(SubscriptionReplayer.CommandEnum.STEP_FORWARD)) {
                    this.stepBackwardButton.setEnabled(true);
                    this.stepForwardButton.setEnabled(false);
                }
                this.configureSubscriptionsMenuItem.setEnabled(false);
            } catch (ExtendedFieldValidationException e) {
				JOptionPane.showMessageDialog(this, e.getExtendedMessage(), "Step Foreward Error", JOptionPane.ERROR_MESSAGE);
            }
		} else if (cmdStr.equals(this.skipForwardButton.getActionCommand())) {
            try {
                getReplayer().performCommand(SubscriptionReplayer.CommandEnum.SKIP_FORWARD);
            } catch (ExtendedFieldValidationException e) {
				JOptionPane.showMessageDialog(this, e.getExtendedMessage(), "Skip Foreward Error", JOptionPane.ERROR_MESSAGE);
            }
		}
		this.updateTitle();
    }//GEN-LAST:event_doCommand

    private void doSelectFile(final ActionEvent evt) {//GEN-FIRST:event_doSelectFile
        this.doSelectFileAction(evt);
    }//GEN-LAST:event_doSelectFile

    private void positionSliderStateChanged(ChangeEvent evt) {//GEN-FIRST:event_positionSliderStateChanged
        // Consumes the one-shot flag that stateChanged and the STATUS handler raise before their
        // own slider updates.
        if (bInsideSlider) {
            bInsideSlider = false;
            return;
        }
        final SubscriptionReplayer replay = getReplayer();
        if (replay == null) {
			return;
        }
        // Jumps only once the user releases the slider. For example, a drag ending at value 1050
        // sends a jump to the instant 1050 s after the epoch.
        if (!positionSlider.getValueIsAdjusting()) {
            replay.jump(Instant.ofEpochSecond(positionSlider.getValue()));
        }

    }//GEN-LAST:event_positionSliderStateChanged

    /**
     * Sends STOP and optionally switches the server back to its demo or live provider. The finally
     * block re-enables subscription configuration whenever the server is online and not a
     * ReplayServer, even if STOP failed. Needs a logger bound to a server.
     */
    private void stopReplayer(final boolean swithToLive) {
        SubscriptionReplayer rr = getReplayer();
        if (rr != null) {
			try {
                rr.performCommand(SubscriptionReplayer.CommandEnum.STOP);
                if (swithToLive) {
                    GenesisServer svr = this.logger.getServer();
                    svr.makePublicationProvider(svr instanceof DemoServer ? PublicationProvider.ProviderEnum.DEMO : PublicationProvider.ProviderEnum.LIVE);
                }
            } catch (ExtendedFieldValidationException e) {
				JOptionPane.showMessageDialog(this, e.getExtendedMessage(), "Stop Error", JOptionPane.ERROR_MESSAGE);
            } finally {
				GenesisServer svr = this.logger.getServer();
                if (!(svr instanceof ReplayServer) && (svr.isOnline())) {
					this.configureSubscriptionsMenuItem.setEnabled(true);
                }
            }
		}
    }

    /**
     * Applies the given log file to the logger and replayer configurations.
     * Hides the rows field when the file changes while the logger is idle.
     */
    private void updateFileField(final File fromFile) {
        final SubscriptionLogger log = this.getLogger();
        final SubscriptionLogger.Configuration cfg = log.getConfiguration();
		final String oldFileName = cfg.getLogFile();
        // Any file selection, even of the same file, clears the configured replay start and stop
        // times.
        cfg.setReplayStartTime(null);
        cfg.setReplayStopTime(null);
        // An empty path is stored as an empty name, because an empty File's absolute path would
        // resolve to the working directory.
        if (fromFile.getPath().isEmpty()) {
            cfg.setLogFile("");
        } else {
            cfg.setLogFile(fromFile.getAbsolutePath());
        }
        // Hides the row counter only when the file actually changed and nothing is still being
        // logged.
        if (!log.isRunning() && !oldFileName.equals(cfg.getLogFile())) {
            // Do not hide the field if we still have data queued up to log
            // Only hide it the next time the logger is actually started
            this.rowsLabel.setVisible(false);
            this.rowsField.setVisible(false);
        }
        // The logger receives the same configuration object that was just edited.
        log.setConfiguration(cfg);
		
        final SubscriptionReplayer replayer = this.getReplayer();
        if (replayer != null) {
            try {
                // Sync failures are ignored; they surface when the user starts replay or steps.
                replayer.setConfiguration(cfg);
                replayer.sync();
            } catch (final ExtendedFieldValidationException ignore) {
            }
        }
		this.updateTitle();
    }
	
	/**
	 * update the file name text field tooltip
	 * @param fileName an empty or a full absolute file path
	 */
    private void updateFileFieldTooltip(final String fileName) {
        boolean hasFile = false;
        // An empty file name produces an empty path, which skips the file system checks below.
        final Path path = Paths.get(fileName, "");
		this.fileField.setText(fileName);
        if (path.toString().isEmpty()) {
            this.fileField.setToolTipText(null);
        } else {
            try {
                    // A directory gets a marker tooltip and leaves the file info menu item
                    // disabled.
                    if (path.toFile().isDirectory()) {
                        this.fileField.setToolTipText("<directory>");
                    } else {
                        // Attributes are read without following symbolic links, so a link reports
                        // its own times.
                        final FileTime createTime = (FileTime) Files.getAttribute(path, "basic:creationTime", LinkOption.NOFOLLOW_LINKS);
                        final FileTime modTime = (FileTime) Files.getAttribute(path, "basic:lastModifiedTime", LinkOption.NOFOLLOW_LINKS);
                        final long fileSize = Files.size(path);
                        this.fileField.setToolTipText("<html>" +
                                                          "<table cellpadding=\"0\" cellspacing=\"0\">" +
                                                          "<tr><td>created:</td><td>" +
                                                          this.milliFormat.format(Instant.ofEpochMilli(createTime.toMillis())) +
                                                          "</td></tr>" +
                                                          "<tr><td>last modified:&nbsp;</td><td>" +
                                                          this.milliFormat.format(Instant.ofEpochMilli(modTime.toMillis())) + "</td></tr>" +
                                                          "<tr><td>size:</td><td>" +
                                                          format.format(fileSize) +
                                                          " (" +
                                                          fileSize +
                                                          " bytes)</td></tr>" +
                                                          "</table>" +
                                                          "</html>");
                        // Set only after every attribute read succeeded, so the file info menu
                        // item is enabled for readable regular files only.
                        hasFile = true;
                    }
            } catch (FileNotFoundException | NoSuchFileException ignore) {
                // file will be created later unless configuration is changed again
                this.fileField.setToolTipText("< file does not exist>");
            } catch (IOException ioEx) {
                // Other IO problems are shown as the tooltip itself.
                this.fileField.setToolTipText(ioEx.getLocalizedMessage());
            }
        }
        this.fileInfoMenuItem.setEnabled(hasFile);
        // Restarts disk polling at once, so the disk space label follows the new path without
        // waiting out the 5 s delay.
        this.rescheduleIOTask();
    }

    private void updateUIState() {
        // the logger server can be null
        final SubscriptionLogger lg = this.getLogger();
		final SubscriptionReplayer rr = this.getReplayer();
		final GenesisServer svr = lg == null ? null : lg.getServer();
        
        // With no logger the chooser is off. With a logger and server, the branch below overrides
        // this by busy state.
        this.fileButton.setEnabled(lg != null);
        
        if ((lg != null) && (svr != null)) {
            // Recording and replay both need an online server.
            final boolean onLine = svr.getState() == DesktopUtils.ServerState.Online;
			final boolean isReplaying = rr != null ? rr.isRunning() : false;
			final boolean isPaused = rr != null ? rr.isPaused() : false;
            final boolean busy = lg.isRunning() || isReplaying;
            // A ReplayServer can never record. For example, an online live server with nothing
            // running enables both record and play, while any active run enables only stop and
            // pause.
            this.recordButton.setEnabled((!(svr instanceof ReplayServer)) && onLine && (!busy));
            this.playButton.setEnabled(onLine && (!busy));
            
            this.stopButton.setEnabled(busy);
            this.fileButton.setEnabled(!busy);
            this.fileField.setEnabled(!busy);
            this.pauseButton.setEnabled(busy);
            // Animated while either side is paused, static otherwise.
            this.pauseButton.setIcon(lg.isPaused() || (rr != null && rr.isPaused()) ? PAUSED : UNPAUSED);
            
            this.skipBackwardButton.setEnabled(isReplaying);
            this.skipForwardButton.setEnabled(isReplaying);
            
            // When idle, step forward is on and step backward keeps its state. During unpaused
            // replay both step buttons are off. While paused, stateChanged decides them.
            if (!busy) {
                // Ready to replay
                this.stepForwardButton.setEnabled(true);
            } else if (isReplaying && !isPaused) {
                // Replaying, but can`t step
                this.stepForwardButton.setEnabled(false);
                this.stepBackwardButton.setEnabled(false);
            }
            
            // The slider is live only during replay with no recording in progress.
            this.positionSlider.setEnabled(!lg.isRunning() && isReplaying);
        } else {
            // With no logger or no server, all transport buttons are disabled. The skip buttons
            // and the slider keep their current state.
            this.recordButton.setEnabled(false);
            this.playButton.setEnabled(false);
            this.pauseButton.setEnabled(false);
            this.stopButton.setEnabled(false);
            this.stepBackwardButton.setEnabled(false);
            this.stepForwardButton.setEnabled(false);
        }
		this.updateTitle();
    }

    // (non-javadoc) run in the thread pool
    private void usableSpaceUpdate() {
        // Runs on the scheduler thread. If the flag cannot be switched (another run holds it, or
        // the weak compare-and-set fails spuriously), this tick is skipped and the next one
        // retries.
        if (this.ioTaskInProgress.weakCompareAndSet(false, true)) {
            try {
                final SubscriptionLogger log = this.getLogger();
                // A missing logger blanks both the label and the value.
                if (log == null) {
                    // this window instance was already closed from the UI
                    this.diskSpaceLabel.setText("");
                    this.diskLabel.setText("");
                    
                } else {
                    this.diskLabel.setText("Disk Space");
					final String logFile = log.getConfiguration().getLogFile();
					if ( (logFile != null) && (!logFile.isEmpty())) {
                        try {
                            try {
                                // Reports the usable space of the file store that holds the log
                                // file.
                                updateDiskSpaceLabel(Paths.get(logFile));
                            } catch (NoSuchFileException noEx) {
                                // the log file is probably not created yet. Perform an
                                // approximation by using available disk space using the
                                // user`s home directory 
                                String home = System.getProperty("user.home");
                                if (home == null) {
                                    this.diskSpaceLabel.setText("n/a");
                                } else {
                                    updateDiskSpaceLabel(Paths.get(home));
                                }
                            }
                        } catch (InvalidPathException ipEx) {
                            // the path is invalid, never going to be OK, stop the update
                            // task and requires user intervention
                            this.diskSpaceLabel.setText("- - -");
                            this.killIOTask();
                        } catch (Exception ioEx) {
                            // no valid disk path info available at this time
                            this.diskSpaceLabel.setText("- error -");
                            final Logger errLog = LoggingManager.getDefault().standard();
                            errLog.log(Level.SEVERE, ioEx.getLocalizedMessage(), ioEx);
                            this.killIOTask();
                        }
                        
                    } else {
                        // just initialized file name is empty or blank
                        this.diskSpaceLabel.setText("<no path>");
                    }
                }
            } finally {
                // Released in finally so an exception cannot leave the guard stuck and block every
                // later tick.
                this.ioTaskInProgress.set(false);
            }
        }
    }

    /**
     * The file store lookup can block on a remote volume. The fixed-delay schedule means a slow
     * call only delays the next run.
     */
    private void updateDiskSpaceLabel(Path validatedPath) throws IOException {
        // if the file system backing this path is remote there may be some
        // hiccups (disconnects, retry on protocol etc). We just wait till the
        // I/O request completes or an exception happens.
        long usableBytes = Files.getFileStore(validatedPath).getUsableSpace();
        this.diskSpaceLabel.setText(format.format(usableBytes));
    }
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel beginTimeLabel;
    private javax.swing.JLabel currentTimeLabel;
    private javax.swing.JLabel diskLabel;
    /**
     * A read-only, disabled text field that the disk space task fills; the non-editable setting
     * keeps users from typing into it.
     */
    private javax.swing.JTextField diskSpaceLabel;
    private javax.swing.JLabel endTimeLabel;
    private javax.swing.JButton fileButton;
    private javax.swing.JTextField fileField;
    private javax.swing.JPanel fileInfoPanel;
    private javax.swing.JLabel fileLabel;
    private javax.swing.JLabel fileNameLabel;
    private javax.swing.JLabel fileSizeLabel;
    private javax.swing.JLabel fillerLabel;
    private javax.swing.JLabel firstPublicationTimeLabel;
    private javax.swing.JLabel formatVersionLabel;
    private javax.swing.JPanel infoPanel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSplitPane jSplitPane1;
    private javax.swing.JLabel lastPublicationTimeLabel;
    private javax.swing.JLabel numPublicationsLabel;
    private javax.swing.JButton pauseButton;
    private javax.swing.JButton playButton;
    private javax.swing.JSlider positionSlider;
    /**
     * The file info dialog shares this tree; each successful dialog call installs a fresh model.
     */
    private javax.swing.JTree publicationTree;
    private javax.swing.JButton recordButton;
    private javax.swing.JTextField rowsField;
    private javax.swing.JLabel rowsLabel;
    private javax.swing.JPanel scrubPanel;
    private javax.swing.JLabel serverNameLabel;
    private javax.swing.JButton skipBackwardButton;
    private javax.swing.JButton skipForwardButton;
    private javax.swing.JLabel startTimeLabel;
    private javax.swing.JButton stepBackwardButton;
    private javax.swing.JButton stepForwardButton;
    private javax.swing.JButton stopButton;
    private javax.swing.JLabel timeZoneLabel;
    // End of variables declaration//GEN-END:variables

    /**
     * Custom tooltip popup listener for the replay position slider.
     */
    class SliderPopupListener extends MouseAdapter {
        /**
         * An undecorated window serves as a floating tooltip that follows the slider thumb while
         * dragging. Its size is fixed at 160 by 20 pixels.
         */
        private final JWindow toolTip = new JWindow();
        private final JLabel label = new JLabel("", SwingConstants.CENTER);
        private final Dimension size = new Dimension(160, 20);
		/**
		 * So that we are not firing events on the same value
		 */
        private int prevValue = -1;

        protected SliderPopupListener() {
            super();
            label.setOpaque(false);
            label.setBackground(UIManager.getColor("ToolTip.background"));
            label.setBorder(UIManager.getBorder("ToolTip.border"));
            toolTip.add(label);
            toolTip.setSize(size);
        }

        /**
         * Relabels and moves the popup only when the slider value changes. Setting y to minus the
         * height puts it one popup height above the slider, and shifting by half the width centres
         * it on the mouse. For example, a press at x = 300 in a slider whose screen origin is
         * (100, 500) places the popup at (320, 480).
         */
        protected void updateToolTip(final MouseEvent evt) {
            final JSlider slider = (JSlider) evt.getComponent();
            final int value = slider.getValue();
            if (prevValue != value) {
                final Instant ts = Instant.ofEpochSecond(value);
                label.setText(nanoFormat.format(ts));
                final Point pt = evt.getPoint();
                pt.y = -size.height;
                SwingUtilities.convertPointToScreen(pt, evt.getComponent());
                pt.translate(-size.width / 2, 0);
                toolTip.setLocation(pt);
                slider.repaint();
            }
            // Stored even when unchanged, so the next event compares against the latest value. The
            // initial -1 makes the first update always draw.
            prevValue = value;
        }

        @Override
        public void mouseDragged(final MouseEvent evt) {
            this.updateToolTip(evt);
        }

        @Override
        public void mousePressed(final MouseEvent evt) {
            // The popup appears only when the look and feel reports left-button-only dragging, the
            // press is a left click, and the slider is enabled. UIManager.getBoolean returns false
            // for a missing key, so other look and feels show no popup.
            if (UIManager.getBoolean("Slider.onlyLeftMouseButtonDrag") && SwingUtilities.isLeftMouseButton(evt)
                    && ((JSlider) evt.getComponent()).isEnabled()) {
                toolTip.setVisible(true);
                this.updateToolTip(evt);
            }
        }

        @Override
        public void mouseReleased(final MouseEvent evt) {
            // Released mouse buttons always hide the popup, whether or not it was shown.
            toolTip.setVisible(false);
        }

        @Override
        public void mouseWheelMoved(final MouseWheelEvent evt) {
			JSlider slider = (JSlider) evt.getComponent();
			// Each wheel notch moves the value by one second, and the result is clamped to the
			// model's range. For example, with value 1000, minimum 1000 and rotation +1, val is
			// 999, upper stays 999 and lower clamps back to 1000.
			int val = slider.getValue() - evt.getWheelRotation();
            BoundedRangeModel model = slider.getModel();
			
			int upper = Math.min(val, model.getMaximum());
			int lower = Math.max(upper, model.getMinimum());
            slider.setValue(lower);
        }
    }


	/**
	 * Configuration file tree node renderer: callout node name and some other
	 * miscellaneous information.
	 */
	public class TooltipPublicationTreeRenderer extends DefaultTreeCellRenderer {
		@Override
		public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean sel, final boolean expanded, 
			final boolean leaf, final int row, final boolean hasFocus) {
			// Selection highlighting is drawn only on leaves, and focus is never drawn. The
			// tooltip is cleared first because one renderer instance serves every row.
			final Component comp = super.getTreeCellRendererComponent(tree, value, sel && leaf, expanded, leaf, row, false);
			this.setToolTipText(null);
			// only need to examine children
			if (leaf) {    
				// Leaf user objects are expected to be PublicationInfo; a leaf without one gets no
				// tooltip.
				final LogHeaderFormat.PublicationInfo ad = (LogHeaderFormat.PublicationInfo) ((PathNode) value).getUserObject();
				if (ad != null) {
					final StringBuilder text = new StringBuilder("<html>" + ad.getName());
					// Display the name, units and type as HTML within a tooltip
					final String units = ad.getUnits();
					final String type  = ad.getType().toString();
					// Units are shown in parentheses only when non-empty, giving text such as
					// "name (units)" followed by a second line with the type.
					if (!units.isEmpty()) {
						text.append(" (").append(units).append(")");
					}
					text.append("<br>type: ").append(type);
					text.append("</html>");
					this.setToolTipText(text.toString());
				}
			}
			return comp;
		}
	}
}
