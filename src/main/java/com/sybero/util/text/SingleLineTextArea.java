/*
 * Wrapping text area that makes its enclosing scroll pane taller as its text wraps onto more
 * lines, and moves focus onward when Enter, Tab or Escape is released. addNotify finds a scroll
 * pane that holds the area through its viewport, and setResizeTarget attaches a listener to it.
 * The same listener also watches the document. Document edits, text replacement and scroll pane
 * resizes each queue update on the event thread. update recomputes the wrapped line count and,
 * when that count changes, resizes the scroll pane and lays out again any components registered by
 * class.
 */
package com.sybero.util.text;

import com.sybero.util.ComponentUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import javax.swing.FocusManager;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.View;

public class SingleLineTextArea extends HintingUtilities.HintingTextArea {
	static final Insets		EMPTY_INSETS	= new Insets(0, 0, 0, 0);
	static final Border		EMPTY_BORDER	= new EmptyBorder(EMPTY_INSETS);
	
	/**
	 * Component classes whose matches near the scroll pane are laid out again after a resize;
	 * iteration must hold the set's lock.
	 */
	private final Set<Class<? extends Component>>	layoutTargets	= Collections.synchronizedSet(new HashSet<>());
	
	private JScrollPane		resizeTarget	= null;
	
	private final UpdateListener	listener		= new UpdateListener();
	
	/**
	 * lines starts at -1, which no computed count can equal, so the first update always resizes;
	 * with multiplier 1 the height stays at defaultHeight.
	 */
	private int	defaultHeight	= 25, defaultWidth = 10, multiplier = 1, lines = -1;
	
	public SingleLineTextArea() {
		super();
		
		// setDocument below skips listener work while the superclass constructor runs, because
		// listener is still null then, so the first document is hooked here.
		Optional.ofNullable(this.getDocument()).ifPresent(d -> d.addDocumentListener(this.listener));
		
		this.setLineWrap(true);
		this.setWrapStyleWord(true);
		this.addKeyListener(new KeyCommitListener());
	}
	
	@Override
	public void addNotify() {
		super.addNotify();
		
		final Container parent = this.getParent();
		
		JScrollPane newScrollTarget = null;
		
		if (parent instanceof JViewport) {
			final Container grandParent = parent.getParent();
			
			if (grandParent instanceof JScrollPane) {
				newScrollTarget = (JScrollPane) grandParent;
			}
		}
		
		this.setResizeTarget(newScrollTarget);
	}
	
	@Override
	public void removeNotify() {
		super.removeNotify();
		
		this.setResizeTarget(null);
	}
	
	@Override
	public void setDocument(Document value) {
		// Moves the listener from the old document to the new one so edits to a replaced document
		// are not missed.
		if (this.listener != null) {
			Optional.ofNullable(this.getDocument()).ifPresent(d -> d.removeDocumentListener(this.listener));
		}
		
		super.setDocument(value);
		
		if (this.listener != null) {
			Optional.ofNullable(this.getDocument()).ifPresent(d -> d.addDocumentListener(this.listener));
		}
	}
	
	public int getDefaultHeight() {
		return this.defaultHeight;
	}
	public void setDefaultHeight(final int value) {
		this.defaultHeight = value;
	}
	
	public int getDefaultWidth() {
		return this.defaultWidth;
	}
	public void setDefaultWidth(final int value) {
		this.defaultWidth = value;
	}
	
	public int getMultiplier() {
		return this.multiplier;
	}
	public void setMultiplier(final int value) {
		this.multiplier = value;
	}
	
	@Override
	public void setText(final String value) {
		super.setText(value);
		
		SwingUtilities.invokeLater(this::update);
	}
	
	public void addLayoutTarget(@SuppressWarnings("unchecked") Class<? extends Component>... values) {
		this.layoutTargets.addAll(Arrays.asList(values));
	}
	public void removeLayoutTarget(Class<? extends Component> value) {
		this.layoutTargets.remove(value);
	}
	
