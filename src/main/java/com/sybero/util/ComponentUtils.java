/*
 * Collects static Swing helpers and small nested types for colour conversion, gradient painting,
 * component-tree searches and visitors, sizing and GridBag helpers, key bindings, blank checks and
 * lenient number parsing. Downward helpers walk Container.getComponents depth-first and apply a
 * ComponentVisitor or a runtime type test to each node, while upward searches follow getParent.
 * Button enabling is driven by Constraint objects: a constraint fires change events, and the
 * constrained button models listen, re-evaluate their enabled flag and refuse to fire actions
 * while constrained. Split pane positions are stored as ratio cookies through a CookieManager
 * supplier, and saving stays off until a restore has run. Failures in optional work go through
 * safely, which logs them and carries on.
 */
package com.sybero.util;

import com.sybero.config.CO;
import com.sybero.config.COEditor;
import com.sybero.config.COEditorContext;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.properties.AbstractTextFieldMonitor;
import com.sybero.config2.properties.Property;
import com.sybero.config2.properties.PropertyLabel;
import com.sybero.unc.NaUNC;
import com.sybero.util.cookies.Cookie;
import com.sybero.util.cookies.CookieManager;
import com.sybero.util.logging.LoggingSupport;
import com.sybero.util.table.ComboBoxCellRenderer;
import com.sybero.util.ui.ConfigLabel;
import com.sybero.util.ui.Editable;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Closeable;
import java.math.BigInteger;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DefaultButtonModel;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

public class ComponentUtils {

    /**
     * Masks off alpha with 0xffffff and emits each 8-bit channel as two lowercase hex digits, so
     * Color(10, 200, 5) becomes "#0ac805"; alpha never appears in the result.
     */
    public static String toCssColor(Color color) {
        int value = 0xffffff & color.getRGB();
        return "#" + hex((value >> 16) & 0xff) + hex((value >> 8) & 0xff) + hex((value & 0xff));
    }

    /**
     * Converts to hex and left-pads to two characters, which gives the right width only for 0 to
     * 255; toCssColor masks each channel to that range first.
     */
    static String hex(int i){
        return hex(Integer.toHexString(i));
    }
    static String hex(String s){
        return s.length() > 1 ? s : "0" + s;
    }

    /**
     * The content pane paints the gradientShade background before its children, and because it is
     * a non-opaque panel, Swing's normal painting does not fill over that gradient. The
     * BorderLayout override maps a null constraint to CENTER, so a plain add(component) fills the
     * centre.
     */
    public static JRootPane createRootPane(){
        JRootPane root = new JRootPane(){

            @Override
            protected Container createContentPane() {
                JComponent content = new OpaquePanel(){

                    @Override
                    public void paint(Graphics g) {
                        // Gradient first, then super.paint draws the children on top; in the
                        // reverse order the gradient would cover the children.
                        gradientShade(this, (Graphics2D) g);
                        super.paint(g);
                    }

                };
                content.setName(ComponentUtils.class.getSimpleName()+" custom_JRootPane.contentPane");
                content.setLayout(new BorderLayout(){

                    @Override
                    public void addLayoutComponent(Component comp, Object constraints) {
                        if (constraints == null){
                            constraints = BorderLayout.CENTER;
                        }
                        super.addLayoutComponent(comp, constraints);
                    }

                });
                return content;
            }

        };
        root.setName(ComponentUtils.class.getSimpleName()+" custom_JRootPane");
        root.setOpaque(true);
        return root;
    }

    /**
     * Diagonal gradient from lightsteelblue at the top-left to aliceblue at the bottom-right,
     * outlined in bluestone; shade handles saving and restoring the graphics state.
     */
    public static void gradientShade(Component c, Graphics2D g) {
        shade(c, g, lightsteelblue, aliceblue, bluestone);
    }

    /**
     * Immutable pair of an int result code and a payload of any type, handed to
     * ResultCallback.callback.
     */
    public static final class DialogResult<ResultType> {

        private final int result;
        private final ResultType resultObject;

        public DialogResult(int result, ResultType resultObject) {
            this.result = result;
            this.resultObject = resultObject;
        }

        public int getResult() {
            return result;
        }

        public ResultType getResultObject() {
            return resultObject;
        }

    }

    public static interface ResultCallback {

        public void callback(DialogResult<?> result);

    }

    /**
     * Palette constants; lightsteelblue, aliceblue and bluestone are the three colours
     * gradientShade passes to shade.
     */
    public static final Color aliceblue = new Color(0xf0f8ff);
    public static final Color aliceblue2 = new Color(0xe0e8ef);
    public static final Color lightsteelblue = new Color(0xB0C4DE);
    public static final Color meh = new Color(0x6580A3);
    public static final Color bluestone = new Color(0x50729F);
    public static final Color bluespider = new Color(0x26466D);
    public static final Color denim = new Color(0x4372AA);

    /**
     * Returns the component itself if it is a Window, else the nearest Window ancestor reached
     * through getParent, and only when neither exists falls back to
     * JOptionPane.getFrameForComponent. The component must be non-null, since getParent is called
     * on it straight away.
     */
    public static Window getWindowForComponent(Component component) {

        Window window = component instanceof Window ? (Window) component : null;
        Component parent = component.getParent();
        // The loop stops as soon as window is set, so the closest enclosing Window wins over outer
        // ones.
        while (parent != null && window == null) {
            if (parent instanceof Window) {
                window = (Window) parent;
            } else {
                parent = parent.getParent();
            }
        }
        if (window == null) {
            window = JOptionPane.getFrameForComponent(component);
        }
        return window;
    }

    /**
     * Formats a Number by taking its long value and rereading that long's minimal two's-complement
     * byte array as a positive magnitude. Non-negative values print unchanged, while -1 (one byte,
     * 0xff) prints as 255 and -256 (bytes 0xff 0x00) as 65280. Non-numbers are appended through
     * their string form, and parsing always throws UnsupportedOperationException.
     */
    public static class UnsignedFormat extends Format {

        @Override
        public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
            if (obj instanceof Number) {
                BigInteger bi = BigInteger.valueOf(((Number) obj).longValue());
                toAppendTo.append(new BigInteger(1, bi.toByteArray()));
            } else {
                toAppendTo.append(obj);
            }
            return toAppendTo;
        }

        @Override
        public Object parseObject(String source, ParsePosition pos) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        /**
         * Boxes the value and goes through Format.format(Object), which ends in the StringBuffer
         * overload above; the int and long overloads below do the same.
         */
        public String format(short o) {
            return format(new Short(o));
        }

        public String format(int o) {
            return format(new Integer(o));
        }

