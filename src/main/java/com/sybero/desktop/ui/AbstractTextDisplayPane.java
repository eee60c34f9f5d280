/*
 * Abstract base for panels that show a text component of type T together with a find bar, a Clear
 * button and a right-click menu. Subclasses supply the component through getTextComponent and
 * extra setup through initChildComponents, both called on the first addNotify rather than in the
 * constructor. The find text is compiled as a regular expression, and changeHighlight marks every
 * match in yellow and the current one, indexed by searchPos, in orange, scrolling it into view.
 * F3, Shift+F3 and the find panel's up and down buttons move searchPos, and changeHighlight wraps
 * it back into range; find panel document events and setText also rerun the highlighting.
 */
package com.sybero.desktop.ui;

import com.sybero.desktop.resources.ResourceUtils;
import com.sybero.desktop.ui.menus.MenuManager;
import com.sybero.desktop.ui.search.FindPanel;
import com.sybero.desktop.util.TextUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * A panel whose main component is a text component and can show find controls.
 */
public abstract class AbstractTextDisplayPane<T extends JTextComponent> extends InternalLoggingSupportPane {

	/**
	 * Property name fired by clearImpl with a null old value and an empty new value.
	 */
	public static final String CLEAR_TEXT = "clearText";
	private final Highlighter.HighlightPainter currentPainter = new DefaultHighlighter.DefaultHighlightPainter(Color.ORANGE);
	private final Highlighter.HighlightPainter highlightPainter = new DefaultHighlighter.DefaultHighlightPainter(Color.YELLOW);
	/**
	 * Index of the current match among the highlights, -1 when there are none; the key and button
	 * handlers may push it out of range, and changeHighlight then wraps it.
	 */
	private int searchPos;
	
	/**
	 * addNotify can run each time the panel is added to a container, so this flag keeps the setup
	 * below to a single run.
	 */
	private boolean initialized = false;

	public AbstractTextDisplayPane() {
		this(null);
	}

