/*
 * A Swing applet that connects to a recovery service over CORBA, issues one `ApplyMode` command
 * and watches it finish. `init` builds the authenticator, recovery client, executor and registry
 * and system stubs. `start` starts the client and executor, sends the command and starts a 500 ms
 * timer. Each timer tick, and each button click, reads the build BOM string from the registry and
 * polls the command status until it reports done. `stop` halts the timer and shuts down the ORB.
 */
package com.sybero.test;

import com.sybero.CORBA.NA_CONTROL.NA_AdvancedCommandStatusHolder;
import com.sybero.CORBA.NA_CONTROL.NA_ScriptCommandStatus;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.recovery.AdvancedCommandStatusStub;
import com.sybero.CORBA.recovery.CORBARecovery;
import com.sybero.CORBA.recovery.CommandExecutor;
import com.sybero.CORBA.recovery.CommandStatusStub;
import com.sybero.CORBA.recovery.RegistryStub;
import com.sybero.CORBA.recovery.SwingSerialExecutor;
import com.sybero.CORBA.recovery.SystemStub;
import com.sybero.CORBA.util.CORBAUtils;
import com.sybero.util.Authenticator;
import com.sybero.util.JFrameAsApplet;
import com.sybero.util.JSimpleAuthenticator;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.Timer;

import org.omg.CORBA.DoubleHolder;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StringHolder;

public class RecoveryTest extends JApplet implements ActionListener {
	private static final long serialVersionUID = 1L;

	private ORB orb = null;
	private CORBARecovery recovery;
	private CommandExecutor executor;
	private Authenticator authenticator = null;
	private JButton button = new JButton("Read BOM");
	/**
	 * Created in `init` with this applet as its listener, so `actionPerformed` runs every 500 ms
	 * once started.
	 */
	private Timer timer;
	private RegistryStub registry;
	private SystemStub systemStub;
	private CommandStatusStub<?> cs = null;
	private AdvancedCommandStatusStub acs = null;
	/**
	 * Set by `applyMode` and by polling; once true, `applyModePoll` does nothing.
	 */
	private boolean mode_done = false;

	public RecoveryTest() {
		super();
	}

	public void init() {
		timer = new Timer(500, this);

		try {
			authenticator = createAuthenticator();

			if (authenticator != null) {
				// Order matters: `createExecutor` reads the `recovery` field, so it must be
				// assigned first.
				recovery = createRecovery();
				executor = createExecutor();
				recovery.setCredentials(authenticator.getCredentials());
			}

			registry = new RegistryStub(recovery, executor);
			systemStub = new SystemStub(recovery, executor);

			getContentPane().setLayout(new FlowLayout());
			getContentPane().add(button);
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					RecoveryTest.this.readBom();
					RecoveryTest.this.applyModePoll();
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void actionPerformed(ActionEvent event) {
		readBom();
		applyModePoll();
	}

	public void start() {

		try {
			if (recovery != null) {
				recovery.start();
			}

			if (executor != null) {
				executor.start();
			}

			// Change critical settings of the system
			applyMode();
			timer.start();
		}
		catch (Exception e) {
		}
	}

	public void stop() {
		timer.stop();
		if (orb != null) {
			try {
				// Shuts down with waiting for completion, then destroys it; nulling the field lets
				// `createRecovery` build a fresh ORB later.
				orb.shutdown(true);
				orb.destroy();
				orb = null;
			}
			catch (Exception e) {
			}
		}
	}

	public String getHostname() {
		// A non-blank "-host" parameter wins; otherwise the document base's host is used, else a
		// fixed fallback name.
		String ret = getParameter("-host");
		if (ret != null && ret.trim().length() != 0)
			return ret;

		if (getDocumentBase() != null) {
			ret = getDocumentBase().getHost();
			return ret;
		}
		else
			// This usually occurs in the main function
			return "testhost.example";
	}

	protected CORBARecovery createRecovery() {
		// The ORB is created once and reused. Inside a `JFrameAsApplet` context it uses the
		// no-argument initializer, otherwise the applet-based one.
		if (orb == null)
			orb = (this.getAppletContext() instanceof JFrameAsApplet) ? CORBAUtils
					.initORB()
					: CORBAUtils.initORB(this);

		return new CORBARecovery(getHostname(), orb);
	}

	protected CommandExecutor createExecutor() {
		return new SwingSerialExecutor(recovery, this);
	}

	protected Authenticator createAuthenticator() throws IOException {
		return new JSimpleAuthenticator(this, getHostname());
	}

	private void readBom() {
		try {
			System.out.println(registry.GetString("/netacq/server/build/bom"));
		}
		catch (NA_Exception e) {
			System.out.println("Code (" + e.lErrorCode + ") Message: " + e.sMsg);
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void applyMode() {
		try {
			// Reset before sending, so a new command is polled even if an earlier one had
			// finished.
			mode_done = false;
			StringHolder holder = new StringHolder();
			NA_AdvancedCommandStatusHolder stub = new NA_AdvancedCommandStatusHolder();
			NA_ScriptCommandStatus status = systemStub.ApplyMode("Testing");

			cs = new CommandStatusStub<>(recovery, executor, status);
			// Checks once right away; `holder` receives the status text printed below.
			mode_done = cs.CommandIsComplete(holder);
			System.out.println("Regular command/status: " + holder.value + "(" + mode_done + ")");
		}
		catch (NA_Exception e) {
			System.out.println("Code (" + e.lErrorCode + ") Message: " + e.sMsg);
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void applyModePoll() {
		if (mode_done)
			return;

		try {
			StringHolder holder = new StringHolder();
			// Prefers the advanced status, which also reports a percentage, and falls back to the
			// regular one. With neither set, nothing is polled.
			if (acs != null) {
				DoubleHolder percenthold = new DoubleHolder();
				mode_done = acs.AdvancedCommandIsComplete(holder, percenthold);
				System.out.println("Regular command/status: " + holder.value
						+ ": " + percenthold.value + " (" + mode_done + ")");
			}
			else if (cs != null) {
				mode_done = cs.CommandIsComplete(holder);
				System.out.println("Regular command/status: " + holder.value
						+ "(" + mode_done + ")");
			}
		}
		catch (NA_Exception e) {
			System.out.println("Code (" + e.lErrorCode + ") Message: " + e.sMsg);
			e.printStackTrace();
		}
		catch (OBJECT_NOT_EXIST e) {
			// A vanished status object cannot be polled again, so it is treated as done to stop
			// further polling. Other exceptions leave `mode_done` unchanged, and the next tick
			// retries.
			System.out.println("Unable to refresh command/status object");
			mode_done = true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		// Runs the applet outside a browser in a 200 × 100 frame.
		JFrameAsApplet.display(RecoveryTest.class, args,
				"Recovery Test Applet", 200, 100);
	}

}
