/*
 * Gathers static Swing and text helpers: a font chooser with a matching read-only field and
 * formatter, a text-field monitor that reports edits, name-ranking comparators, space padding, a
 * listener that caps a document's line count, a lazy toString wrapper, and consumers that route
 * JsonObject values into log or JSON builders. FontField opens editFont from its button, and
 * editFont reports the chosen font back through the field's consumer. The class holds only static
 * members and nested types and cannot be instantiated.
 */
package com.sybero.desktop.util;

import com.sybero.config2.properties.AbstractTextFieldMonitor;
import com.sybero.config2.properties.Property;
import com.sybero.config2.properties.PropertyInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.ui.FontSelectorPanel;
import com.sybero.desktop.ui.OkCancelDialog;
import com.sybero.util.ComponentUtils;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

public class TextUtils {
    
    /**
     * Shows a font chooser seeded with the component's font. Only OK_OPTION from showDialog
     * applies a choice, and only a font that differs from the current one is set and passed to
     * consumer. The component must have a parent. The dialog is disposed on every path.
     */
    public static void editFont(JComponent comp, Consumer<Font> consumer) {
        FontSelectorPanel panel = new FontSelectorPanel(comp.getFont());
        OkCancelDialog dlg = new OkCancelDialog(comp, panel);
        dlg.setTitle("Choose a Font");
        dlg.setSize(600, 300);
        dlg.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Cancel, closing the window, or a null selection leaves the font unchanged.
        if (JOptionPane.OK_OPTION == dlg.showDialog()) {
            Optional.ofNullable(panel.getSelectedFont()).ifPresent((font) -> {
                if (!font.equals(comp.getFont())) {
                    comp.setFont(font);
                    comp.invalidate();
                    // Invalidating the parent as well marks its layout stale for the new font
                    // size.
                    comp.getParent().invalidate();
                    consumer.accept(font);
                    // Validation, layout and repaint are posted to the event queue so they run
                    // after the current event completes.
                    SwingUtilities.invokeLater(() -> {
                        Container parent = comp.getParent();
                        parent.validate();
                        parent.doLayout();
                        parent.repaint();
                    });
                }
            });
        }
        
        dlg.dispose();
    }
    
    
    /**
     * Text field with a small button at its east edge; callers attach their own action to the
     * button.
     */
    public static class EllipsesField extends ComponentUtils.OpaquePanel {

        private final JButton ellipses = new JButton("...");
        private final JTextField editor;
        /**
         * JPanel's constructor installs the BorderLayout while this is still false; afterwards
         * setLayout is ignored, so the editor and button placement can't be replaced.
         */
        private final boolean inited;

        public EllipsesField() {
            super(new BorderLayout(0, 0));
            this.ellipses.setMargin(new Insets(1, 1, 1, 1));
            this.ellipses.setPreferredSize(new Dimension(20, 25));
            this.editor = new JTextField();
            
            add(this.editor, BorderLayout.CENTER);
            add(this.ellipses, BorderLayout.EAST);

            this.inited = true;

        }

        public JButton getEllipses() {
            return this.ellipses;
        }

        public JTextField getEditor() {
            return this.editor;
        }

        @Override
        public void setLayout(LayoutManager mgr) {
            if (!this.inited) {
                super.setLayout(mgr);
            }
        }

    }

    /**
     * Read-only font display: the editor is disabled and shows the formatted font, and the button
     * opens editFont, which sets the new font on this field and passes it to the consumer.
     */
    public static class FontField extends EllipsesField {

        /**
         * Defaults to a no-op so run never needs a null check; setConsumer rejects null.
         */
        private Consumer<Font> consumer = (font) -> {
        };

        public FontField() {
            getEditor().setEnabled(false);
            getEllipses().addActionListener(this::run);
        }