	public AbstractTextDisplayPane(final String title) {
		super(title);
		initComponents();

		final HighlightHandler handler = new HighlightHandler();

		// searchPanel is always created as a FindPanel, so this cast and the later ones hold.
		final FindPanel fp = (FindPanel) searchPanel;
		fp.setCloseable(true);
		fp.addDocumentListener(handler);
		fp.addActionListener(handler);
		final KeyMappingHandler mappingHandler = getMappingHandler();
		// Ctrl+F opens the find bar and moves focus to its text field.
		mappingHandler.addMappings(new KeyMappingHandler.KeyMapper(new AbstractAction() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				fp.open();
				fp.focusTextField();
			}
		}, "ctrlfind", KeyEvent.VK_F, ActionEvent.CTRL_MASK));
		// F3 steps to the next match and Shift+F3 to the previous one; both wrap around.
		mappingHandler.addMappings(new KeyMappingHandler.KeyMapper(new AbstractAction() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				searchPos++;
				changeHighlight();
			}
		}, "f3find", KeyEvent.VK_F3));
		mappingHandler.addMappings(new KeyMappingHandler.KeyMapper(new AbstractAction() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				searchPos--;
				changeHighlight();
			}
		}, "f3findback", KeyEvent.VK_F3, ActionEvent.SHIFT_MASK));
	}
	
	@Override
	public void addNotify() {
		super.addNotify();
		// Work that calls getTextComponent is deferred to here; during this class's constructor
		// the subclass fields it may rely on are not yet set.
		if(!initialized) {
			initialized = true;
			scrollPane.setViewportView(getTextComponent());
			initChildComponents();
			getTextComponent().addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(final MouseEvent e) {
					// The menu is rebuilt for each press, so the Copy item reflects the selection
					// at that moment.
					if(e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))
						getPopupMenu().show(getTextComponent(), e.getX(), e.getY());
				}
			});
		}
	}

	protected abstract void initChildComponents();

	public String getText() {
		return getTextComponent().getText();
	}

	/**
	 * Scrolling and highlighting run in a later event so they see the new document; runtime
	 * exceptions from them are swallowed.
	 */
	public void setText(final String text) {
		getTextComponent().setText(text);
		SwingUtilities.invokeLater(() -> {
			try {
				scrollToEnd();
				changeHighlight();
			} catch (RuntimeException e) {}
		});
	}

	public void setSearchVisible(final boolean visible) {
		searchPanel.setVisible(visible);
	}

	protected abstract T getTextComponent();

	/**
	 * Places the caret before the last character, for example at 9 for a 10-character document; an
	 * empty document is left alone.
	 */
	protected void scrollToEnd() {
		final JTextComponent component = getTextComponent();
		final int length = component.getDocument().getLength();
		if(length > 0)
			component.setCaretPosition(length-1);
	}

	/**
	 * Empties the text, resets the find bar and notifies listeners under CLEAR_TEXT.
	 */
	protected void clearImpl() {
		setText("");
		((FindPanel)searchPanel).reset();
		firePropertyChange(CLEAR_TEXT, null, "");
	}
	
	/**
	 * Called with the font chosen through Edit Font; does nothing here, so subclasses override it
	 * to react.
	 */
	protected void accept(final Font font) {}
	
	protected JPopupMenu getPopupMenu() {
		final JPopupMenu menu = new JPopupMenu();
		final JTextComponent textComponent = getTextComponent();
		final int selectionStart = textComponent.getSelectionStart();
		final int selectionEnd = textComponent.getSelectionEnd();
		// Requires a non-empty range, so a start and end both at 3 counts as no selection and Copy
		// stays disabled.
		final boolean hasSelection = selectionStart >= 0 && selectionEnd > 0 && selectionEnd > selectionStart;
		final MenuManager.JMenuItemEx copyItem = new MenuManager.JMenuItemEx( "Copy", ResourceUtils.copy );
		copyItem.setEnabled(hasSelection);
		copyItem.addActionListener(event -> textComponent.copy());
		menu.add( copyItem );
		
		menu.addSeparator();
		
		final MenuManager.JMenuItemEx editFontItem = new MenuManager.JMenuItemEx( "Edit Font", ResourceUtils.pencil );
		editFontItem.addActionListener(event -> TextUtils.editFont(textComponent, this::accept));
		menu.add( editFontItem );
		return menu;
	}

	private void initComponents() {
		clearButton.setText("Clear");
		clearButton.setMaximumSize(new Dimension(90, 30));
		clearButton.setMinimumSize(new Dimension(90, 30));
		clearButton.setName("clearButton"); // NOI18N
		clearButton.setPreferredSize(new Dimension(90, 30));
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				doClear(evt);
			}
		});
		searchPanel.setMinimumSize(new Dimension(340, 35));
		searchPanel.setName("searchPanel"); // NOI18N
		searchPanel.setPreferredSize(new Dimension(340, 35));
		searchPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

		setPreferredSize(new Dimension(500, 600));

		contentPanel.setName("contentPanel"); // NOI18N
		contentPanel.setOpaque(false);
		contentPanel.setLayout(new BorderLayout());

		scrollPane.setName("scrollPane"); // NOI18N
		contentPanel.add(scrollPane, BorderLayout.CENTER);

		getContentPane().add(contentPanel, BorderLayout.CENTER);

		bottomPanel.setName("bottomPanel"); // NOI18N
		bottomPanel.setPreferredSize(new Dimension(10, 36));
		bottomPanel.setLayout(new GridBagLayout());
		getContentPane().add(bottomPanel, BorderLayout.PAGE_END);

		pack();
	}

	private void doClear(ActionEvent evt) {
		clearImpl();
	}

	private static final Color WARNING_COLOR = new Color(255, 200, 200);
	protected final JPanel bottomPanel = new JPanel();
	protected final JButton clearButton = new JButton();
	protected final JPanel contentPanel = new JPanel();
	protected final JScrollPane scrollPane = new JScrollPane();
	protected final JPanel searchPanel = new FindPanel();

	/**
	 * Centers the match horizontally: the rectangle is shifted left by half the viewport width and
	 * widened to that width, with half the viewport height. For a 400-wide viewport and a match at
	 * x 500 the rectangle runs from x 300 to 700. Nothing scrolls if the component is not inside a
	 * viewport or has no view for the offset.
	 */
	private static void scrollToCenter( final JTextComponent component, final int offset  ) throws BadLocationException {
		final Rectangle rectangle = component.modelToView(offset);
		final Container ancestorOfClass = SwingUtilities.getAncestorOfClass( JViewport.class, component );
		if ( Objects.nonNull( rectangle ) && ancestorOfClass instanceof JViewport ) {
			rectangle.x = (int) (rectangle.x - ancestorOfClass.getWidth() * 0.5);
			rectangle.width  =  ancestorOfClass.getWidth();
			rectangle.height = (int)(ancestorOfClass.getHeight()*0.5);
			component.scrollRectToVisible( rectangle );
		}
	}

	/**
	 * Empty or missing find text gives no pattern. Matching ignores case unless the panel is case
	 * sensitive, and MULTILINE lets ^ and $ match at each line. An invalid expression tints the
	 * field with the warning color and also gives no pattern.
	 */
	private Optional<Pattern> getPattern() {
		final FindPanel fp = (FindPanel)searchPanel;
		final String text = fp.getText();
		if(Objects.isNull(text) || text.isEmpty()) return Optional.empty();
		final int flags = (fp.isCaseSensitive() ? 0 : Pattern.CASE_INSENSITIVE) | Pattern.MULTILINE;
		try {
			return Optional.of(Pattern.compile( text, flags));
		} catch ( PatternSyntaxException ex ) {
			fp.setTextFieldBackground( WARNING_COLOR );
			return Optional.empty();
		}
	}
	protected void changeHighlight() {
		final FindPanel fp = (FindPanel)searchPanel;
		// Resetting the background first means the warning color lasts only while the current
		// pattern stays invalid.
		fp.setTextFieldBackground(UIManager.getColor("TextField.background"));
		final Highlighter highlighter = getTextComponent().getHighlighter();
		highlighter.removeAllHighlights();
		final Document document = getTextComponent().getDocument();
		getPattern().ifPresent(pattern -> {
			try {
				final String docText = document.getText(0, document.getLength());
				final Matcher matcher = pattern.matcher(docText);
				while(matcher.find())
					highlighter.addHighlight(matcher.start(), matcher.end(), highlightPainter);
			} catch (BadLocationException e1) {
				e1.printStackTrace(System.err);
			}
		});
		// The count comes from the highlighter itself, after all earlier highlights were removed
		// above.
		final int size = highlighter.getHighlights().length;
		if(size == 0){
			searchPos = -1;
			fp.setCount(0, 0);
		} else {
			// Wraps the index into range: with 5 matches, -1 becomes 4 and 5 becomes 0. After a
			// search with no matches searchPos is -1, so the next set of matches starts at its
			// last one.
			searchPos = (searchPos + size) % size;
			fp.setCount(searchPos+1, size);
			// The current match's yellow highlight is removed and added again with the orange
			// painter.
			final Highlighter.Highlight highlight = highlighter.getHighlights()[searchPos];
			highlighter.removeHighlight(highlight);
			try {
				highlighter.addHighlight(highlight.getStartOffset(), highlight.getEndOffset(), currentPainter);
				scrollToCenter(getTextComponent(), highlight.getStartOffset());
			} catch (BadLocationException e) {
				e.printStackTrace(System.err);
			}
		}
	}

	/**
	 * Reruns the highlighting on document inserts and removals from the find panel, ignoring
	 * attribute changes. For actions, the up and down button commands step searchPos first; any
	 * other source or command only reruns the highlighting.
	 */
	class HighlightHandler implements DocumentListener, ActionListener {

		@Override
		public void changedUpdate(final DocumentEvent e) {
		}

		@Override
		public void insertUpdate(final DocumentEvent e) {
			changeHighlight();
		}

		@Override
		public void removeUpdate(final DocumentEvent e) {
			changeHighlight();
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			final Object source = e.getSource();
			if(source instanceof AbstractButton) {
				final String ac = ((AbstractButton)source).getActionCommand();
				if(ac != null) {
					switch(ac) {
					case "actionUp":
						searchPos--;
						break;
					case "actionDown":
						searchPos++;
						break;
					}
				}
			}
			changeHighlight();
		}
	}
}