	protected void update() {
		this.resizeTarget().ifPresent(scroller -> {
			// number of wrapped lines currently needed to show the text
			final int	height		= this.getFontMetrics(this.getFont()).getHeight();
			// Wrapped line count is the first view's preferred height divided by the font line
			// height and truncated; for example a span of 48 with height 16 gives 3. The pixel
			// height adds both margins and the top and bottom insets of the scroll pane's border
			// and of this area's border, so 3 lines, zero margins and 1-pixel borders give 48 + 4
			// = 52.
			final int	lines		= (int) Float.valueOf(this.getUI().getRootView(this).getView(0).getPreferredSpan(View.Y_AXIS)).floatValue() / height,
						updated		= height * lines + this.getMargin().top + this.getMargin().bottom + Optional.ofNullable(Optional.ofNullable(scroller.getBorder()).orElse(EMPTY_BORDER).getBorderInsets(scroller)).orElse(EMPTY_INSETS).top + Optional.ofNullable(Optional.ofNullable(this.getBorder()).orElse(EMPTY_BORDER).getBorderInsets(this)).orElse(EMPTY_INSETS).top + Optional.ofNullable(Optional.ofNullable(scroller.getBorder()).orElse(EMPTY_BORDER).getBorderInsets(scroller)).orElse(EMPTY_INSETS).bottom + Optional.ofNullable(Optional.ofNullable(this.getBorder()).orElse(EMPTY_BORDER).getBorderInsets(this)).orElse(EMPTY_INSETS).bottom;
			
			// Resize events that leave the line count unchanged stop here, so a resize triggered
			// by this method does not loop.
			if (this.lines != lines) {
				this.lines = lines;
				
				// Height is clamped between defaultHeight and defaultHeight times multiplier; with
				// 25 and 3, 52 stays 52 and 90 becomes 75. Width is always defaultWidth.
				final Dimension size = new Dimension(this.getDefaultWidth(), Math.max(this.getDefaultHeight(), Math.min(updated, this.getDefaultHeight() * this.getMultiplier())));
				
				if (scroller.getPreferredSize().height != size.height) {
					SwingUtilities.invokeLater(() -> {
						scroller.setPreferredSize(size);
						scroller.setMinimumSize(size);
						
						synchronized (this.layoutTargets) {
							this.layoutTargets.forEach(t -> Optional.ofNullable(ComponentUtils.find(scroller, t)).ifPresent(c -> redo(c)));
						}
					});
				}
			}
		});
	}
	
	/**
	 * Invalidates and lays out immediately, then queues revalidation and a repaint so the new size
	 * also reaches ancestors.
	 */
	private static void redo(final Component value) {
		value.invalidate();
		value.doLayout();
		value.revalidate();
		value.repaint();
	}
	
	protected void setResizeTarget(JScrollPane value) {
		// Detaches from the previous scroll pane first, so only the current target reports
		// resizes.
		this.resizeTarget().ifPresent(s -> s.removeComponentListener(this.listener));
		
		this.resizeTarget = value;
		
		this.resizeTarget().ifPresent(s -> {
			s.addComponentListener(this.listener);
			
			this.update();
		});
	}
	
	protected Optional<JScrollPane> resizeTarget() {
		return Optional.ofNullable(this.resizeTarget);
	}
	
	/**
	 * One instance serves as both document and component listener; every event defers update to a
	 * later event-thread turn rather than running it inside the notification.
	 */
	private class UpdateListener extends ComponentAdapter implements DocumentListener {
		@Override
		public void componentResized(final ComponentEvent event) {
			SwingUtilities.invokeLater(SingleLineTextArea.this::update);
		}
		
		@Override
		public void insertUpdate(final DocumentEvent event) {
			SwingUtilities.invokeLater(SingleLineTextArea.this::update);
		}
		
		@Override
		public void removeUpdate(final DocumentEvent event) {
			SwingUtilities.invokeLater(SingleLineTextArea.this::update);
		}
		
		@Override
		public void changedUpdate(final DocumentEvent event) {
			SwingUtilities.invokeLater(SingleLineTextArea.this::update);
		}
	}
	
	/**
	 * Acts on key release, so a pressed key has already reached the area before focus moves to the
	 * next component.
	 */
	protected static class KeyCommitListener extends KeyAdapter {
		@Override
		public void keyReleased(final KeyEvent event) {
			switch (event.getKeyCode()) {
				case KeyEvent.VK_ENTER, KeyEvent.VK_TAB, KeyEvent.VK_ESCAPE -> {
					FocusManager.getCurrentManager().focusNextComponent();
				}
			}
		}
	}
}