        @Override
        public void setFont(Font font) {
            super.setFont(font);
            JTextField editor = getEditor();
            // The editor is null while superclass constructors run, which may call setFont before
            // the field is assigned, so only the panel's font is set then.
            Optional.ofNullable(editor).ifPresent((ed) -> {
                ed.setFont(font);
                ed.setText(new FontFormat().format(font));
            });
        }

        /**
         * Reports the editor's font, falling back to the panel's during construction, so editFont
         * compares against what is displayed.
         */
        @Override
        public Font getFont() {
            JTextField editor = getEditor();
            return editor == null ? super.getFont() : editor.getFont();
        }

        protected void run(ActionEvent evt) {
            TextUtils.editFont(this, getConsumer());
        }

        public Consumer<Font> getConsumer() {
            return consumer;
        }

        public void setConsumer(Consumer<Font> consumer) {
            this.consumer = Objects.requireNonNull(consumer);
        }

    }

    /**
     * Formats a Font as face name, style and point size; a bold italic 14-point font yields its
     * face name followed by ", Bold+Italic, 14pt". Parsing is unsupported.
     */
    public static class FontFormat extends Format {

        public String format(Font font) {
            return format((Object) font);        
        }
        
        public String format(Component component) {
            return format(component.getFont());
        }

        @Override
        public StringBuffer format(Object obj, StringBuffer string, FieldPosition pos) {
            // Non-Font values append nothing, yet the field position still spans the whole buffer,
            // including text already in it.
            if (obj instanceof Font) {
                Font font = (Font) obj;
                string.append(font.getFontName());
                string.append(", ");

                if (font.isBold()) {
                    string.append(font.isItalic() ? "Bold+Italic, " : "Bold, ");
                }
                else if (font.isItalic()) {
                    string.append("Italic, ");
                }
                else {
                    string.append("Plain, ");
                }
                string.append(font.getSize());
                string.append("pt");

            }
            pos.setBeginIndex(0);
            pos.setEndIndex(string.length());
            return string;
        }

        @Override
        public Object parseObject(String source, ParsePosition pos) throws UnsupportedOperationException {
            throw new UnsupportedOperationException("Not supported");
        }
    }

    /**
     * Tracks whether a completed edit changed the monitored text; the flag is sticky, staying true
     * even if a later edit restores the old text, until reset or a different component is
     * attached.
     */
    public static class TextFieldMonitor extends AbstractTextFieldMonitor {

        private final Modifyable mutable;
        private boolean modified = false;

        public TextFieldMonitor(Modifyable mutable) {
            super();
            this.mutable = Objects.requireNonNull(mutable, "mutable cannot be null");
        }

        /**
         * True if either this class's flag or the superclass's own modified state is set.
         */
        public boolean isValueChanged() {
            return this.modified || super.isModified();
        }

        public void reset() {
            this.modified = false;
            setModified(this.modified);
        }

        @Override
        public void setTextComponent(JTextComponent c) {
            // Attaching the same component again keeps the flag.
            if (getTextComponent() != c) {
                this.modified = false;
            }
            super.setTextComponent(c);
        }

        @Override
        protected void editCompleted(String oldValue, String newValue) throws Property.PropertyValidationException {
            // Edits that leave the text equal, compared null-safely, change nothing and notify no
            // one.
            boolean _modified = !Objects.equals(oldValue, newValue);
            if (_modified) {
                this.modified = _modified;
                setModified(this.modified);
                JTextComponent textComponent = getTextComponent();
                if (textComponent != null) {
                    // Fires propertyValue from false to true; the mutable is told only when a
                    // component is attached, though the flag is set regardless.
                    textComponent.firePropertyChange("propertyValue", !this.modified, this.modified);
                    this.mutable.setModified(this.modified);
                }
            }
        }

        @Override
        protected void editStarted() {
            JTextComponent component = getTextComponent();
            if (component != null) {
                // Signals through hintValue going from false to true that editing has begun.
                component.firePropertyChange("hintValue", false, true);
            }
        }

    }

