/*
 * Builds a window with a button and an indeterminate progress bar, starts a CORBARecovery and a
 * SwingSerialExecutor, and then drives the executor from two Swing timers. The fast timer submits
 * a ShortWork that sleeps 23 ms on every tick. The slow timer clicks the button, which submits a
 * LongWork whose sleep grows by one millisecond per click. Both submission paths print
 * IllegalStateException and IllegalThreadStateException and keep going, while any other exception
 * stops both timers.
 */
package com.sybero.test;

import com.sybero.CORBA.recovery.CORBARecovery;
import com.sybero.CORBA.recovery.Command;
import com.sybero.CORBA.recovery.SwingSerialExecutor;
import com.sybero.CORBA.util.CORBAUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.omg.CORBA.ORB;

/**
 * This class tests both the CORBARecovery and SwingSerialExecutor classes. It
 * has two actions, a first one that runs at a fast pace, and a second one that
 * runs at a predetermined pace (though ultimately limited by the fast pace
 * action). Upon an unexpected exception both actions are stopped.
 */
class SwingExecutorTest extends JFrame {
	private static final long serialVersionUID = 1L;

	public static void main(String args[]) {
		// The frame is created and shown on the event dispatch thread, so the constructor and both
		// timers run there.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new SwingExecutorTest("eng27").setVisible(true);
			}
		});
	}

	/**
	 * Timer periods are in milliseconds: 71 ms for ShortWork submissions and 1301 ms for the
	 * button clicks.
	 */
	public static final int SHORT_WORK_TIMER_FREQUENCY = 71;
	public static final int LONG_WORK_TIMER_FREQUENCY = 1301;
	public static final int LONG_WORK_DURATION_INITIAL_VALUE = 5000;
	public static final int VERY_LONG_WORK_FREQUENCY = 16;
	public static final int SHORT_WORK_DURATION = 23;

	protected final ORB orb;
	protected final CORBARecovery recovery;
	protected final SwingSerialExecutor executor;
	protected final Timer workTimer;
	protected final Timer buttonTimer;

	/**
	 * getCmd post-increments this, so the first LongWork sleeps 1096 ms, the next 1097 ms, and so
	 * on.
	 */
	protected int durationMilliseconds = 1096;
	/**
	 * Post-incremented on each fast tick, so ShortWork indices start at 1.
	 */
	protected int execution = 1;

	public SwingExecutorTest(String name) {
		orb = CORBAUtils.initORB();
		initComponents();
		pack();
		recovery = new CORBARecovery(name, orb);
		// The executor receives the recovery and this frame, and the override makes its event
		// queue wait time 1100 ms.
		executor = new SwingSerialExecutor(recovery, this) {
			/**
			 * Lengthen the event queue wait time for testing purposes.
			 */
			protected int getEventQueueWaitTime() {
				return 1100;
			}
		};
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				System.exit(0);
			}
		});
		// Each tick builds a new ShortWork and passes it straight to the executor.
		workTimer = new Timer(SHORT_WORK_TIMER_FREQUENCY,
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try {
							ShortWork work = new ShortWork(
								SHORT_WORK_DURATION,
								execution++);
							executor.executeCommand(work);
						} catch (IllegalStateException ise) {
							System.out.println(ise.getLocalizedMessage());
						} catch (IllegalThreadStateException ise) {
							// IllegalThreadStateException is a subclass of
							// IllegalArgumentException, not of IllegalStateException, so it needs
							// its own catch ahead of the general one.
							System.out.println("...Command interface progress... "
									+ ise.getLocalizedMessage());
						} catch (Exception ioe) {
							System.out.println("work timer exception: "
									+ ioe);
							// Stopping the timers ends new submissions, and nothing in this class
							// starts them again.
							stop();
						}
					}
				});
		buttonTimer = new Timer(LONG_WORK_TIMER_FREQUENCY,
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// doClick runs the button's own ActionListener, so timed clicks follow the
						// same path as a user press.
						jButton1.doClick();
					}
				});
		// Recovery and executor are started before either timer, so the first submitted command
		// finds them running.
		start();
		System.out.println("Initial startup execution...");
		workTimer.restart();
		buttonTimer.restart();
	}

	public void start() {
		recovery.start();
		executor.start();
	}

	/**
	 * An implementation of Command to run for an interval of time.
	 */
	class LongWork extends Command {
		private final long time;
		private final Thread invoker;

		public LongWork(long time) {
			this.time = time;
                        this.invoker = Thread.currentThread();
		}

		@Override
		protected void invoke() throws Exception {
			// Sleeps for the stored time, and InterruptedException propagates to the executor that
			// invokes it.
			Thread.sleep(time);
		}

		public String toString() {
			// Appends the duration, giving for example "...:1096".
			return super.toString() + ":" + time;
		}
	}

	class ShortWork extends LongWork {
		private final int cmdIndex;

		public ShortWork(long time, int cmdIndex) {
			super(time);
			this.cmdIndex = cmdIndex;
		}

		public String toString() {
			// Appends the index after the duration, for example "...:23:5".
			return super.toString() + ":" + cmdIndex;
		}
	}

	/**
	 * This method is called from within the constructor to initialize the
	 * form.
	 */
	private void initComponents() {

		jButton1 = new JButton();
		jProgressBar1 = new JProgressBar();

		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

		jButton1.setFont(new java.awt.Font("Comic Sans MS", java.awt.Font.PLAIN, 24));
		jButton1.setText("Press Me");
		jButton1.setName("jButton1"); // NOI18N
		jButton1.setPreferredSize(new java.awt.Dimension(73, 40));
		jButton1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton1ActionPerformed(evt);
			}
		});
		getContentPane().add(jButton1, java.awt.BorderLayout.PAGE_END);

		// Indeterminate mode animates without any progress value being set.
		jProgressBar1.setIndeterminate(true);
		jProgressBar1.setName("jProgressBar1"); // NOI18N
		getContentPane().add(jProgressBar1, java.awt.BorderLayout.CENTER);

		pack();
	}

	private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
		execute();
	}

	private void execute() {
		LongWork cmd = getCmd();
		try {
			executor.executeCommand(cmd);
		} catch (IllegalStateException ise) {
			System.out.println(ise.getLocalizedMessage());
		} catch (IllegalThreadStateException ise) {
			System.out.println("...Command interface progress... "
					+ ise.getLocalizedMessage());
		} catch (Exception ioe) {
			System.out.println("button handler exception: " + ioe);
			stop();
		}
	}

	private void stop() {
		// Only future timer-driven submissions stop; commands already handed to the executor are
		// untouched here.
		workTimer.stop();
		buttonTimer.stop();
	}

	private LongWork getCmd() {
		long time = durationMilliseconds++;
		return new LongWork(time);
	}

	private JButton jButton1;
	private JProgressBar jProgressBar1;
}
