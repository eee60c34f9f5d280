/*
 * Hides and restores a JInternalFrame's border and title bar, which BasicInternalFrameUI calls the
 * north pane. undecorate saves both before removing them, and decorate puts the saved ones back.
 * One controller exists per frame, stored as a client property. A look-and-feel change on an
 * undecorated frame triggers undecorate again. The title bar is restored with root pane checking
 * switched off through reflection.
 */
package com.sybero.desktop.ui;

import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.util.DesktopUtils;

import java.lang.reflect.Method;
import java.util.Optional;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicInternalFrameUI;

public class InternalFrameDecorationController
{
	/**
	 * Keyed by class name, so each frame has one controller and one saved border and north pane.
	 */
	public static InternalFrameDecorationController get(JInternalFrame frame)
	{
		String name = InternalFrameDecorationController.class.getName();
		InternalFrameDecorationController idc = (InternalFrameDecorationController) frame.getClientProperty(name);
		if (idc == null)
		{
			idc = new InternalFrameDecorationController(frame);
			frame.putClientProperty(name, idc);
		}
		return idc;
	}

	private final JInternalFrame frame;
	private Border border = null;
	private boolean decorated = true;
	private JComponent north = null;

	private InternalFrameDecorationController(JInternalFrame frame)
	{
		this.frame = frame;
		// A new UI can install a new border and north pane, so an undecorated frame is stripped
		// again to stay undecorated.
		frame.addPropertyChangeListener("UI", e ->
		{
			if (!isDecorated())
			{
				undecorate();// UI was changed, undecorate again
			}
		});
	}

	public void decorate()
	{
		if (!isDecorated())
		{
			// A null saved border is not restored, so the frame keeps whatever border it has then.
			Optional.ofNullable(border).ifPresent(frame::setBorder);
			// The north pane is set only when the UI is a BasicInternalFrameUI; with another UI
			// this step does nothing.
			DesktopUtils.forType(frame.getUI(), BasicInternalFrameUI.class, ui -> withoutRootPaneChecking(frame, () -> ui.setNorthPane(north)));
			frame.revalidate();
			frame.repaint();
			decorated = true;
		}
	}

	public void undecorate()
	{
		// The current border and north pane are stored so decorate can put them back.
		border = frame.getBorder();
		frame.setBorder(null);
		DesktopUtils.forType(frame.getUI(), BasicInternalFrameUI.class, ui ->
		{
			north = ui.getNorthPane();
			ui.setNorthPane(null);
		});
		frame.revalidate();
		frame.repaint();
		decorated = false;
	}

	public boolean isDecorated()
	{
		return decorated;
	}

	/**
	 * Runs the given code with the frame's root pane checking temporarily disabled, so the north pane can be
	 * put back into the frame.
	 * 
	 * @param frame the frame whose root pane checking is disabled
	 * @param r the code to run
	 */
	private static void withoutRootPaneChecking(JInternalFrame frame, Runnable r)
	{
		// With root pane checking on, JInternalFrame sends added children to its content pane, so
		// the north pane would land there instead of on the frame. Switching it off for the call
		// lets setNorthPane attach it to the frame itself.
		DesktopUtils.forType(frame.getUI(), BasicInternalFrameUI.class, ui ->
		{
			try
			{
				// The previous setting is read first and written back after the code runs.
				boolean b = isRootPaneCheckingEnabled(frame);
				setRootPaneCheckingEnabled(frame, false);
				r.run();
				setRootPaneCheckingEnabled(frame, b);
			}
			catch (ReflectiveOperationException ex)
			{
				LogMessageBuilder.create(Level.SEVERE).debug().error(ex).operation("setRootPaneCheckingEnabled").log();
			}
		});
	}

	// Reflective access to the protected root pane checking methods of JInternalFrame
	private static Method isRootPaneCheckingEnabled = null;
	private static Method setRootPaneCheckingEnabled = null;

	private static synchronized boolean isRootPaneCheckingEnabled(JInternalFrame frame) throws ReflectiveOperationException
	{
		if (isRootPaneCheckingEnabled == null)
		{
			isRootPaneCheckingEnabled = JInternalFrame.class.getDeclaredMethod("isRootPaneCheckingEnabled");
			isRootPaneCheckingEnabled.setAccessible(true);
		}
		// A null result is treated as enabled. The Method objects are looked up once and cached,
		// and these methods are synchronized so the cache is filled by one thread at a time.
		return Optional.ofNullable((Boolean) isRootPaneCheckingEnabled.invoke(frame)).orElse(true);
	}

	private static synchronized void setRootPaneCheckingEnabled(JInternalFrame frame, boolean b) throws ReflectiveOperationException
	{
		if (setRootPaneCheckingEnabled == null)
		{
			// The method is protected in JInternalFrame, so it is reached through
			// getDeclaredMethod and setAccessible.
			setRootPaneCheckingEnabled = JInternalFrame.class.getDeclaredMethod("setRootPaneCheckingEnabled", boolean.class);
			setRootPaneCheckingEnabled.setAccessible(true);
		}
		setRootPaneCheckingEnabled.invoke(frame, b);
	}
}