    /**
     * Orders properties by name through a PriorityStringComparator.
     */
    public static class PriorityPropertyComparator<T extends PropertyInfo> implements Comparator<T> {

        private final PriorityStringComparator stringCompare = new PriorityStringComparator();

        public void order(String... propertyNames) {
            this.stringCompare.order(propertyNames);
        }

        public void order(String property, int seq) {
            this.stringCompare.order(property, seq);
        }

        @Override
        public int compare(T o1, T o2) {
            String name1 = o1.getName();
            String name2 = o2.getName();
            return this.stringCompare.compare(name1, name2);
        }

    }

    public static class PriorityStringComparator implements Comparator<String> {

        /**
         * Static, so rankings set through any instance, including those inside
         * PriorityPropertyComparator, apply to every instance.
         */
        private final static Map<String, Integer> order;

        static {
            order = new HashMap<>();
        }

        /**
         * Ranks names by their position; a name listed twice keeps its last index, so order("a",
         * "b", "a") ranks a at 2 and b at 1.
         */
        public void order(String... propertyNames) {
            for (int idx = 0; idx < propertyNames.length; idx++) {
                order(propertyNames[idx], idx);
            }
        }

        public void order(String property, int seq) {
            order.put(property, seq);
        }

        /**
         * Ranked names come first in rank order, and unranked names follow in natural String
         * order. After order("id", "name"): compare("name", "zeta") is -1, compare("alpha", "id")
         * is 1, and compare("alpha", "beta") is negative. Equal ranks compare as 0 even for
         * different names.
         */
        @Override
        public int compare(String o1, String o2) {
            Integer seq1 = order.get(o1);
            Integer seq2 = order.get(o2);
            if (seq1 != null && seq2 != null) {
                return seq1.compareTo(seq2);
            }
            else if (seq1 == null) {
                return seq2 == null ? o1.compareTo(o2) : 1;
            }
            return -1;
        }

    }