        public String format(long o) {
            return format(new Long(o));
        }

    }

    /**
     * Throws EmptyNumberFormatException naming field n when text is empty or whitespace only, and
     * otherwise returns text untrimmed. Because that exception extends NumberFormatException,
     * existing catch blocks still see it, while callers catching the subtype can tell an empty
     * field from a malformed one.
     */
    public static String verifyNonEmpty(String n, String text) throws ComponentUtils.EmptyNumberFormatException {
        if (text.trim().isEmpty()) {
            throw new EmptyNumberFormatException(n);
        }
        return text;
    }

    public static class EmptyNumberFormatException extends NumberFormatException {

        public EmptyNumberFormatException(String n) {
            super(n + " has an empty value that cannot be interpreted");
        }

    }

    /**
     * Lenient parsers that remove every comma and trim before decoding. Any failure, a null
     * argument included, is rethrown as NumberFormatException quoting the original text.
     */
    public static class NumberUtils {

        private NumberUtils() {
        }

        public static long parseLong(String text) throws NumberFormatException {
            try {
                // Long.decode accepts "0x" or "#" hex and leading-zero octal, so "1,000" gives
                // 1000, "0x1F" gives 31 and "010" gives 8.
                String trimmed = text.replaceAll(",", "").trim();
                // This exception is thrown inside the try and caught just below, so callers get
                // the generic "is not a valid 64 bit integer value" message, not this one.
                if (trimmed.isEmpty()) {
                    throw new NumberFormatException("empty string is not a valid 64 bit integer value");
                }
                return Long.decode(trimmed);
            } catch (Exception ex) {
                throw new NumberFormatException("\"" + text + "\" is not a valid 64 bit integer value");
            }
        }

        /**
         * Same decoding as parseLong, limited to the short range: "40,000" becomes 40000, which
         * Short.decode rejects because it exceeds 32767.
         */
        public static short parseShort(String text) throws NumberFormatException {
            try {
                return Short.decode(text.replaceAll(",", "").trim());
            } catch (Exception ex) {
                throw new NumberFormatException("\"" + text + "\" is not a valid 16 bit integer value");
            }
        }

        /**
         * Same decoding within the int range; an empty string fails inside Integer.decode and is
         * rewrapped with this method's message.
         */
        public static int parseInteger(String text) throws NumberFormatException {
            try {
                return Integer.decode(text.replaceAll(",", "").trim());
            } catch (Exception ex) {
                throw new NumberFormatException("\"" + text + "\" is not a valid 32 bit integer value");
            }
        }

        /**
         * After the commas are removed, the lowercase words "infinity" and "nan" are rewritten to
         * the spellings Double.parseDouble accepts, so "-infinity" gives negative infinity and
         * "1,234.5" gives 1234.5. Only those exact lowercase substrings are replaced; other
         * casings reach parseDouble unchanged.
         */
        public static double parseDouble(String text) throws NumberFormatException {
            try {
                return Double.parseDouble(text.replaceAll(",", "")
                        .trim()
                        .replaceAll("infinity", "Infinity")
                        .trim()
                        .replaceAll("nan", "NaN")
                        .trim());
            } catch (Exception ex) {
                throw new NumberFormatException("\"" + text + "\" is not a valid 64 bit floating point value");
            }
        }

        /**
         * Tries parseLong first and falls back to parseDouble for forms such as "1e3" or "12.0",
         * returning 1000 and 12. Out-of-range values are rejected as well: 1e20 saturates to
         * Long.MAX_VALUE, which no longer equals the double. Every rejection rethrows the
         * parseLong exception, so the message always names the 64 bit integer format.
         */
        public static long resolveLong(String text) {
            try {
                return parseLong(text);
            } catch (NumberFormatException e) {
                try {
                    Double aDouble = parseDouble(text);
                    long aLong = aDouble.longValue();
                    // Compares the truncated long with the double itself, so any fraction is
                    // rejected, negative ones included: -1.5 truncates to -1.
                    if (aLong == aDouble) {
                        return aLong;
                    } else {
                        throw e;
                    }
                } catch (NumberFormatException e1) {
                    throw e;
                }

            }
        }
    }
    public static final Color VeryLightGray = new Color(0xfaFafa);
    public static final Color DisabledBackground = new Color(0xe3e3e3);

    public static final Color LightGray = new Color(0xdbdbdb);
    public static final Color LighterGray = new Color(0xebebeb);

    /**
     * Weights red, green and blue by 0.299, 0.587 and 0.114 to estimate brightness, then picks
     * white below 186 and black otherwise. For lightsteelblue (176, 196, 222) the sum is 192.98,
     * truncated to 192, so black is returned; mid grey (100, 100, 100) scores 100 and gets white.
     */
    public static Color selectForeground(Color bg) {
        Double r = bg.getRed() * .299;
        Double g = bg.getGreen() * .587;
        Double b = bg.getBlue() * .114;

        return Double.valueOf(r + g + b).intValue() < 186 ? Color.white : Color.black;
    }

    /**
     * Callback applied to one component at a time by forEach and configure.
     */
    public static interface ComponentVisitor {

        public void visit(Component component);
    }

    /**
     * The accumulator starts at identity, and each call gets (size, result so far); an empty list
     * returns identity.
     */
    static int math(BiFunction<Integer, Integer, Integer> math, int identity, int... sizes) {
        int result = identity;
        for (int i : sizes) {
            result = math.apply(i, result);
        }
        return result;
    }

    /**
     * Starts from 0, so the result is never negative: max(-3, -5) returns 0, and max() with no
     * arguments also returns 0.
     */
    static int max(int... sizes) {
        return math((a, b) -> {
            return Math.max(a, b);
        }, 0, sizes);
    }

    /**
     * Starts from Integer.MAX_VALUE, which is also what a call with no arguments returns; min(4,
     * 9) gives 4.
     */
    static int min(int... sizes) {
        return math((a, b) -> {
            return Math.min(a, b);
        }, Integer.MAX_VALUE, sizes);
    }

    /**
     * Sets one fixed enabled flag on each visited component; passed to configure, it applies that
     * flag to a whole subtree, parents before children.
     */
    public static class EnableVisitor implements ComponentVisitor {

        private final boolean enabled;

        public EnableVisitor(boolean enabled) {
            this.enabled = enabled;
        }

        public void visit(Component component) {
            component.setEnabled(enabled);
        }
    }

    /**
     * Recurses into a Container's children before setting the component itself, so the whole
     * subtree ends with the same flag, with the deepest components set first.
     */
    public static void setEnabled(Component c, boolean enabled) {
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                setEnabled(child, enabled);
            }
        }
        c.setEnabled(enabled);

    }

    public static void configureUIDefaults() {
    }

    /**
     * Builds a non-cyclic GradientPaint along the diagonal from (0, 0) to (width, height) of the
     * component and leaves the filling to the Paint overload.
     */
    public static void shade(Component c, Graphics2D g, Color start, Color end, Color border) {
        int y2 = c.getHeight();
        int x2 = c.getWidth();
        Paint paint = new GradientPaint(0, 0, start, x2, y2, end, false);
        shade(c, g, border, paint);
    }

    /**
     * Fills the component's full bounds with paint and, when border is non-null, outlines them
     * with a 2 pixel stroke at 60 percent opacity. The composite, paint, colour and stroke are
     * captured first and restored at the end, so a following super.paint draws with the caller's
     * original settings.
     */
    public static void shade(Component c, Graphics2D g, Color border, Paint paint) {

        Composite comp = g.getComposite();
        Paint gPaint = g.getPaint();
        Color gColor = g.getColor();
        Stroke gStroke = g.getStroke();

        int y2 = c.getHeight();
        int x2 = c.getWidth();

        g.setPaint(paint);
        g.fillRect(0, 0, x2, y2);
        // The original paint is put back straight after the fill; when a border follows, setColor
        // replaces it with the border colour for the outline.
        g.setPaint(gPaint);

        if (border != null) {
            g.setColor(border);
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));
            BasicStroke outline = new BasicStroke(2f);
            g.setStroke(outline);

            g.drawRect(0, 0, x2, y2);
        }

        g.setStroke(gStroke);

        g.setColor(gColor);
        g.setPaint(gPaint);
        g.setComposite(comp);
    }

    /**
     * The path goes through Class.getResource, so it is resolved relative to this class's package
     * unless it starts with "/".
     */
    public static ImageIcon createImageIcon(String path) {
        URL imgURL = ComponentUtils.class.getResource(path);
        return new ImageIcon(imgURL);

    }

    /**
     * Walks the subtree depth-first and calls stopEditing on each Editable. Each component's work
     * runs inside safely, so an exception is logged rather than thrown, but it also skips that
     * component's children, because the recursion sits in the same block.
     */
    public static void endEditing(final Component component) {
        if (component != null) {
            safely(() -> {
                if (component instanceof Editable) {
                    ((Editable) component).stopEditing();
                }

                if (component instanceof Container) {
                    for (Component e : ((Container) component).getComponents()) {
                        endEditing(e);
                    }
                }
            });
        }
    }

    /**
     * Runs the task and, on any Exception, logs only its localized message at SEVERE through the
     * netdev logger and returns normally; the stack trace is not logged, and Errors still
     * propagate.
     */
    public static void safely(Task task) {
        try {
            task.run();
        } catch (Exception ex) {
            LoggingSupport.getDefault().netdev().log(Level.SEVERE, ex.getLocalizedMessage());
        }
    }

    /**
     * Wraps the result in Optional, so a null result and a failed call both give Optional.empty,
     * and the return value alone cannot tell the two apart.
     */
    public static <T> Optional<T> safely(Callable<T> task) {
        try {
            return Optional.ofNullable(task.call());
        } catch (Exception ex) {
            LoggingSupport.getDefault().netdev().log(Level.SEVERE, ex.getLocalizedMessage());
            return Optional.empty();
        }
    }

    /**
     * Visits only the given components, not their children; the other forEach overload or
     * configure covers whole subtrees.
     */
    public static void forEach(ComponentVisitor visitor, Component... components) {
        for (Component component : components) {
            visitor.visit(component);
        }
    }

    /**
     * Identical to configure: a recursive pre-order walk starting at c.
     */
    public static void forEach(Component c, ComponentVisitor visitor) {
        configure(c, visitor);
    }

    /**
     * Pre-order: the visitor sees a container before its children, so a change it makes to a
     * parent is already in place when the children are visited. A null root is ignored, and only
     * components currently added, as returned by getComponents, are reached.
     */
    public static void configure(Component c, ComponentVisitor config) {
        if (c != null) {
            config.visit(c);

            if (c instanceof Container) {
                for (Component e : ((Container) c).getComponents()) {
                    configure(e, config);
                }
            }
        }
    }

    /**
     * Does nothing unless the hint equals LAF_CONFIG_1. When it does, every component in the
     * subtree whose runtime class is target or a subclass of it is passed to
     * ConfigurationUtilities.applyConfig1LookAndFeel.
     */
    public static void decorate(Component c, String hintSwingLaf, Class<? extends JComponent> target) {
        if (ComponentUtils.LAF_CONFIG_1.equals(hintSwingLaf)) {
            configure(c, new ComponentVisitor() {
                @Override
                public void visit(Component component) {
                    if (target.isAssignableFrom(component.getClass())) {
                        ConfigurationUtilities.applyConfig1LookAndFeel((JComponent) component);
                    }
                }
            });
        }
    }

    /**
     * Applies the single-root decorate to each root in turn, with the same hint and target type.
     */
    public static void decorate(String hintSwingLaf, Class<? extends JComponent> target, Component... components) {
        for (Component c : components) {
            decorate(c, hintSwingLaf, target);
        }
    }

    /**
     * Walks the subtree and configures every JLabel. PropertyLabel instances use their own
     * configureLabel overload and get no font from here, while other labels have the given font
     * set on the value configureLabel returns.
     */
    public static void applyConfig1LookAndFeel(final Component c, final Font font) {

        configure(c, new ComponentUtils.ComponentVisitor() {

            @Override
            public void visit(final Component component) {
                if (component instanceof JLabel) {
                    JLabel label = (JLabel) component;
                    if (label instanceof PropertyLabel) {
                        ConfigurationUtilities.configureLabel((PropertyLabel) label);
                    } else {
                        ConfigurationUtilities.configureLabel(label).setFont(font);
                    }
                }
            }

        });

    }

    /**
     * Same walk and the same PropertyLabel split as the font overload, but no font is set.
     */
    public static void applyConfig1LookAndFeel(final Component c) {

        configure(c, new ComponentVisitor() {

            @Override
            public void visit(Component component) {
                if (component instanceof JLabel) {
                    JLabel label = (JLabel) component;
                    if (component instanceof PropertyLabel) {
                        ConfigurationUtilities.configureLabel((PropertyLabel) label);
                    } else {
                        ConfigurationUtilities.configureLabel(label);
                    }

                }
            }

        });

    }

    public static void applyConfig1LookAndFeel(Component... c) {
        for (Component l : c) {
            applyConfig1LookAndFeel(l);
        }
    }
    /**
     * Hint value that decorate compares against before it applies any look and feel.
     */
    public static final String LAF_CONFIG_1 = "config1_laf";
    public static final String HINT_STATIC_LAF = "staticLAF";

    /**
     * Presents a list of CO models as one: setAuthenticator, save, reload and loadDefaults are
     * forwarded to each model in list order, and the name comes from the first model. Renaming and
     * the timed save throw UnsupportedOperationException, and the class is abstract, so subclasses
     * supply whatever else CO requires.
     */
    public static abstract class COCompositeAdapter implements CO {

        protected final List<CO> models = new ArrayList<>();

        public COCompositeAdapter() {
        }

        public COCompositeAdapter(CO... model) {
            models.addAll(Arrays.asList(model));
        }

        /**
         * A read-only view over the live list, so models added later through the protected field
         * show through it.
         */
        public List<CO> getModels() {
            return Collections.unmodifiableList(models);
        }

        @Override
        public void setAuthenticator(Authenticator authenticator) {
            for (CO co : models) {
                co.setAuthenticator(authenticator);
            }
        }

        @Override
        public String getName() {
            // An empty list, or a null first entry, falls back to the class's simple name.
            CO co = models.isEmpty() ? null : models.get(0);
            return co == null ? getClass().getSimpleName() : co.getName();
        }

        @Override
        public void setName(String name) throws UnsupportedOperationException {
            throw new UnsupportedOperationException("Not supported.");
        }

        @Override
        public String getInstanceName() {
            return getName();
        }

        @Override
        public void save() {
            for (CO model : models) {
                model.save();
            }
        }

        @Deprecated
        @Override
        public void save(int waitMillis) throws UnsupportedOperationException {
            throw new UnsupportedOperationException("Not supported.");
        }

        @Override
        public void reload() {
            for (CO model : models) {
                model.reload();
            }
        }
        
        @Override
        public void loadDefaults() {
            for (CO model : models) {
                model.loadDefaults();
            }
        }

        /**
         * True when any model reports true; the loop breaks after the first true, so later models
         * are not asked, and an empty list gives false.
         */
        @Override
        public boolean isNewlyCreated() {
            boolean flag = false;
            for (CO model : models) {
                if (flag) break;
                flag = model.isNewlyCreated();
            }
            return flag;
        }

    }

    /**
     * Attaches at most one listener per button, using the "bridge" client property as the marker.
     * The enclosing COEditor is looked up on each action rather than at attach time, so it
     * reflects where the button sits at that moment; when none is found, null is passed to
     * setModified.
     */
    public static void bridge(final COEditorContext context, final AbstractButton component) {
        if (component.getClientProperty("bridge") == null) {
            ActionListener al = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    COEditor coe = findCOEditor(component);
                    context.setModified(coe);
                }
            };
            component.putClientProperty("bridge", al);
            component.addActionListener(al);
        }
    }

    /**
     * Same single-attach rule with a text monitor stored under "bridge"; both editStarted and
     * editCompleted call setModified with the editor found at that moment.
     */
    public static void bridge(final COEditorContext context, final JTextComponent component) {
        if (component.getClientProperty("bridge") == null) {
            final AbstractTextFieldMonitor monitor = new AbstractTextFieldMonitor() {

                @Override
                protected void editCompleted(String original, String modified) throws Property.PropertyValidationException {
                    COEditor coe = findCOEditor(component);
                    context.setModified(coe);
                }

                @Override
                protected void editStarted() {
                    COEditor coe = findCOEditor(component);
                    context.setModified(coe);
                }

            };
            monitor.setTextComponent(component);
            component.putClientProperty("bridge", monitor);
        }
    }

    /**
     * Returns the component itself or its nearest ancestor implementing COEditor, or null when the
     * parent chain ends or the argument is null.
     */
    public static COEditor findCOEditor(Component evtSrc) {
        if (evtSrc instanceof COEditor) {
            return (COEditor) evtSrc;
        } else if (evtSrc != null) {
            Container parent = evtSrc.getParent();
            return parent instanceof Component ? findCOEditor((Component) parent) : null;
        } else {
            return null;
        }
    }

    /**
     * Direct children only, with no recursion, in getComponents order. Matching uses the runtime
     * class, so subclasses of type are included, and the unchecked cast corresponds to that test.
     */
    public static <T extends Component> List<T> getComponents(Container container, Class<T> type) {
        List<T> ret = new ArrayList<>();
        for (Component c : container.getComponents()) {
            if (type.isAssignableFrom(c.getClass())) {
                ret.add((T) c);
            }
        }
        return ret;
    }

    /**
     * The varargs form takes the size first, while the single-component forms take it last.
     */
    public static void fixMinSize(Dimension size, JComponent... components) {
        for (JComponent component : components) {
            fixMinSize(component, size);
        }
    }

    public static <T extends JComponent> T fixMinSize(T component, int width, int height) {
        return fixMinSize(component, new Dimension(width, height));
    }

    /**
     * Sets preferred and minimum size to the same Dimension and leaves the maximum alone, so a
     * layout can still grow the component but not shrink it below d. The component is returned for
     * chaining.
     */
    public static <T extends JComponent> T fixMinSize(T component, Dimension d) {
        component.setPreferredSize(d);
        component.setMinimumSize(d);
        return component;
    }

    public static void fixSize(Dimension size, JComponent... components) {
        for (JComponent component : components) {
            fixSize(component, size);
        }
    }

    /**
     * Also fixes the maximum, so layouts that honour all three sizes hold the component at exactly
     * d.
     */
    public static <T extends JComponent> T fixSize(T component, Dimension d) {
        component.setPreferredSize(d);
        component.setMinimumSize(d);
        component.setMaximumSize(d);
        return component;
    }

    /**
     * Every button receives the same Insets instance.
     */
    public static void setMargins(Insets margin, AbstractButton... buttons) {
        for (AbstractButton button : buttons) {
            button.setMargin(margin);
        }
    }

    /**
     * Climbs from the component until it finds an opaque one and returns that component's
     * background, skipping non-opaque panels that let their parent show through; null when nothing
     * up the chain is opaque.
     */
    public static Color findBackground(Component evtSrc) {
        if (evtSrc != null) {
            if (evtSrc.isOpaque()) {
                return evtSrc.getBackground();
            }
            Container parent = evtSrc.getParent();
            return parent instanceof Component ? findBackground(parent) : null;
        } else {
            return null;
        }
    }

    /**
     * Returns the nearest match walking up from the component itself through getParent, or null if
     * there is none or evtSrc is null. The type is tested against the runtime class, so interfaces
     * and superclasses work.
     */
    public static <T> T find(Component evtSrc, Class<T> type) {
        if (evtSrc != null) {
            Predicate<Component> matcher = (Component t) -> {
                return t != null && type.isAssignableFrom(t.getClass());
            };
            Component current = evtSrc;
            if (matcher.test(current)) {
                return (T) current;
            }

            while (current != null) {
                if (matcher.test(current)) {
                    return (T) current;
                }
                current = current.getParent();
            }

        }
        return null;
    }

    /**
     * Depth-first pre-order search downward. A component matches only when both its name and its
     * type fit, and the first match in child order is returned.
     */
    public static <T> T find(String name, Class<T> type, Component root) {
        if (name.equals(root.getName()) && type.isAssignableFrom(root.getClass())) {
            return (T) root;
        } else if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                T result = find(name, type, child);
                if (result != null) {
                    return result;
                }
            }
            return null;
        } else {
            return null;
        }

    }

    /**
     * Adds root and every descendant whose runtime class is filter or a subtype to the caller's
     * collection, in pre-order. Nothing is cleared first, so repeated calls accumulate.
     */
    public static <T extends Component> void getAll(Collection<T> collection, Component root, Class<T> filter) {
        if (filter.isAssignableFrom(root.getClass())) {
            collection.add((T) root);
        }
        if (root instanceof Container) {
            for (Component each : ((Container) root).getComponents()) {
                getAll(collection, each, filter);
            }
        }
    }

    /**
     * Sets the block and unit increments on the vertical bar of every JScrollPane in the subtree.
     * The search does not descend into a JScrollPane once found, so scroll panes nested inside one
     * keep their settings.
     */
    public static void adjustScrolling(Component component, int blockIncrement, int unitIncrement) {
        if (component != null) {
            if (component instanceof JScrollPane) {
                JScrollPane scroller = (JScrollPane) component;
                scroller.getVerticalScrollBar().setBlockIncrement(blockIncrement);
                scroller.getVerticalScrollBar().setUnitIncrement(unitIncrement);
            } else if (component instanceof Container) {
                for (Component c : ((Container) component).getComponents()) {
                    adjustScrolling(c, blockIncrement, unitIncrement);
                }
            }
        }
    }

    /**
     * Binds Enter, only while this component has focus, to moving focus to the next component. The
     * action key "selectFunction" replaces any action already stored under that key in this
     * component's action map.
     */
    public static void configureEnterRemovesFocus(JComponent component) {
        keyWhenFocused(component, "selectFunction", new AbstractAction("Select") {

            @Override
            public void actionPerformed(ActionEvent e) {
                FocusManager.getCurrentManager().focusNextComponent();
            }

        }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
    }

    /**
     * The input map links the stroke to key and the action map links key to action; the binding
     * fires only when both entries are present.
     */
    public static void keyWhenFocused(JComponent component, String key, Action action, KeyStroke stroke) {
        component.getInputMap(JComponent.WHEN_FOCUSED).put(stroke, key);
        component.getActionMap().put(key, action);
    }

    /**
     * Registers the stroke in all three input maps, so it fires when the component has focus, when
     * one of its descendants has focus, or anywhere in its focused window.
     */
    public static void keyAll(JComponent component, String key, Action action, KeyStroke stroke) {
        component.getInputMap(JComponent.WHEN_FOCUSED).put(stroke, key);
        component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(stroke, key);
        component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(stroke, key);
        component.getActionMap().put(key, action);
    }

    /**
     * Undoes keyAll: the stroke is removed from all three input maps and the key from the action
     * map.
     */
    public static void unkeyAll(JComponent component, String key, KeyStroke stroke) {
        component.getInputMap(JComponent.WHEN_FOCUSED).remove(stroke);
        component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(stroke);
        component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).remove(stroke);
        component.getActionMap().remove(key);
    }

    /**
     * Measures a renderer combo holding only string, then compares widths alone. With minSize
     * 200x20 and a measured 150x24 it returns 200x20, and with a measured 250x24 it returns
     * 250x24, so the height comes from whichever size won on width.
     */
    public static Dimension getComboBoxPrototypeSize(String string, Dimension minSize) {

        ComboBoxCellRenderer combo = new ComboBoxCellRenderer(new String[]{string});
        combo.setSelectedItem(string);
        Dimension comboSize = combo.getPreferredSize();
        return minSize.width > comboSize.width ? minSize : comboSize;
    }

    /**
     * A yes/no condition that can block a button. update fires a change event so listening button
     * models re-read isConstrained; a changed condition reaches those buttons only through such an
     * event or a later setEnabled.
     */
    public static abstract class Constraint extends ChangeSupport {

        public abstract boolean isConstrained();

        public void update() {
            fireChangeEvent();
        }

        /**
         * The supplier is called on every isConstrained call; its result is not cached.
         */
        public static Constraint of(Supplier<Boolean> constraint) {
            return (new Constraint() {

                @Override
                public boolean isConstrained() {
                    return constraint.get();
                }

            });
        }

        /**
         * A shared instance that is never constrained.
         */
        public static final Constraint UnConstrained = (new Constraint() {

            @Override
            public boolean isConstrained() {
                return false;
            }

        });

    }

    /**
     * Constrained when any member is, checked in insertion order and stopping at the first true;
     * with no members it is unconstrained. Change events from members are fired again as its own,
     * so a button watching the composite reacts to any member.
     */
    public static class CompositeConstraint extends Constraint {

        private final ChangeListener listener = (ChangeEvent e) -> {
            fireChangeEvent();
        };

        /**
         * A LinkedHashSet, so a duplicate add is ignored and each member gets the forwarding
         * listener only once.
         */
        private final Set<Constraint> components = new LinkedHashSet<>();

        public CompositeConstraint() {
        }

        /**
         * Duplicate arguments attach only one listener, and no change event is fired during
         * construction.
         */
        public CompositeConstraint(Constraint... c) {
            for (Constraint cst : c) {
                if (components.add(cst)) {
                    cst.addChangeListener(listener);
                }
            }
        }

        /**
         * Skips the composite itself, which would otherwise make isConstrained call itself. A
         * change event is fired afterwards even if nothing was added.
         */
        public synchronized void addConstraint(Constraint... cst) {

            for (Constraint c : cst) {
                if (c != this) {
                    if (components.add(c)) {
                        c.addChangeListener(listener);
                    }
                }
            }
            fireChangeEvent();
        }

        /**
         * Detaches the listener only from members that were actually removed, and fires a change
         * event in any case.
         */
        public synchronized void removeConstraint(Constraint... cst) {

            for (Constraint c : cst) {
                if (components.remove(c)) {
                    c.removeChangeListener(listener);
                }
            }
            fireChangeEvent();
        }

        @Override
        public synchronized boolean isConstrained() {
            boolean constrained = false;
            Iterator<Constraint> contraints = components.iterator();
            while (!constrained && contraints.hasNext()) {
                constrained = contraints.next().isConstrained();
            }
            return constrained;
        }

        /**
         * Returns a HashSet copy, so callers cannot change membership through it and insertion
         * order is not kept.
         */
        public Set<Constraint> getConstraints() {
            return new HashSet<>(components);
        }

    }

    /**
     * Button model whose enabled flag is gated by a Constraint: the listener re-runs
     * updateConstrainedState on every change event, and fireActionPerformed is suppressed while
     * constrained, so actions are blocked even if the flag lags. The constructor attaches the
     * listener without re-evaluating, so the flag follows the constraint only after a change
     * event, setEnabled or setConstraint.
     */
    public static class ConstrainedButtonModel extends DefaultButtonModel {

        private static final long serialVersionUID = 1L;

        private Constraint constraint = null;

        private final ChangeListener listener = (ChangeEvent e) -> {
            updateConstrainedState();
        };

        public ConstrainedButtonModel() {
        }

        public ConstrainedButtonModel(Constraint constraint) {
            this.constraint = constraint;
            if (this.constraint != null) {
                this.constraint.addChangeListener(listener);
            }
        }

        /**
         * Asks the constraint to fire; that event comes back through listener and refreshes the
         * enabled flag.
         */
        public void update() {
            Constraint tc = getConstraint();
            if (tc != null) {
                tc.update();
            }
        }

        /**
         * A request to disable always goes through; a request to enable succeeds only when there
         * is no constraint or it is not constrained, so setEnabled(true) under an active
         * constraint leaves the button disabled.
         */
        @Override
        public void setEnabled(boolean b) {
            super.setEnabled(b ? (b && (constraint == null || !constraint.isConstrained())) : b);
        }

        public Constraint getConstraint() {
            return constraint;
        }

        /**
         * Moves the listener from the old constraint to the new one before re-evaluating, so the
         * old one no longer drives this model; passing null removes the gating and enables the
         * button.
         */
        public void setConstraint(Constraint constraint) {
            if (this.constraint != null) {
                this.constraint.removeChangeListener(listener);
            }
            this.constraint = constraint;
            if (this.constraint != null) {
                this.constraint.addChangeListener(listener);
            }
            updateConstrainedState();
        }

        @Override
        protected void fireActionPerformed(ActionEvent e) {
            if (!isConstrained()) {
                super.fireActionPerformed(e);
            }
        }

        /**
         * With no constraint the model is never constrained.
         */
        public synchronized boolean isConstrained() {
            return constraint == null ? false : constraint.isConstrained();
        }

        /**
         * Goes through setEnabled, so the gating there still applies; with no constraint the
         * result is enabled.
         */
        protected void updateConstrainedState() {
            setEnabled(constraint == null ? true : !constraint.isConstrained());
        }

    }

    /**
     * Uses a constraint that is always true, so no later setEnabled(true) enables the model and no
     * action ever fires. install calls setEnabled(false) because the constructor does not evaluate
     * the constraint.
     */
    public static class DisabledButtonModel extends ConstrainedButtonModel {

        public static void install(JButton button) {
            button.setModel(new DisabledButtonModel());
            button.setEnabled(false);
        }

        public DisabledButtonModel() {
            super(new Constraint() {

                @Override
                public boolean isConstrained() {
                    return true;
                }

            });
        }

    }

    /**
     * Same permanent disabling as DisabledButtonModel, for toggle buttons.
     */
    public static class DisabledToggleButtonModel extends ConstrainedButtonModel {

        public static void install(JToggleButton button) {
            button.setModel(new DisabledToggleButtonModel());
            button.setEnabled(false);
        }

        public DisabledToggleButtonModel() {
            super(new Constraint() {

                @Override
                public boolean isConstrained() {
                    return true;
                }

            });
        }

    }

    /**
     * Same constraint gating as ConstrainedButtonModel, built on ToggleButtonModel so the button
     * keeps its selected state handling.
     */
    public static class ConstrainedToggleButtonModel extends JToggleButton.ToggleButtonModel {

        private static final long serialVersionUID = 1L;

        private Constraint constraint = null;

        private final ChangeListener listener = (ChangeEvent e) -> {
            updateConstrainedState();
        };

        public ConstrainedToggleButtonModel() {
        }

        public ConstrainedToggleButtonModel(Constraint constraint) {
            this.constraint = constraint;
            if (this.constraint != null) {
                this.constraint.addChangeListener(listener);
            }
        }

        public void update() {
            Constraint tc = getConstraint();
            if (tc != null) {
                tc.update();
            }
        }

        @Override
        public void setEnabled(boolean b) {
            super.setEnabled(b ? (b && (constraint == null || !constraint.isConstrained())) : b);
        }

        public Constraint getConstraint() {
            return constraint;
        }

        public void setConstraint(Constraint constraint) {
            if (this.constraint != null) {
                this.constraint.removeChangeListener(listener);
            }
            this.constraint = constraint;
            if (this.constraint != null) {
                this.constraint.addChangeListener(listener);
            }
            updateConstrainedState();
        }

        @Override
        protected void fireActionPerformed(ActionEvent e) {
            if (!isConstrained()) {
                super.fireActionPerformed(e);
            }
        }

        public synchronized boolean isConstrained() {
            return constraint == null ? false : constraint.isConstrained();
        }

        protected void updateConstrainedState() {
            setEnabled(constraint == null ? true : !constraint.isConstrained());
        }

    }

    /**
     * actionPerformed is final and only forwards the event, so subclasses implement performAction
     * and cannot replace the dispatch.
     */
    public static abstract class AbstractPerformanceAction extends AbstractAction {

        public AbstractPerformanceAction() {
        }

        public AbstractPerformanceAction(String name) {
            super(name);
        }

        public AbstractPerformanceAction(String name, Icon icon) {
            super(name, icon);
        }

        @Override
        public final void actionPerformed(ActionEvent e) {
            performAction(e);
        }

        public abstract void performAction(ActionEvent e);

    }

    /**
     * Both constructors set opaque to false, so the panel paints no background and whatever lies
     * behind it, such as the gradient in createRootPane, shows through.
     */
    public static class OpaquePanel extends javax.swing.JPanel {

        private static final long serialVersionUID = 1L;

        public OpaquePanel(java.awt.LayoutManager o) {
            super(o);
            setOpaque(false);
        }

        public OpaquePanel() {
            setOpaque(false);
        }
    }

    /**
     * Non-opaque check box, so the parent's background or gradient shows behind it.
     */
    public static class OpaqueCheckBox extends JCheckBox {

        private static final long serialVersionUID = 1L;

        public OpaqueCheckBox(String string) {
            super(string);
            setOpaque(false);
        }

        public OpaqueCheckBox() {
            setOpaque(false);
        }

        public OpaqueCheckBox(String string, boolean bln) {
            super(string, bln);
            setOpaque(false);
        }

    }

    /**
     * Non-opaque radio button, so the parent's background or gradient shows behind it.
     */
    public static class OpaqueRadioButton extends JRadioButton {

        private static final long serialVersionUID = 1L;

        public OpaqueRadioButton(String string) {
            super(string);
            setOpaque(false);
        }

        public OpaqueRadioButton() {
            setOpaque(false);
        }

        public OpaqueRadioButton(String string, boolean bln) {
            super(string, bln);
            setOpaque(false);
        }

    }

    /**
     * execute calls run immediately on the event dispatch thread, or queues it with invokeLater
     * from any other thread; in that case execute returns before run has happened.
     */
    public static abstract class SwingHandler implements Runnable {

        public final void execute() {
            if (SwingUtilities.isEventDispatchThread()) {
                run();
            } else {
                SwingUtilities.invokeLater(this);
            }
        }
    }

    /**
     * Keeps target's minimum and preferred size equal to the sources stacked vertically, with
     * heights summed and the widest width kept, so sources of 100x20 and 80x30 give 100x50. The
     * size is recalculated on every preferredSize change of any source.
     */
    public static class SizeDelegator implements PropertyChangeListener, Disposable {

        protected final Set<JComponent> sourceComponents = new LinkedHashSet<>();
        private final JComponent target;
        private boolean disposed = false;
        /**
         * Re-entry guard: setting the target's sizes fires property events, and when the target is
         * also a source this would call resize again.
         */
        private boolean resizing = false;

        public SizeDelegator(JComponent target) {
            this.target = target;
        }

        /**
         * The set prevents a second listener for the same source; adding a source does not resize
         * until a size event arrives or resize is called.
         */
        public void addSource(JComponent source) {
            if (sourceComponents.add(source)) {
                source.addPropertyChangeListener("preferredSize", this);
            }
        }

        /**
         * The listener is removed even if the source was never added, and the target is not
         * resized.
         */
        public void removeSource(JComponent source) {
            sourceComponents.remove(source);
            source.removePropertyChangeListener("preferredSize", this);
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Any preferredSize event recalculates the size from all sources, not only from the
            // one that changed.
            resize();
        }

        public void resize() {
            if (!isDisposed() && !resizing) {
                resizing = true;
                try {
                    Dimension d = caclulateSize();
                    target.setMinimumSize(d);
                    target.setPreferredSize(d);
                } finally {
                    resizing = false;
                }
            }
        }

        protected Dimension caclulateSize() {
            Dimension d = new Dimension();
            for (Component source : sourceComponents) {
                Dimension p = source.getPreferredSize();
                int preferredHeight = p.height;
                int preferredWidth = p.width;
                d.height = d.height + preferredHeight;
                d.width = (preferredWidth > d.width ? preferredWidth : d.width);
            }
            return d;
        }

        /**
         * Copies the sources to an array first, because removeSource changes the set during the
         * loop; after this, resize does nothing.
         */
        @Override
        public void dispose() {
            Object[] components = sourceComponents.toArray();
            for (Object component : components) {
                JComponent source = (JComponent) component;
                removeSource(source);
            }
            disposed = true;
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }

    /**
     * Panel that only honours the first setLayout call made after
     * construction; later calls are ignored.
     */
    public static class StaticLayoutPanel extends JPanel {

        /**
         * The initializer runs after super() returns, so a setLayout made by the JPanel
         * constructor does not count and the flag is false once construction ends. It is set on
         * every call, ignored ones included.
         */
        private boolean inited = false;

        public StaticLayoutPanel(LayoutManager layout) {
            super(layout);
        }

        public StaticLayoutPanel() {
            super();
        }

        @Override
        public void setLayout(LayoutManager mgr) {
            if (!inited) {
                super.setLayout(mgr);
            }
            inited = true;
        }

    }

    /**
     * Panel that ignores attempts to add itself as its own child, as the
     * NetBeans GUI editor may do.
     */
    public static class NetbeansStupidityPanel extends JPanel {

        public NetbeansStupidityPanel(LayoutManager layout) {
            super(layout);
        }

        public NetbeansStupidityPanel() {
        }

        /**
         * Every other add passes through with its constraints and index unchanged.
         */
        protected void addImpl(Component comp, Object constraints, int index) {
            if (this != comp) {
                super.addImpl(comp, constraints, index);
            }
        }

    }

    public static String getSimpleName(Class clazz) {
        return clazz.getSimpleName();
    }

    public static String getSimplePackageName(Class clazz) {
        return UncUtil.getLast(clazz.getPackage().getName(), "\\.");
    }

    public static GridBagConstraints getFillConstraints() {
        return getFillConstraints(1.0, 1.0);
    }

    /**
     * Fill is BOTH with the given weights; every other field keeps the GridBagConstraints default,
     * including RELATIVE grid positions.
     */
    public static GridBagConstraints getFillConstraints(double xWeight, double yWeight) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.weightx = xWeight;
        constraints.weighty = yWeight;
        constraints.fill = GridBagConstraints.BOTH;
        return constraints;
    }

    public static GridBagConstraints setInsets(GridBagConstraints constraints, Insets insets) {
        constraints.insets = insets;
        return constraints;
    }

    /**
     * A filler fixed at size for its minimum, preferred and maximum sizes.
     */
    public static Box.Filler fill(Dimension size) {
        return new Fill(size, size, size);
    }

    public static Box.Filler fill() {
        return new Fill();
    }

    public static class Fill extends Box.Filler {

        /**
         * A new Dimension for each call, so the three sizes of one Fill are separate objects.
         */
        private static Dimension getDefault() {
            return new Dimension();
        }

        public Fill(Dimension size) {
            super(size, size, size);
        }

        public Fill(Dimension min, Dimension pref, Dimension max) {
            super(min, pref, max);
        }

        public Fill() {
            super(getDefault(), getDefault(), getDefault());
        }

    }

    /**
     * Marks the entry mandatory through ConfigLabel and stores the hint under "hintTextEnabled".
     */
    public static void setMandatory(JComponent component, String hint) {
        ConfigLabel.setEntryMandatory(true, component);
        setHint(component, hint);
    }

    /**
     * Marks the entry optional and, besides the hint, stores an empty string under
     * "hintTextDisabled".
     */
    public static void setOptional(JComponent component, String hint) {
        ConfigLabel.setEntryMandatory(false, component);
        setHint(component, hint, false);
    }

    public static boolean isEntryMandatory(JComponent component) {
        return ConfigLabel.isEntryMandatory(component);
    }

    public static void setHint(JComponent component, String hint) {
        setHint(component, hint, true);
    }

    /**
     * With enabled true, only "hintTextEnabled" is written, and a "hintTextDisabled" value left by
     * an earlier setOptional stays in place.
     */
    public static void setHint(JComponent component, String hint, boolean enabled) {
        component.putClientProperty("hintTextEnabled", hint);
        if (!enabled) {
            component.putClientProperty("hintTextDisabled", "");
        }

    }

    /**
     * Uses String.valueOf, so any object whose string form is empty or whitespace counts as blank,
     * not only strings.
     */
    public static boolean isBlank(Object object) {
        return object == null || String.valueOf(object).trim().length() < 1;
    }

    public static boolean isBlank(String object) {
        return object == null || object.trim().isEmpty();
    }

    public static void ifNotBlank(String object, Consumer<String> action) {
        if (!isBlank(object)) {
            action.accept(object);
        }
    }

    /**
     * Runs action with o only when o is non-blank and differs from current by Objects.equals: with
     * current "a", the value "b" runs it, while "a" or "  " does not. isBlank resolves to the
     * Object overload here because T has no tighter bound.
     */
    public static <T> void ifNotBlank(T current, T o, Consumer<T> action) {
        if (!isBlank(o) && !Objects.equals(o, current)) {
            action.accept(o);
        }
    }

    /**
     * Blank when null or equal to NaUNC.NONE.
     */
    public static boolean isBlank(NaUNC object) {
        return object == null || NaUNC.NONE.equals(object);
    }

    /**
     * A JTextComponent stored in the client property keyed by JTextComponent's class name takes
     * precedence, and its text decides. A non-text value there raises ClassCastException, which is
     * ignored so the type checks below run. Text components, combo boxes and lists are then judged
     * by content, and any other component is never blank.
     */
    public static boolean isBlank(JComponent component) throws UnsupportedOperationException {
        try {
            JTextComponent client = (JTextComponent) component.getClientProperty(JTextComponent.class.getName());
            if (client != null) {
                return isBlank(client);
            }
        } catch (ClassCastException ex) {
            //nada-ignore
        }

        if (component instanceof JTextComponent) {
            return isBlank((JTextComponent) component);
        } else if (component instanceof JComboBox) {
            return isBlank((JComboBox) component);
        } else if (component instanceof JList) {
            // A list is blank when nothing is selected or the selected value prints as blank.
            return isBlank(((JList) component).getSelectedValue());
        }
        return false;
    }

    public static boolean isBlank(JTextComponent component) {
        return isBlank(component.getText());
    }

    /**
     * An editable combo is judged by its editor's current item, which includes typed but
     * uncommitted text, and other combos by their selection. An empty string form becomes null,
     * and whitespace-only text is caught by isBlank(Object).
     */
    public static boolean isBlank(JComboBox component) {
        Object item = component.isEditable() ? component.getEditor().getItem() : component.getSelectedItem();
        if (item != null) {
            item = item.toString().length() > 0 ? item : null;
        }
        return isBlank(item);
    }

    /**
     * Scans provided container recursively for instances of provided matching
     * class type and sets their preferred size to the largest preferred width
     * and height found. For example, all comboboxes under a panel would share
     * the maximum preferredSize.
     *
     * @param <C>
     * @param container
     * @param type
     * @param resize
     *
     */
    public static <C extends Component> void normalizeSizes(Container container, Class<C> type, boolean resize) {

        // Width and height are maximised independently, so combo boxes of 120x22 and 90x26 both
        // become 120x26; the container itself is neither measured nor resized.
        Dimension maxDimension = new Dimension();
        List<C> type_list = new LinkedList<>();

        largest(maxDimension, container, type, type_list, resize);

        type_list.forEach(c -> c.setPreferredSize(maxDimension));
    }

    /**
     * Scans provided container recursively for instances of provided matching
     * class type, updating the max dimensions while populating a list of found
     * components.
     *
     * @param <C>
     * @param dimension
     * @param container
     * @param type
     * @param type_list
     * @param resize
     */
    private static <C extends Component> void largest(Dimension dimension, Container container, final Class<C> type, List<C> type_list, boolean resize) {
        Component[] components = container.getComponents();

        for (int i = 0; i < components.length; i++) {

            Component c = components[i];

            if (type.isInstance(c)) {
                C instance = type.cast(c);

                type_list.add(instance);

                Dimension each_dimension = instance.getPreferredSize();

                dimension.height = Math.max(each_dimension.height, dimension.height);
                dimension.width = Math.max(each_dimension.width, dimension.width);

            }

            // The search descends into every Container, including ones that already matched, so
            // nested matches are counted too.
            if (c instanceof Container) {
                largest(dimension, (Container) c, type, type_list, resize);
            }
        }

    }


    /**
     * GridBag helper for row layouts. The no-arg form starts at row 0 with BOTH fill and WEST
     * anchor, and the inset presets give an 8 pixel gap at the top and left, with right() adding
     * one on the right and tightright() using top and right only.
     */
    public static class GBC extends GridBagConstraints {

        private final Insets left = new Insets(8, 8, 0, 0),
                right = new Insets(8, 8, 0, 8),
                tightright = new Insets(8, 0, 0, 8);

        /**
         * Leaves gridy, fill and anchor at the GridBagConstraints defaults; gridy starts as
         * RELATIVE (-1), so the first nextRow makes it 0.
         */
        public GBC(double weightx, double weighty) {
            super();
            this.weightx = weightx;
            this.weighty = weighty;
        }

        public GBC() {
            super();
            gridy = 0;
            fill = BOTH;
            anchor = WEST;
        }

        public GBC left() {
            insets = left;
            return this;
        }

        public GBC right() {
            insets = right;
            return this;
        }

        public GBC tightright() {
            insets = tightright;
            return this;
        }

        /**
         * Only gridy changes; gridx and the insets stay as they are.
         */
        public GBC nextRow() {
            gridy++;
            return this;
        }

        public GBC firstRow() {
            gridy = 0;
            return this;
        }

    }

    /**
     * HTML text for a Swing label or dialog, using <br> for line breaks.
     */
    public static String getSSHBrowserRestartHtml() {
        return "<html>" + "Selected changes require a browser restart." + "<br><br>"
                + "Please close your browser and re-open in order<br>for these security changes to take effect.";
    }

    /**
     * Runnable carrying one argument that callers set with setArg before it runs; run reads it
     * with getArg and finds null if nothing was set.
     */
    public static abstract class ArgRunnable<T> implements Runnable {

        private T arg;

        public T getArg() {
            return arg;
        }

        public void setArg(T arg) {
            this.arg = arg;
        }

    }

    /**
     * Keeps a label and the component it labels visible together, following
     * the label's own visibility and the applicability hint of an observed
     * target.
     */
    public static class LabelForVisibilityListener extends ComponentAdapter implements Closeable {

        /**
         * Sets c as the label's labelFor and registers the listener on the label, so hiding or
         * showing the label hides or shows c with it. The listener is returned so register and
         * close can be called on it later.
         */
        public static LabelForVisibilityListener link(JLabel label, Component c) {
            LabelForVisibilityListener l = new LabelForVisibilityListener(label);
            label.setLabelFor(c);

            label.addComponentListener(l);
            return l;
        }

        /**
         * Reacts only to the "hintApplicable" notification argument; the observable is cast to
         * Applicable and its current applicability shows or hides the label and its component.
         */
        private final Observer obs = new Observer() {

            @Override
            public void update(Observable o, Object arg) {
                if ("hintApplicable".equals(arg)) {
                    boolean applicable = ((Applicable) o).isApplicable();
                    setVisible(applicable);
                }
            }
        };

        private final JLabel label;

        private Observable target = null;

        private LabelForVisibilityListener(JLabel label_) {
            label = label_;
        }

        @Override
        public void componentHidden(ComponentEvent e) {
            setVisible(false);
        }

        @Override
        public void componentShown(ComponentEvent e) {
            setVisible(true);
        }

        /**
         * Does nothing while the label has no labelFor component, so an unlinked label keeps its
         * own visibility.
         */
        public void setVisible(boolean visible) {
            Component labelFor = label.getLabelFor();
            if (labelFor != null) {
                label.setVisible(visible);
                labelFor.setVisible(visible);
            }
        }

        /**
         * Detaches from any earlier observable first, so one listener follows at most one target.
         * It then applies the current applicability once, so the pair is right without waiting for
         * a notification.
         */
        public void register(Observable observable) {
            close();
            target = observable;
            if (target != null) {
                target.addObserver(obs);
            }

            obs.update(observable, "hintApplicable");
        }

        /**
         * Calling close again does nothing, because target is already null.
         */
        @Override
        public void close() {
            if (target != null) {
                target.deleteObserver(obs);
            }
            target = null;
        }

    }

    /**
     * Takes a snapshot of a GridBagConstraints when frozen, and close copies the eleven layout
     * fields back, undoing any changes. For example, with gridx 0, freezing with a modifier that
     * sets gridx to 3 and then closing returns gridx to 0; it fits try-with-resources.
     */
    public static class GBCFreezer implements Closeable {

        private final GridBagConstraints original, clone;

        private GBCFreezer(GridBagConstraints constraints) {
            original = constraints;
            clone = (GridBagConstraints) constraints.clone();
        }

        public static GBCFreezer freeze(GridBagConstraints constraints) {
            return new GBCFreezer(constraints);
        }

        /**
         * The snapshot is taken before the modifier runs, so close restores the values from before
         * the modifier.
         */
        public static GBCFreezer freeze(GridBagConstraints constraints, Consumer<GridBagConstraints> changeModifier) {
            GBCFreezer instance = new GBCFreezer(constraints);
            changeModifier.accept(constraints);
            return instance;
        }

        public GBCFreezer open() {
            return freeze(clone);
        }

        /**
         * Applies the modifier to this freezer's snapshot, not to the live constraints, so until
         * the returned freezer closes, this freezer's close would restore the modified values.
         */
        public GBCFreezer open(Consumer<GridBagConstraints> changeModifier) {
            return freeze(clone, changeModifier);
        }

        @Override
        public void close(){
            original.anchor = clone.anchor;
            original.fill = clone.fill;
            original.gridheight = clone.gridheight;
            original.gridwidth = clone.gridwidth;
            original.gridx = clone.gridx;
            original.gridy = clone.gridy;
            original.insets = clone.insets;
            original.ipadx = clone.ipadx;
            original.ipady = clone.ipady;
            original.weightx = clone.weightx;
            original.weighty = clone.weighty;
        }
    }

    /**
     * Mutable holder that lets the lambda in forType record a result, since captured locals must
     * be effectively final.
     */
    static class Bool {

        boolean result = false;
    }

    /**
     * Passes model, cast to T, to visitor when it is non-null and its runtime class is type or a
     * subtype, and returns whether the visitor ran; null gives false.
     */
    public static <T> boolean forType(Object model, Class<T> type, Consumer<T> visitor) {

        Bool bool = new Bool();

        Optional.ofNullable(model)
                .ifPresent((t) -> {
                    if (type.isAssignableFrom(model.getClass())) {
                        visitor.accept((T) model);
                        bool.result = true;
                    }
                });

        return bool.result;
    }

    /**
     * Redeclares close without IOException, so try-with-resources on it needs no catch block.
     */
    public static interface VoidClose extends Closeable {

        @Override
        public void close();
    }

    /**
     * Like Runnable but may throw checked exceptions; the safely overloads take it and log any
     * failure.
     */
    public static interface Task {

        public void run() throws Exception;
    }

    /**
     * A single flag rather than a counter: open clears it and returns itself for
     * try-with-resources, and close sets it back. With nested opens, the first close re-enables
     * even while an outer block is still open.
     */
    public static class Enabler implements VoidClose {

        private boolean enabled = true;

        public VoidClose open() {
            enabled = false;
            return this;
        }

        @Override
        public void close() {
            enabled = true;
        }

        public boolean isEnabled() {
            return enabled;
        }

    }

    /**
     * Divides the divider location by the height for a vertical split and by the width otherwise,
     * in double arithmetic in both branches because the conditional is promoted to double. A
     * divider at 150 in a 600 pixel high vertical split gives 0.25; a pane of size zero gives NaN
     * or infinity, which getCookie writes as "0".
     */
    public static double getSplitRatio(JSplitPane pane) {
        int orientation = pane.getOrientation();
        return pane.getDividerLocation() / (orientation == JSplitPane.VERTICAL_SPLIT ? pane.getHeight() : pane.getWidth() * 1.0);
    }

    /**
     * A split pane serialization strategy interface.
     *
     */
    public static interface SplitPaneSerializer {

        /**
         * Flag to indicate if the serialization strategy always record/restore
         * state or of it will do so once the flag is {@code true}.
         *
         * @return {@code true} or {@code false}
         */
        public boolean isEnabled();

        /**
         * Flag to indicate if the serialization strategy always record/restore
         * state or of it will do so once the flag is {@code true}.
         *
         * @param flag {@code true} or {@code false}
         */
        public void setEnabled(boolean flag);

        /**
         * Method to be used to save state onClose.
         */
        public void save();

        /**
         * Method to be used to restore state.
         */
        public void restore();

        /**
         * Simple get decimal format method. Has "0.0##" format.
         *
         * @return a decimal format instance
         */
        public default DecimalFormat getFormat() {
            return new DecimalFormat("0.0##");
        }
    }

    /**
     * Small utility for saving and restoring pane position based on pane size
     * ratio relative to pane.
     *
     */
    public static class SplitPaneRatioSerializer implements SplitPaneSerializer {

        private final DecimalFormat format = new DecimalFormat("0.0##");
        private final JSplitPane pane;
        private final String cookiePrefix;
        private final Supplier<CookieManager> cookiejar;
        /**
         * Starts false, so save writes nothing until restore has run or setEnabled(true) is
         * called; without it, a save before restore would overwrite the stored ratio with the
         * unrestored position.
         */
        private boolean enabled = false;

        public SplitPaneRatioSerializer(JSplitPane pane, String cookiePrefix, Supplier<CookieManager> cookiejar) {
            this.pane = pane;
            this.cookiePrefix = cookiePrefix;
            this.cookiejar = cookiejar;
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public void setEnabled(boolean flag) {
            enabled = flag;
        }

        /**
         * Writes the cookie and then flushes through the supplied CookieManager, calling the
         * supplier for each step; failures are logged by the private safely.
         */
        @Override
        public void save() {
            if (isEnabled()) {
                safely(() -> {
                    cookiejar.get().write(getCookie());
                    cookiejar.get().flush();
                });
            }
        }

        /**
         * Parses the stored ratio and passes it to setDividerLocation(double), which takes a
         * proportion of the pane size. The finally enables saving even when no cookie exists or
         * reading fails, so a first run starts saving. A ratio outside 0 to 1 makes
         * setDividerLocation throw, and the private safely logs it.
         */
        @Override
        public void restore() {
            safely(() -> {
                try {
                    Cookie cookie = cookiejar.get().read(getCookieName());
                    if (cookie != null) {
                        double ratio = NumberUtils.parseDouble(cookie.getContent());
                        pane.setDividerLocation(ratio);
                    }
                } finally {
                    setEnabled(true);
                }
            });
        }

        /**
         * Returns the current state of the split pane in the form of a cookie
         * named by {@link #getCookieName()} with content set to the current
         * split ratio formatted as "0.0##", or "0" if the ratio is not finite.
         *
         * @return a cookie representing the current panel state
         */
        public Cookie getCookie() {
            double ratio = ComponentUtils.getSplitRatio(pane);
            return new Cookie(getCookieName(), Double.isFinite(ratio) ? format.format(ratio) : "0");
        }

        /**
         * Method to provide the cookie name, built from the cookie prefix.
         *
         * @return the cookie name for the split pane
         */
        public String getCookieName() {
            return cookiePrefix + ".split.ratio";
        }

        /**
         * Same swallowing as the outer safely, but the message is logged through debug() instead
         * of netdev().
         */
        private void safely(Task task) {
            try {
                task.run();
            } catch (Exception ex) {
                LoggingSupport.getDefault().debug().log(Level.SEVERE, ex.getLocalizedMessage());
            }
        }

    }

    /**
     * Forwards setEnabled, save and restore to each serializer in order. isEnabled reports only
     * the first serializer's flag and is false when the list is empty.
     */
    public static class SplitPaneRatioSerializerComposite implements SplitPaneSerializer {

        private final List<SplitPaneSerializer> serializers;

        public SplitPaneRatioSerializerComposite(SplitPaneSerializer... elements) {
            serializers = Arrays.asList(elements);
        }

        @Override
        public boolean isEnabled() {
            return serializers.isEmpty() ? false : serializers.get(0).isEnabled();
        }

        @Override
        public void setEnabled(boolean flag) {
            serializers.forEach(elem -> elem.setEnabled(flag));
        }

        @Override
        public void save() {
            serializers.forEach(elem -> elem.save());
        }

        @Override
        public void restore() {
            serializers.forEach(elem -> elem.restore());
        }

    }

    /**
     * Hides target at construction, then on each change event shows or hides it to match the
     * supplier, calling setVisible only when the two differ (XOR). It acts only once added as a
     * ChangeListener, for example to the toggle button, and does not check the initial state
     * before the first event.
     */
    public static class SelectedListener implements ChangeListener {

        private final Supplier<Boolean> visible;
        private final JComponent target;

        public SelectedListener(JToggleButton b, JComponent target_) {
            visible = () -> b.isSelected();
            target = target_;
            target.setVisible(false);
        }

        public SelectedListener(JComponent target_, Supplier<Boolean> visible_) {
            visible = visible_;
            target = target_;
            target.setVisible(false);
        }

        @Override
        public void stateChanged(ChangeEvent e) {
            boolean setVisible = visible.get();
            if ((setVisible ^ target.isVisible())) {
                target.setVisible(setVisible);
            }
        }

    }

    /**
     * No instances are created; every helper here is static or a nested type.
     */
    private ComponentUtils() {
    }

}
