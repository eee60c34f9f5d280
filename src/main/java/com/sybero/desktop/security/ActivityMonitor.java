/*
 * Watches for user inactivity across the whole application and, when it lasts too long, asks the
 * user to confirm presence before logging out open server sessions. The singleton listens to every
 * key and mouse event through the AWT toolkit, and each event stamps the last-activity instant.
 * operate starts or stops a check every 15 seconds to match the monitoring flag, and check
 * compares idle time with the timeout. Once that is exceeded, a modal dialog counts down, and on
 * expiry endSessions logs out the sessions that may need authentication. The checked flag keeps
 * the dialog from returning until new activity arrives.
 */
package com.sybero.desktop.security;

import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.GenesisServerManager;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.logging.VisualLogBuilder;
import com.sybero.desktop.resources.ResourceUtils;
import com.sybero.desktop.ui.CountdownLabel;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.util.ComponentUtils;
import com.sybero.util.Disposable;

import java.awt.AWTEvent;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.time.Duration;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ActivityMonitor extends Disposable.DisposableAdapter implements AWTEventListener
{
	/**
	 * Used when the security manager supplies no inactivityTimeout hint.
	 */
	public static final Duration DEFAULT_TIMEOUT = Duration.ofMinutes(10);
	/**
	 * How long the confirmation dialog counts down before sessions are ended.
	 */
	public static final Duration DEFAULT_QUERY_TIMEOUT = Duration.ofSeconds(30);
	private static ActivityMonitor monitor = null;

	/**
	 * Synchronized so that concurrent first calls cannot create or register two monitors. The mask
	 * covers key, mouse button, motion and wheel events only, so window or focus events do not
	 * count as activity.
	 */
	public synchronized static ActivityMonitor getDefault()
	{
		if (monitor == null)
		{
			monitor = new ActivityMonitor();
			Toolkit.getDefaultToolkit().addAWTEventListener(monitor, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK |
						AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
		}
		return monitor;
	}

	/**
	 * Set when the confirmation dialog is raised and cleared by any new activity, so one idle
	 * period raises at most one dialog.
	 */
	private boolean checked = false;
	/**
	 * Starts at construction, so idle time runs from monitor creation until the first input event.
	 */
	private Instant activity = Instant.now();
	private Duration timeout;
	private ScheduledFuture<?> schedule = null;

	private ActivityMonitor()
	{
		super();
		// The timeout is read once here; later changes arrive through the property listener below.
		timeout = MVSecurityManager.getDefault().getHint("inactivityTimeout", DEFAULT_TIMEOUT);
		LogMessageBuilder builder = LogMessageBuilder.create()
														.add("inactvity", "setup")
														.add("timeout", timeout);
		if (DesktopUtils.isDebug())
			builder.debug();
		builder.log(LevelInfo.SECURITY);

		MVSecurityManager security = MVSecurityManager.getDefault();
		security.addPropertyChangeListener("inactivityTimeout", event -> {
			try
			{
				// Expects Duration.parse text such as PT5M for five minutes; a value that fails to
				// parse is logged and the previous timeout stays in force.
				setTimeout(Duration.parse(event.getNewValue().toString()));
			}
			catch (DateTimeParseException exc)
			{
				LoggingManager.getDefault().standard()
								.log(Level.WARNING, "Unable to parse inactivity timeout from \"{0}\", {1}", new Object[]{event.getNewValue(), exc.getLocalizedMessage(), exc});
			}
		});

		security.addPropertyChangeListener("inactivityMonitored", event -> {
			// A change in the monitoring flag just reruns operate, which starts or cancels the
			// schedule to match.
			operate();
		});
	}

	@Override
	public void eventDispatched(AWTEvent event)
	{
		// Runs for every matching input event and also clears checked, so it must stay cheap.
		setLastActivity(Instant.now());
	}

	/**
	 * Each set flag adds its name followed by a comma and space, so KEY_EVENT_MASK |
	 * MOUSE_EVENT_MASK gives "KEY_EVENT_MASK, MOUSE_EVENT_MASK, ".
	 */
	static String identifyEvent(int eventMask)
	{
		String names = "";
		if (mask(eventMask, AWTEvent.KEY_EVENT_MASK))
			names += "KEY_EVENT_MASK, ";
		if (mask(eventMask, AWTEvent.MOUSE_EVENT_MASK))
			names += "MOUSE_EVENT_MASK, ";
		if (mask(eventMask, AWTEvent.MOUSE_WHEEL_EVENT_MASK))
			names += "MOUSE_WHEEL_EVENT_MASK, ";
		if (mask(eventMask, AWTEvent.MOUSE_MOTION_EVENT_MASK))
			names += "MOUSE_MOTION_EVENT_MASK, ";
		return names;
	}

	/**
	 * The int mask is widened to long before the AND, and any shared bit gives true.
	 */
	static boolean mask(int eventMask, long flag)
	{
		return (eventMask & flag) != 0;
	}

	/**
	 * Safe to call repeatedly: it does nothing after dispose, starts a schedule only when none is
	 * running, and cancels with interruption when monitoring is off.
	 */
	public synchronized void operate()
	{
		if (!isDisposed())
		{
			if (MVSecurityManager.getDefault().isInactivityMonitored())
			{
				// A cancelled future counts as none, so monitoring can restart after being
				// stopped.
				if (schedule == null || schedule.isCancelled())
				{
					LogMessageBuilder.create()
									.debug()
									.operation("inactvity")
									.add("start", Instant.now())
									.log(LevelInfo.SECURITY);
					// check every 15 seconds for inactivity
					schedule = ExecutorServices.getDefault().getScheduledService()
													.scheduleWithFixedDelay(this::check, 15, 15, TimeUnit.SECONDS);
				}
			}
			else
			{
				Optional.ofNullable(schedule).ifPresent(future -> {
					future.cancel(true);
					LogMessageBuilder.create()
									.debug()
									.operation("inactvity")
									.add("stop", Instant.now())
									.log(LevelInfo.SECURITY);
				});
				// Cleared even when nothing was scheduled, so the next enable creates a fresh
				// schedule.
				schedule = null;
			}
		}
	}

	@Override
	public void dispose()
	{
		if (!isDisposed())
		{
			// The recurring check is cancelled before the monitor is marked disposed; check also
			// tests isDisposed in case a run is already under way.
			Optional.ofNullable(schedule).ifPresent(future -> future.cancel(true));
		}
		super.dispose();
	}

	/**
	 * Runs on the scheduler thread, and the modal dialog blocks it. Because the schedule uses a
	 * fixed delay, the next run starts 15 seconds after this one returns, so runs never overlap.
	 */
	private void check()
	{
		if (!isDisposed())
		{
			if (!checked)
			{
				Instant last = getLastActivity();
				Duration diff = Duration.between(last, Instant.now());
				LogMessageBuilder.create()
								.debug()
								.operation("inactvity")
								.add("last", last)
								.add("duration", diff)
								.log(LevelInfo.SECURITY);
				// The comparison is strict: with the default 10 minutes, exactly 10:00 of idle
				// time does nothing and the next check raises the dialog, so detection can lag the
				// timeout by one interval.
				if (diff.compareTo(timeout) > 0)
					handleInactivity();
			}
		}
	}

	public Duration getTimeout()
	{
		return timeout;
	}

	/**
	 * Resets the last-activity stamp so the new timeout counts from now rather than from earlier
	 * idle time.
	 */
	public void setTimeout(Duration timeout)
	{
		this.timeout = timeout;
		LogMessageBuilder.create()
						.debug()
						.operation("inactvity")
						.add("timeout", timeout)
						.log(LevelInfo.SECURITY);
		setLastActivity(Instant.now());
	}

	public Instant getLastActivity()
	{
		return activity;
	}

	public void setLastActivity(Instant activity)
	{
		// any new activity allows the inactivity check to run again
		checked = false;
		this.activity = activity;
	}

	private void handleInactivity()
	{
		// Only sessions whose auth requirement is not No count. With none, no dialog appears and
		// checked stays false, so this repeats on every run.
		Collection<GenesisServer> sessions = getSessions();
		LogMessageBuilder.create()
							.debug()
							.add("inactvity", "timeout")
							.add("sessions", sessions.size())
							.log();
		if (!sessions.isEmpty())
			queryInactiveUser(sessions);
	}

	private void queryInactiveUser(final Collection<GenesisServer> sessions)
	{	
		// Set first so later scheduled runs do not raise a second dialog while this one is
		// pending, or after its countdown ends without new activity.
		checked = true;
		CountdownLabel countdown = new CountdownLabel(DEFAULT_QUERY_TIMEOUT);
		countdown.setFont(countdown.getFont().deriveFont(16f));
		JLabel message = new JLabel("<html>Are you still there?<br><br>Closing open sessions in");
		message.setFont(countdown.getFont().deriveFont(Font.BOLD, 16f));
		JPanel panel = new ComponentUtils.OpaquePanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.anchor = GridBagConstraints.CENTER;
		panel.add(message, constraints);
		constraints.insets.bottom = 10;
		panel.add(countdown, constraints);
		// A JOptionPane dialog is modal, and any button or closing it merely hides it without
		// ending sessions.
		JDialog dialog = new JOptionPane(panel, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, ResourceUtils.lock32Icon)
							.createDialog(GenesisFrame.getContext().getRootContext(), "Activity Confirmation");

		// Runs only when the countdown expires. Hiding the dialog lets setVisible below return,
		// and the wait for all logouts runs on the shared executor, with any failure logged under
		// SECURITY.
		Runnable closeSessions = () -> {
			dialog.setVisible(false);
			CompletableFuture<Void> ends = endSessions(sessions);
			CompletableFuture.runAsync(() -> ends.join(), ExecutorServices.getDefault().getService())
							.exceptionally((final Throwable exc) -> {
								LogMessageBuilder.create(LevelInfo.SECURITY)
												.error(exc)
												.add("inactivity", "timeout")
												.add("logout", "servers")
												.log();
								return null;
							});
		};
		countdown.addTimeoutListener(closeSessions);
		// Started through invokeLater because setVisible below blocks this thread until the dialog
		// is hidden.
		SwingUtilities.invokeLater(() -> countdown.start());
		dialog.setVisible(true);
		// Reached after the dialog hides by button, close or timeout; stopping and unhooking the
		// countdown keeps a late timeout from ending sessions after the user answered.
		countdown.stop();
		countdown.removeTimeoutListener(closeSessions);
	}

	/**
	 * Collects servers that are Online and whose auth requirement is Yes or Indeterminate, so
	 * servers known to need no authentication stay connected.
	 */
	private static Collection<GenesisServer> getSessions()
	{
		LinkedList<GenesisServer> sessions = new LinkedList<>();
		GenesisServerManager.getDefault().getServers().forEach(server -> {
			AuthDetector.AuthRequirement auth = server.getAuthRequirement();
			DesktopUtils.ServerState state = server.getState();
			if (DesktopUtils.ServerState.Online.equals(state) && auth.maybe())
				sessions.add(server);
		});
		return sessions;
	}

	/**
	 * Logs out each session still Online in parallel on the shared executor. The returned future
	 * completes after all logouts and the summary entry; an empty collection gives an already
	 * completed future.
	 */
	private static CompletableFuture<Void> endSessions(final Collection<GenesisServer> sessions)
	{
		CompletableFuture<Void> future;
		if (!sessions.isEmpty())
		{
			List<CompletableFuture<Void>> futures = new java.util.ArrayList<>(sessions.size());
			List<String> messages = new LinkedList<>();
			messages.add("User sessions ended due to inactivity:");
			ExecutorService service = ExecutorServices.getDefault().getService();
			for (GenesisServer server : sessions)
			{
				DesktopUtils.ServerState state = server.getState();
				// check again, could have changed in the interim
				if (DesktopUtils.ServerState.Online.equals(state))
				{
					// The hint is off during the logout and back on only after doLogout returns.
					// If doLogout throws, thenRun is skipped, the hint stays off and the combined
					// future fails.
					server.setHint("hintShowLogoutMessage", false);
					futures.add(CompletableFuture.runAsync(() -> server.doLogout(), service)
												.thenRun(() -> {
													server.setHint("hintShowLogoutMessage", true);
													messages.add(server.toString() + ", " + server.getInetAddress().toString());
												}));
				}
			}
			// If no session was still Online the list is empty, allOf completes at once and only
			// the heading line is logged.
			CompletableFuture<Void> all = CompletableFuture.allOf(futures.toArray(new CompletableFuture[]{}));
			// The summary holds the heading plus one "server, address" line per logout and is
			// written only when every logout succeeded.
			future = all.thenRun(() -> {
				VisualLogBuilder.create()
								.message(messages.toArray(new String[]{}))
								.log(Level.INFO);
			});
		}
		else future = CompletableFuture.completedFuture(null);
		return future;
	}

}
