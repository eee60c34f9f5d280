/*
 * Checks whether text survives a round trip through a charset, which defaults to ISO-8859-1 and is
 * cached lazily, and shows the result on Swing text components. An EncodingListenerHandler runs
 * that check when the document is edited, when focus is lost, when Enter is pressed and when the
 * document is replaced. It stores the result as the "legit-entry" client property, and the
 * property-change event from that store swaps a red error border in or out and logs invalid
 * entries. The Ascii* components attach a visual handler when they are built. Several Format
 * subclasses convert booleans, multi-line text, paths, dates and file times to and from strings.
 */
package com.sybero.util.text;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.util.Timestamp;
import com.sybero.util.logging.LoggingSupport;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class TextUtils {

    /**
     * Identity format: formatting appends the object's toString() and parsing returns the whole
     * source, moving the index to its end.
     */
    public static class FormatAdapter extends Format {

        @Override
        public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
            // A null object formats as an empty string.
            toAppendTo.append((obj == null) ? "" : obj.toString());
            return fill(toAppendTo, pos);
        }

        @Override
        public Object parseObject(String source, ParsePosition pos) {
            if (source != null) {
                // For a null or empty source the index does not move, so the one-argument
                // Format.parseObject, which treats an unmoved index as failure, throws
                // ParseException.
                pos.setIndex(source.length());
            }
            return (source == null) ? "" : source;
        }

        /**
         * Marks the whole buffer as the field, with the end set to length minus one: "abc" gives
         * begin 0 and end 2, and an empty buffer gives end -1.
         */
        protected StringBuffer fill(StringBuffer seq, FieldPosition pos) {
            pos.setBeginIndex(0);
            pos.setEndIndex(seq.length() - 1);
            return seq;
        }

    }

    /**
     * Set on first use by getDefaultSystemEncoding under the class lock, then reused.
     */
    private static Charset defaultEncoding;

    public static boolean isValidEncoding(String str) {
        return isValidEncoding(str, getDefaultSystemEncoding());
    }

    /**
     * Encodes and decodes the string and compares the result with the input; characters the
     * charset cannot map are replaced by the encoder, so the text changes and the check fails.
     * With ISO-8859-1, "é" passes but "€" comes back as "?" and fails. A null string, or a charset
     * whose canEncode() is false, counts as valid.
     */
    public static boolean isValidEncoding(String str, Charset encoding) {
        boolean ret = true;
        if (str != null && encoding.canEncode()) {
            java.nio.ByteBuffer asciiBuffer = encoding.encode(str);
            String asciiStr = encoding.decode(asciiBuffer).toString();
            if (!asciiStr.equals(str)) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Uses the default system encoding.
     */
    public static Object testEncoding(Object o) throws IllegalEncodingException {
        return testEncoding(o, getDefaultSystemEncoding());
    }

    public static Object testEncoding(Object o, Charset encoding) throws IllegalEncodingException {
        // String.valueOf turns null into "null", which passes the check, so null is returned
        // unchanged; on success the original object, not its string form, is returned.
        String str = String.valueOf(o);
        if (isValidEncoding(str, encoding)) {
            return o;
        } else {
            throw new IllegalEncodingException(encoding, str);
        }
    }

    public static String testEncoding(String str) throws IllegalEncodingException {
        return testEncoding(str, getDefaultSystemEncoding());
    }

    /**
     * Returns the input unchanged when valid, otherwise throws an exception carrying the charset
     * and the rejected text; null is treated as valid.
     */
    public static String testEncoding(String str, Charset encoding) throws IllegalEncodingException {
        if (isValidEncoding(str, encoding)) {
            return str;
        } else {
            throw new IllegalEncodingException(encoding, str);
        }
    }

    /**
     * Format that refuses, by throwing IllegalEncodingException, any text its charset cannot
     * represent unchanged.
     */
    public static class EncodedFormat extends Format {

        private final Charset set;

        public EncodedFormat(Charset set) {
            this.set = set;
        }

        /**
         * Uses the same encode-decode comparison as isValidEncoding. A null source, or a charset
         * that cannot encode, is returned as is; on success the decoded copy, equal to the source,
         * is returned.
         */
        public String format(String source) throws IllegalEncodingException {
            String ret = source;
            if (source == null || !set.canEncode()) {
                //do nothing
            } else {
                java.nio.ByteBuffer asciiBuffer = set.encode(source);
                String asciiStr = set.decode(asciiBuffer).toString();
                if (!asciiStr.equals(ret)) {
                    throw new IllegalEncodingException(set, source);
                } else {
                    ret = asciiStr;
                }
            }
            return ret;
        }

        @Override
        public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
                throws IllegalEncodingException{
            // The cast means only String values (or null) can be formatted; the field position
            // then covers the whole buffer, including anything it held before.
            toAppendTo.append(format((String) obj));
            pos.setBeginIndex(0);
            pos.setEndIndex(toAppendTo.length());
            return toAppendTo;
        }

        @Override
        public Object parseObject(String source, ParsePosition pos) {
            // Accepts the entire source as the value and marks all of it consumed.
            pos.setIndex(source.length());
            return source;
        }

        /* returns the \\uXXXX escape form of a character */
        public static String getUnicodeValue(char c) {
            // OR-ing with 0x10000 forces five hex digits, and dropping the first keeps exactly
            // four with leading zeros: 'A' is 0x41, 0x10041 prints as "10041", and substring(1)
            // gives "0041".
            return "\\u" + Integer.toHexString(c | 0x10000).substring(1);
        }

        public static String getUnicodeValue(int value) {
            // Pads to at least four hex digits; values above 0xFFFF keep all their digits, so
            // 0x1F600 gives five.
            return "\\u" + zeroPad(Integer.toHexString(value), '0', 4);
        }

        /**
         * Prepends the pad character until the total reaches desiredLength, so "41" padded with
         * '0' to 4 gives "0041"; a source already that long or longer comes back unchanged.
         */
        static String zeroPad(String source, char pad, int desiredLength) {
            StringBuilder sb = new StringBuilder();
            while ((sb.length() + source.length()) < desiredLength) {
                sb.append(pad);
            }
            sb.append(source);
            return sb.toString();
        }

    }

    /**
     * Synchronized so the charset is looked up only once; the platform default is used only if the
     * ISO-8859-1 lookup throws.
     */
    public static synchronized Charset getDefaultSystemEncoding() {
        if (null == defaultEncoding) {
            try {
                defaultEncoding = Charset.forName("ISO-8859-1");
            } catch (Exception e) {
                System.err.println(e);
                defaultEncoding = Charset.defaultCharset();
            }
        }
        return defaultEncoding;
    }

    private static EncodedFormat ef = null;

    /**
     * Returns one shared EncodedFormat for the default encoding, built on first call under the
     * class lock.
     */
    public static synchronized Format getDefaultSystemFormat() {
        if (null == ef) {
            ef = new EncodedFormat(getDefaultSystemEncoding());
        }
        return ef;
    }

    /**
     * Text field that marks content not valid in the default system encoding
     * with a red border.
     *
     * @see VisualEncodingListenerHandler
     */
    public static class AsciiTextField extends javax.swing.JTextField {

        /**
         * Field initializers run after the superclass constructor returns, so the handler attaches
         * to the document that constructor set up; text passed to a constructor is not checked
         * until a later edit, focus loss or Enter.
         */
        @SuppressWarnings("CallToThreadStartDuringObjectConstruction")
        private final EncodingListenerHandler handler = new VisualEncodingListenerHandler(this);

        public AsciiTextField() {
        }

        public AsciiTextField(String text) {
            super(text);
        }

        public AsciiTextField(int columns) {
            super(columns);
        }

        public AsciiTextField(String text, int columns) {
            super(text, columns);
        }

        public AsciiTextField(javax.swing.text.Document doc, String text, int columns) {
            super(doc, text, columns);
        }
    }

    /**
     * Text area that marks content not valid in the default system encoding
     * with a red border.
     *
     * @see VisualEncodingListenerHandler
     */
    public static class AsciiTextArea extends javax.swing.JTextArea {

        /**
         * Same arrangement as the text field: the handler is created after the superclass
         * constructor, so any initial text is first checked on a later trigger.
         */
        @SuppressWarnings("CallToThreadStartDuringObjectConstruction")
        private final EncodingListenerHandler handler = new VisualEncodingListenerHandler(this);

        public AsciiTextArea() {
        }

        public AsciiTextArea(String text) {
            super(text);
        }

        public AsciiTextArea(int rows, int columns) {
            super(rows, columns);
        }

        public AsciiTextArea(String text, int rows, int columns) {
            super(text, rows, columns);
        }

        public AsciiTextArea(javax.swing.text.Document doc) {
            super(doc);
        }

        public AsciiTextArea(javax.swing.text.Document doc, String text, int rows, int columns) {
            super(doc, text, rows, columns);
        }

    }

    /**
     * Formatted text field that marks content not valid in the default system
     * encoding with a red border.
     *
     * @see VisualEncodingListenerHandler
     */
    public static class AsciiFormattedTextField extends javax.swing.JFormattedTextField {

        /**
         * The handler also sees documents that the formatter installs later, because it listens
         * for "document" property changes.
         */
        @SuppressWarnings("CallToThreadStartDuringObjectConstruction")
        private final EncodingListenerHandler handler = new VisualEncodingListenerHandler(this);

        public AsciiFormattedTextField() {
            super();
        }

        public AsciiFormattedTextField(Object value) {
            super(value);
        }

        public AsciiFormattedTextField(Format format) {
            super(format);
        }

        public AsciiFormattedTextField(AbstractFormatter formatter) {
            super(formatter);
        }

        public AsciiFormattedTextField(AbstractFormatterFactory factory) {
            super(factory);
        }

        public AsciiFormattedTextField(AbstractFormatterFactory factory, Object currentValue) {
            super(factory, currentValue);
        }

    }

    /**
     * Editor pane with the same visual encoding handler attached when it is built.
     */
    public static class AsciiEditorPane extends javax.swing.JEditorPane {

        @SuppressWarnings("CallToThreadStartDuringObjectConstruction")
        private final EncodingListenerHandler handler = new VisualEncodingListenerHandler(this);

        public AsciiEditorPane() {
            super();
        }

        public AsciiEditorPane(java.net.URL initialPage) throws java.io.IOException {
            super(initialPage);
        }

        public AsciiEditorPane(String url) throws java.io.IOException {
            super(url);
        }

        public AsciiEditorPane(String type, String text) {
            super(type, text);
        }
    }

    /**
     * Base for classes that react to every insert, remove or attribute change in a component's
     * document, through a single update method, and that keep following the component when its
     * document is replaced.
     */
    public static abstract class DocumentHandler {

        private final javax.swing.text.JTextComponent textComponent;
        private final DocumentListener docListener;

        public DocumentHandler(javax.swing.text.JTextComponent jtc) {
            this.textComponent = jtc;
            // The property listener is added before docListener is assigned, but it reads the
            // field only when an event fires, by which time the constructor has set it; it moves
            // the listener from the old document to the new one.
            textComponent.addPropertyChangeListener("document", new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    Document oldVal = (Document) evt.getOldValue();
                    Document newVal = (Document) evt.getNewValue();
                    oldVal.removeDocumentListener(docListener);
                    newVal.addDocumentListener(docListener);
                }
            });
            this.docListener = new javax.swing.event.DocumentListener() {
                @Override
                public void insertUpdate(javax.swing.event.DocumentEvent e) {
                    DocumentHandler.this.update(e);
                }

                @Override
                public void removeUpdate(javax.swing.event.DocumentEvent e) {
                    DocumentHandler.this.update(e);
                }

                @Override
                public void changedUpdate(javax.swing.event.DocumentEvent e) {
                    DocumentHandler.this.update(e);
                }
            };
            // Attaches to the document present now; later documents are reached through the
            // "document" property listener above.
            textComponent.getDocument().addDocumentListener(this.docListener);
        }

        public javax.swing.text.JTextComponent getTextComponent() {
            return this.textComponent;
        }

        public abstract void update(javax.swing.event.DocumentEvent e);

    }

    /**
     * Path format whose parsing strips any prefix that ends in a colon and then passes the rest to
     * UncUtil.cleanUnc.
     */
    public static class NaLinuxPathFormat extends Format {

        @Override
        public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
            return toAppendTo.append(obj);
        }

        @Override
        public Object parseObject(String source, ParsePosition pos) {
            // The greedy pattern removes everything up to and including the last colon:
            // "host:/vol/a" becomes "/vol/a".
            String ret = source.replaceFirst(".*\\:", "");
            ret = com.sybero.util.UncUtil.cleanUnc(ret);
            // The index advances by the length of the cleaned result, not by how much source was
            // read: "host:/vol/a" from index 0 ends at 6. If the result is empty the index does
            // not move.
            pos.setIndex(pos.getIndex() + ret.length());
            return ret;
        }

    }

    /**
     * Adapts NaLinuxPathFormat for JFormattedTextField; a null value is shown as empty text.
     */
    public static class NaLinuxPathFormatter extends JFormattedTextField.AbstractFormatter {

        private final NaLinuxPathFormat format = new NaLinuxPathFormat();

        @Override
        public Object stringToValue(String string) throws ParseException {
            // The one-argument parseObject throws ParseException when the index has not moved,
            // which is how an empty result is reported.
            return format.parseObject(string);
        }

        @Override
        public String valueToString(Object value) throws ParseException {
            return format.format(value == null ? "" : value);
        }
    }

    /**
     * Maps booleans to "1" and "0" and back; with invert set, the mapping is reversed in both
     * directions.
     */
    public static class BooleanFormat extends Format {

        private final boolean invert;

        public BooleanFormat() {
            this(false);
        }

        public BooleanFormat(boolean invert) {
            this.invert = invert;
        }

        /**
         * Goes through parse(String) instead of the ParsePosition version, so the two accept
         * different text: "2" is true here but false there, and "yes" is false here but true
         * there. Inversion is not applied on this path.
         */
        @Override
        public Boolean parseObject(String string) throws ParseException {
            return parse(string);
        }

        /**
         * Integer.decode accepts decimal, "0x" hex and leading-zero octal, and any nonzero number
         * is true; other text is true only if Boolean.valueOf accepts it, meaning "true" in any
         * case.
         */
        public boolean parse(String string) {
            boolean ret;
            try {
                ret = Integer.decode(string) != 0;
            } catch (NumberFormatException e) {
                ret = Boolean.valueOf(string);
            }
            return ret;
        }

        @Override
        public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
            // Non-Boolean objects go through Boolean.valueOf(toString()), so the Integer 1 becomes
            // "1", which is false, and formats as "0".
            Boolean value = (obj instanceof Boolean)
                    ? (Boolean) obj
                    : (obj == null)
                            ? false
                            : Boolean.valueOf(obj.toString());
            // Without invert, true gives "1" and false or null gives "0"; with invert, the outputs
            // swap.
            return (!invert)
                    ? toAppendTo.append((obj == null)
                            ? "0"
                            : value.booleanValue()
                                    ? "1"
                                    : "0")
                    : toAppendTo.append((obj == null)
                            ? "1"
                            : value.booleanValue()
                                    ? "0"
                                    : "1");
        }

        @Override
        public Object parseObject(String source, ParsePosition pos) {
            Boolean value = Boolean.FALSE;
            // Blank input yields false (true when inverted) and leaves the index unmoved, which
            // callers that check the index read as a failure.
            if (source.trim().length() > 0) {
                try {
                    Integer integer = Integer.decode(source.trim());
                    // Only a decoded value of exactly 1 is true, so "2" and "-1" parse as false.
                    value = (integer == 1) ? Boolean.TRUE : Boolean.FALSE;
                    pos.setIndex(source.length());
                } catch (NumberFormatException nfe) {
                    String string = source.toLowerCase().trim();
                    // Text matching is case-insensitive and ignores surrounding whitespace;
                    // anything other than "true" or "yes" is false.
                    value = "true".equals(string) || "yes".equals(string);
                    pos.setIndex(source.length());
                }
            }
            return (!invert) ? value.booleanValue() : !value.booleanValue();
        }

    }

    /**
     * SimpleDateFormat that uses GMT unless a time zone is given, and that prints placeholder
     * dashes for dates before 1970.
     */
    public static class SybeRoDateFormat extends java.text.SimpleDateFormat {

        public static final String DEFAULT_FORMAT = "HH:mm:ss.SSS MMM dd yyyy";

        public SybeRoDateFormat() {
            this(DEFAULT_FORMAT);
        }

        public SybeRoDateFormat(String pattern) {
            this(TimeZone.getTimeZone("GMT"), pattern);
        }

        public SybeRoDateFormat(TimeZone timezone, String pattern) {
            super(pattern);
            setTimeZone(timezone);
        }

        @Override
        public StringBuffer format(java.util.Date date, StringBuffer toAppendTo, FieldPosition pos) {
            // A negative millisecond value is not formatted: each ASCII letter in the pattern
            // becomes '-' and every other character is kept, so the default pattern prints
            // "--:--:--.--- --- -- ----". The field position is set empty.
            if (date.getTime() < 0) {
                pos.setBeginIndex(0);
                pos.setEndIndex(0);
                String pattern = toPattern();
                for (int ii = 0; ii < pattern.length(); ++ii) {
                    char c = pattern.charAt(ii);
                    boolean isDate = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
                    toAppendTo.append(isDate ? '-' : c);
                }
            } else {
                super.format(date, toAppendTo, pos);
            }
            return toAppendTo;
        }

    }

    /**
     * Converts between single-line text with space-separated words and text with one word per
     * line.
     */
    public static class MultiLineFormat extends Format {

        private static final String NL = "\n";
        private static final String CR = "\r";

        @Override
        public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
            return toAppendTo.append(expand(obj));
        }

        @Override
        public Object parseObject(String source, ParsePosition pos) {
            String ret = collapse(source);
            // An empty result still sets the index to 1, so the one-argument parseObject does not
            // report failure; otherwise the index is the length of the collapsed text, not of the
            // source.
            pos.setIndex(ret.isEmpty() ? 1 : ret.length());
            return ret;
        }

        public String collapse(String input) {
            // Carriage returns are removed and newlines become spaces: "a\r\nb " becomes "a b".
            return input.trim().replaceAll(CR, "").replaceAll(NL, " ").trim();
        }

        public String expand(Object value) {
            StringBuilder sb = new StringBuilder();
            if (null != value) {
                // Splitting on single spaces leaves empty items where spaces repeat, and these are
                // skipped; every word, including the last, is followed by a newline, so " a  b "
                // gives "a\nb\n". Tabs do not split.
                String[] items = value.toString().trim().split(" ");
                for (String item : items) {
                    item = item.trim();
                    if (!item.isEmpty()) {
                        sb.append(item.trim()).append(NL);
                    }
                }
            }
            return sb.toString();
        }

        public String[] split(String value) {
            // String.split drops the trailing empty item from the final newline, so "a b" gives
            // {"a", "b"}; null or blank input gives one empty string.
            return expand(value).split(NL);
        }

    }

    public static class VisualEncodingListenerHandler extends EncodingListenerHandler {

        public VisualEncodingListenerHandler(JTextComponent target) {
            // Registering does not run a check, so no border appears until the first edit, focus
            // loss, Enter or document change.
            register(target);
            setVisualHintEnabled(true);
        }

    }

    /**
     * Tracks one text component and records whether its text passes the default encoding check,
     * reacting to edits, focus loss, Enter, document replacement and being added to or removed
     * from a container.
     */
    public static class EncodingListenerHandler
            implements javax.swing.event.DocumentListener, HierarchyListener, PropertyChangeListener, FocusListener, ActionListener {

        private static final String PROPERTY_DOCUMENT = "document";
        /**
         * Client property holding the latest check result; the handler also listens for changes to
         * it in order to update the border and log.
         */
        private static final String HINT_LEGIT = "legit-entry";

        private JTextComponent component = null;
        private boolean visualHintEnabled = false;
        /**
         * Prevents listeners from being added twice when register() is called again, for example
         * on each hierarchy event.
         */
        private boolean registered = false;
        private long lastWarning = 0;

        /**
         * One border per handler; its inside part is set to whatever border the component had when
         * the error appeared.
         */
        private final ErrorBorder border = new ErrorBorder(BorderFactory.createLineBorder(Color.red, 2));

        public EncodingListenerHandler() {
        }

        public boolean isVisualHintEnabled() {
            return visualHintEnabled;
        }

        public void setVisualHintEnabled(boolean visualHintEnabled) {
            this.visualHintEnabled = visualHintEnabled;
        }

        /**
         * Any handler of the same class already stored on the target is cleared first, so each
         * component keeps at most one per class. This handler then detaches from its previous
         * component before attaching to the new one.
         */
        public void register(final JTextComponent target) {
            if (target != null) {
                // The key is the runtime class name, so a plain handler and a visual handler are
                // stored under different keys.
                EncodingListenerHandler data = (EncodingListenerHandler) target.getClientProperty(getClass().getName());
                if (data != null) {
                    data.clear();
                }
            }
            unregister();
            this.component = target;
            register();
        }

        public void register() {
            if (component != null) {
                if (!registered) {
                    registered = true;
                    component.putClientProperty(getClass().getName(), this);
                    component.addFocusListener(this);
                    component.getDocument().addDocumentListener(this);
                    // Removing before adding keeps a single copy, since hierarchyChanged re-adds
                    // this listener after unregistering.
                    component.removeHierarchyListener(this);
                    component.addHierarchyListener(this);
                    component.addPropertyChangeListener(PROPERTY_DOCUMENT, this);
                    component.addPropertyChangeListener(HINT_LEGIT, this);
                    // For text fields, pressing Enter also triggers a check.
                    if (component instanceof JTextField) {
                        ((JTextField) component).addActionListener(this);
                    }
                }
            }
        }

        /**
         * Keeps the component reference so that register() can reattach later, for example when
         * the component is added back to a container.
         */
        public void unregister() {
            if (component != null) {
                registered = false;
                component.removeFocusListener(this);
                component.getDocument().removeDocumentListener(this);
                component.removeHierarchyListener(this);
                component.removePropertyChangeListener(PROPERTY_DOCUMENT, this);
                component.removePropertyChangeListener(HINT_LEGIT, this);
                if (component instanceof JTextField) {
                    ((JTextField) component).removeActionListener(this);
                }
            }
        }

        public boolean isRegistered() {
            return (component != null) && registered;
        }

        /**
         * Unregisters before removing the stored hint, so the change event from clearing it is not
         * handled here.
         */
        public void clear() {
            unregister();
            if (component != null) {
                component.putClientProperty(getClass().getName(), null);
                component.putClientProperty(HINT_LEGIT, null);
            }
            this.component = null;
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            changed(e);
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            changed(e);
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            changed(e);
        }

        /**
         * The check always runs on the event dispatch thread; events from other threads are
         * deferred with invokeLater, and update() checks registration again when it runs.
         */
        private void changed(final DocumentEvent e) {
            if (isRegistered()) {
                if (SwingUtilities.isEventDispatchThread()) {
                    update();
                } else {
                    SwingUtilities.invokeLater(this::update);
                }
            }
        }

        @Override
        public void hierarchyChanged(HierarchyEvent e) {
            // When the component loses its parent, every listener is removed except the hierarchy
            // listener, which is added back so that being placed in a container later calls
            // register(). Further hierarchy events while registered do nothing, because register()
            // returns early.
            if (component != null) {
                if (component.getParent() == null) {
                    unregister();
                    component.addHierarchyListener(this);
                } else {
                    register();
                }
            }
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            String prop = evt.getPropertyName();
            if (isRegistered()) {
                // putClientProperty fires only when the stored value changes, so the border update
                // and the log run only when validity flips, not on every keystroke.
                if (HINT_LEGIT.equals(prop)) {
                    Boolean legit = (Boolean) evt.getNewValue();
                    updateBorder(legit);
                    // Because notify is always true, every change to invalid is logged, to the
                    // logger found for the component if there is one, otherwise to the shared
                    // default logger.
                    boolean notify = true;
                    lastWarning = System.currentTimeMillis();
                    if (!legit && notify) {
                        ConfigurationUtilities.Loggable loggable = ConfigurationUtilities.findLoggable(component);
                        Charset charset = getDefaultSystemEncoding();
                        if (loggable == null) {
                            LoggingSupport.getDefault().netdev()
                                    .log(java.util.logging.Level.SEVERE, "Not a valid {0} character", charset);
                        } else {
                            loggable.getLogger()
                                    .log(java.util.logging.Level.SEVERE, "Not a valid {0} character", charset);
                        }
                    }
                } else {
                    // Any other property reaching here is "document": the listener moves to the
                    // new document and the new text is checked at once.
                    Document oldDoc = (Document) evt.getOldValue();
                    if (oldDoc != null) {
                        oldDoc.removeDocumentListener(this);
                    }
                    Document newDoc = (Document) evt.getNewValue();
                    if (newDoc != null) {
                        newDoc.addDocumentListener(this);
                    }
                    update();
                }
            }
        }

        @Override
        public void focusGained(FocusEvent e) {
        }

        @Override
        public void focusLost(FocusEvent e) {
            // Losing focus checks the text again, even if it has not changed.
            update();
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            update();
        }

        /**
         * Only records the result; the resulting property-change event does the border and logging
         * work. Any exception while reading or checking the text is dropped, leaving the previous
         * hint in place.
         */
        protected void update() {
            if (isRegistered()) {
                try {
                    boolean isLegit = isValidEncoding(component.getText());
                    component.putClientProperty(HINT_LEGIT, isLegit);
                } catch (Exception ignore) {
                    //ignored
                }
            }
        }

        /**
         * When hints are enabled and the text is invalid, the current border becomes the inside of
         * the error border, and the identity check stops the error border from wrapping itself.
         * Otherwise, if the error border is showing, the saved inside border is restored.
         */
        private void updateBorder(boolean legit) {
            if (isVisualHintEnabled() && !legit) {
                Border tb = component.getBorder();
                if (tb != border) {
                    border.setInsideBorder(tb);
                    component.setBorder(border);
                    component.repaint();
                }
            } else if (component.getBorder() == border) {
                Border inside = border.getInsideBorder();
                component.setBorder(inside);
            }
        }

    }

    /**
     * CompoundBorder whose inside and outside parts can be replaced after construction, so one
     * instance can wrap whatever border a component currently has; it starts with only the outside
     * border set.
     */
    private static class ErrorBorder extends CompoundBorder {

        public ErrorBorder(Border border) {
            super(border, null);
        }

        public void setOutsideBorder(Border outsideBorder) {
            this.outsideBorder = outsideBorder;
        }

        public void setInsideBorder(Border insideBorder) {
            this.insideBorder = insideBorder;
        }

    }

    /**
     * The resource is looked up in the class's package directory: for class com.a.B and "x.html"
     * the path is "/com/a/x.html". Each line is trimmed and joined with no separator, so line
     * breaks disappear, and the text is read with the platform default charset.
     */
    public static String readHtml(Class clazz, String html) throws IOException {
        java.io.BufferedReader reader;
        Package pkg = clazz.getPackage();
        InputStream stream = clazz.getResourceAsStream('/' + pkg.getName().replaceAll("\\.", "/") + '/' + html);
        reader = new java.io.BufferedReader(new java.io.InputStreamReader(stream));
        StringBuilder ret = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            ret.append(line.trim());
        }
        return ret.toString();
    }

    /**
     * Formats numbers as Windows file times, converted to milliseconds by
     * Timestamp.toDateFromFileTime and printed in GMT to the second; other objects are appended as
     * they are.
     */
    public static class Win32FileTimeFormat extends Format {

        private final SimpleDateFormat delegate = new SybeRoDateFormat("HH:mm:ss MMM dd yyyy");

        @Override
        public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
            StringBuffer ret;
            if (obj instanceof Number) {
                Number number = (Number) obj;
                // Times before 1970 give negative milliseconds, which SybeRoDateFormat prints as
                // dashes.
                long millis = Timestamp.toDateFromFileTime(Long.valueOf(number.longValue()));
                Date date = new Date(millis);
                ret = toAppendTo.append(delegate.format(date));
            } else {
                ret = toAppendTo.append(obj);
            }
            pos.setBeginIndex(0);
            pos.setEndIndex(ret.length());
            return ret;
        }

        @Override
        public Object parseObject(String source, ParsePosition pos) {
            // Parsing is not supported: it returns null and leaves the index unmoved, so the
            // one-argument parseObject throws ParseException.
            return null;
        }

    }

    /**
     * Only holds static members and nested types, so it is never instantiated.
     */
    private TextUtils() {
    }

}