    /**
     * Collects every JTextComponent under parent through ComponentUtils.getAll, then asks the
     * focus manager to move focus past each one and, for JTextFields, posts an action event so
     * their action listeners run.
     */
    public static void endEditing(Container parent) {
        List<JTextComponent> components = new LinkedList<>();
        ComponentUtils.getAll(components, parent, JTextComponent.class);

        for (JTextComponent component : components) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(component);
            if (component instanceof JTextField) {
                ((JTextField) component).postActionEvent();
            }
        }

    }
    
    public static String padLeft(String str, int len) {
        return pad(str, len, true);
    } 
    
    public static String padRight(String str, int len) {
        return pad(str, len, false);
    }
    /**
     * Pads with spaces to len without truncating; left=true puts the spaces first. pad("ab", 5,
     * true) gives "   ab", padRight("ab", 5) gives "ab   ", and a string of len or more characters
     * comes back unchanged. A null str throws NullPointerException.
     */
    public static String pad(String str, int len, boolean left) {
        StringBuilder builder = new StringBuilder(left ? "" : str); 
        int delta = len - str.length();
        if (delta > 0) {
            char[] spaces = new char[delta];
            Arrays.fill(spaces, ' ');
            builder.append(spaces);
        }
        return builder.append(left ? str : "").toString();
    }
    //limit the number of lines in a document.  useful for constrained dom structures && keeping memory down
    public static class LineLimitListener implements DocumentListener {
        /**
         * Read each time a removal runs, so setMaxLines applies from the next insertion on.
         */
        private int maxLines;
        
        public LineLimitListener(int maxLines) {
            if (maxLines < 1) {
                throw new IllegalArgumentException("must be > 0");
            }
            this.maxLines = maxLines;
        }
        
        public int getMaxLines() {
            return maxLines;
        }
        
        public void setMaxLines(int lines) {
            if (lines < 1) {
                throw new IllegalArgumentException("must be > 0");
            }
            this.maxLines = lines;
        }
        
        @Override
        public void insertUpdate(DocumentEvent e) {
            // Swing forbids changing a document from inside its own notification, so trimming is
            // posted to the event queue to run after the insertion completes.
            SwingUtilities.invokeLater(() -> {
                removeLines(e);
            });
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
        }
        
        /**
         * Each pass deletes the first line element through its end offset, newline included, until
         * the root holds at most maxLines elements; with maxLines 3 and five lines, the first two
         * are removed. The removals reach removeUpdate, which does nothing, so trimming doesn't
         * retrigger itself.
         */
        private void removeLines(DocumentEvent e) {
            Document document = e.getDocument();
            Element root = document.getDefaultRootElement();
            while (root.getElementCount() > maxLines) {
                Element firstLine = root.getElement(0);
                int end = firstLine.getEndOffset();
                try {
                    document.remove(0, end);
                } catch (BadLocationException ble) {
                    System.out.println(ble);
                }
            }
        }
    }  
    
    public static ToString toString(Supplier supplier) {
        return ToString.compose(supplier);
    }

    /**
     * Defers building a string until toString is called, invoking the supplier on every call; a
     * null result prints as "null".
     */
    public static class ToString {
        
        private final Supplier toString;
        
        public static ToString compose(Supplier supplier) {
            return new ToString(supplier);
        }
        
        public ToString(Supplier toString) { 
            this.toString = toString;            
        }
        
        @Override 
        public String toString() {            
            return String.valueOf(toString.get());
        }        
    }

    /**
     * Hands each JsonObject to the BiConsumer under this messenger's fixed name.
     */
    public static class JsonMessenger implements Consumer<JsonObject> {

        protected final BiConsumer<String, Object> builder; 
        protected final String name;
        
        public JsonMessenger(String name, BiConsumer<String, Object> builder) {
            this.name = name;
            this.builder = builder;
        }

        @Override
        public void accept(JsonObject object) {
            this.builder.accept(this.name, object);
        }
    }
    
    public static class LogMessenger extends JsonMessenger {
        public LogMessenger(String name, LogMessageBuilder builder) {
            // Adds each value to the LogMessageBuilder under the messenger's name.
            super(name, (key, value) -> {
                builder.add(name, value);
            });
        }
    }
    
    /**
     * Adds each value to a JsonObjectBuilder through JsonUtils.add, under the key given to the
     * BiConsumer.
     */
    public static class Jobber extends JsonMessenger {
        static void accept(JsonObjectBuilder builder, String name, Object value) {
            JsonUtils.add(name, value, builder);
        }
        public Jobber(String name, JsonObjectBuilder builder) {
            super(name, (key, value) -> {
                accept(builder, key, value);
            });
        }
    }
    
    /**
     * Collects accepted objects into one JSON array instead of adding each to the object builder;
     * close adds that array under the name, and adds nothing if no object was accepted.
     */
    public static class Jabber extends Jobber  implements DesktopUtils.SafeCloseable {
        
        /**
         * Empty until the first accept creates the array builder.
         */
        private Optional<JsonArrayBuilder> arrayBuilder = Optional.empty();
        
        public Jabber(String name, JsonObjectBuilder builder) {
            super(name, builder);
        
            this.arrayBuilder = this.arrayBuilder;
            
        }
        @Override
        public void close() {
            // Passes the array builder itself to the inherited BiConsumer, which adds it to the
            // JsonObjectBuilder through JsonUtils.add.
            this.arrayBuilder.ifPresent((arrayBuilder) -> {
                this.builder.accept(name, arrayBuilder);
            });
        }
        
        @Override
        public void accept(JsonObject object) {
            if (!this.arrayBuilder.isPresent()) {
                this.arrayBuilder = Optional.of(Json.createArrayBuilder());
            }
            this.arrayBuilder.ifPresent((builder) -> {
                builder.add(object);
            });
        }
    }
    
    private TextUtils() {
    }
}
