// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.search.TextFinder): finds text in the shown
// page and highlights the matches. Searching the same text again steps to the next (or previous) match.
package com.teamdev.jxbrowser.search;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

public final class TextFinder {

    private static final Highlighter.HighlightPainter ALL = new DefaultHighlighter.DefaultHighlightPainter(Color.yellow);
    private static final Highlighter.HighlightPainter CURRENT = new DefaultHighlighter.DefaultHighlightPainter(Color.orange);

    private final JTextComponent text;
    private final List<Object> highlights = new ArrayList<>();
    private String last;
    private boolean lastMatchCase;
    private int selected;

    /**
     * This stub searches a Swing text component's document rather than a rendered web page, as
     * JxBrowser does.
     */
    public TextFinder(JTextComponent text) {
        this.text = text;
    }

    public void find(String searchText, FindOptions options, Consumer<FindResult> callback) {
        SwingUtilities.invokeLater(() -> {
            final List<Integer> matches = new ArrayList<>();
            try {
                String content = text.getDocument().getText(0, text.getDocument().getLength());
                String wanted = searchText;
                if (!options.matchCase()) {
                    content = content.toLowerCase(Locale.ROOT);
                    wanted = wanted.toLowerCase(Locale.ROOT);
                }
                for (int i = wanted.isEmpty() ? -1 : content.indexOf(wanted); i >= 0; i = content.indexOf(wanted, i + wanted.length())) {
                    matches.add(i);
                }
            } catch (BadLocationException e) {
                // an empty result
            }
            final int count = matches.size();
            if (!searchText.equals(last) || options.matchCase() != lastMatchCase) {
                selected = options.searchBackward() ? count - 1 : 0;
            } else if (count > 0) {
                selected = Math.floorMod(selected + (options.searchBackward() ? -1 : 1), count);
            }
            last = searchText;
            lastMatchCase = options.matchCase();
            clearHighlights();
            for (int i = 0; i < count; i++) {
                try {
                    highlights.add(text.getHighlighter().addHighlight(matches.get(i), matches.get(i) + searchText.length(), i == selected ? CURRENT : ALL));
                } catch (BadLocationException e) {
                    // skip a match the document no longer has
                }
            }
            if (count > 0) {
                try {
                    final Rectangle2D r = text.modelToView2D(matches.get(selected));
                    if (r != null) {
                        text.scrollRectToVisible(r.getBounds());
                    }
                } catch (BadLocationException e) {
                    // nothing to scroll to
                }
            }
            callback.accept(new FindResult(count, count == 0 ? 0 : selected + 1));
        });
    }

    public void stopFindingAndClearSelection() {
        SwingUtilities.invokeLater(() -> {
            clearHighlights();
            last = null;
        });
    }

    private void clearHighlights() {
        for (Object h : highlights) {
            text.getHighlighter().removeHighlight(h);
        }
        highlights.clear();
    }
}
