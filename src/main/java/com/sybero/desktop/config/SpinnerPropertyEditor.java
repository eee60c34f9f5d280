/*
 * A Swing spinner that edits an integer or double property and keeps the spinner and the property
 * in step both ways. setProperty picks a getter/setter handler by property type, builds a spinner
 * model (bounded by a Range hint when one is present), loads the value and observes the property.
 * Property notifications reach update(), which reloads the value, while user edits reach the
 * change listener, which writes through the setter. The loading flag stops those writes while
 * setProperty is loading; install() makes this editor the builder for the given properties.
 */
package com.sybero.desktop.config;

import com.sybero.config2.properties.DoublePropertyInfo;
import com.sybero.config2.properties.IntegerPropertyInfo;
import com.sybero.config2.properties.Property;
import com.sybero.config2.properties.PropertyEditor;
import com.sybero.config2.properties.PropertyInfo;
import com.sybero.config2.properties.PropertyLabel;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.util.ComponentUtils;

import java.awt.ComponentOrientation;
import java.awt.Graphics;
import java.util.Observable;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

public class SpinnerPropertyEditor extends JSpinner implements PropertyEditor {
    /**
     * The hint key whose value is a Range; setProperty reads it.
     */
    @HintType(type = Range.class) public static final String HINT_SPINNER_RANGE = "hintSpinnerRange";

    /**
     * Holds bounds and step as plain Numbers; they are converted to int or double only when a
     * model is built.
     */
    public static class Range {
        private final Number min;
        private final Number max;
        private final Number step;

        public Range(Number min, Number max, Number step) {
            this.min = min;
            this.max = max;
            this.step = step;
        }

        Number getMin() {
            return min;
        }

        Number getMax() {
            return max;
        }

        Number getStep() {
            return step;
        }

        /**
         * A new model is built on each call, so editors sharing this Range keep their own values.
         * The class given picks int or double.
         */
        synchronized SpinnerNumberModel getModel(Class<? extends Number> clazz) {
            SpinnerNumberModel model;
            // Only exactly Integer.class gives an int model, and any other class gives a double
            // model. The int path truncates: Range(0, 10.7, 0.5) gives min 0, max 10 and step 0.
            if ( clazz == Integer.class ) {
                model = new SpinnerNumberModel(min.intValue(), min.intValue(), max.intValue(),
                                                             step.intValue());
            }
            else {
                model = new SpinnerNumberModel(min.doubleValue(), min.doubleValue(), max.doubleValue(),
                                                             step.doubleValue());
            }
            return model;
        }
    }

    public static void install(PropertyInfo ... properties) {
        for ( int i = 0; i < properties.length; ++i ) {
            PropertyInfo p = properties[i];
            // Null entries are skipped; each stored builder creates a new editor.
            if ( p != null ) {
                p.setValue("hintPropertyEditorBuilder", (EditorBuilder)() -> new SpinnerPropertyEditor());
            }
        }
    }

    /**
     * A no-op handler, shared by this editor, for null or unsupported properties.
     */
    private final NoneHandler none = new NoneHandler();
    /**
     * Guards setProperty and update, so a property notification cannot run while a new property is
     * being loaded.
     */
    private final Object EditorLock = new Object();
    private PropertyInfo property;
    /**
     * The getter and setter are replaced on each setProperty call to match the property's type.
     */
    private Function<PropertyInfo, Number> getter = null;
    private BiConsumer<PropertyInfo, Number> setter = null;
    private final PropertyLabel label = new PropertyLabel();
    private boolean errorState = false;
    private boolean loading = false;

    public SpinnerPropertyEditor() {
        // Orientation is right-to-left, while adjust() left-aligns the text field. The editor
        // stays disabled until a property is set.
        setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        adjust();
        addChangeListener(e -> {
            // Changes made while setProperty is loading are not written back to the property.
            if ( !loading ) {
                Number value = (Number)getValue();
                PropertyInfo p = getProperty();
                if ( p != null && setter != null ) {
                    setter.accept(p, value);
                }
            }
        });
        setEnabled(false);
    }

    @Override public void setModel(SpinnerModel model) {
        super.setModel(model);
        // The superclass can replace the editor when the model changes, so the new text field is
        // aligned again.
        adjust();
    }

    public void stopEditing() {

    }

    @Override public PropertyInfo getProperty() {
        return property;
    }

    @Override public void setProperty(PropertyInfo property) {
        synchronized (EditorLock) {
            // Clears any earlier error before the new property is checked.
            setError(false);
            try {
                loading = true;
                if ( this.property != null ) {
                    // Stops observing the old property so its changes no longer update this
                    // editor.
                    this.property.deleteObserver(this);
                }
                ModelSupplier model = null;
                if ( property instanceof IntegerPropertyInfo ) {
                    IntegerHandler h = new IntegerHandler();
                    getter = h;
                    setter = h;
                    model = h;
                }
                else if ( property instanceof DoublePropertyInfo ) {
                    DoubleHandler h = new DoubleHandler();
                    getter = h;
                    setter = h;
                    model = h;
                }
                else {
                    // An unsupported type is logged and treated as null, with the error marker
                    // shown. The current model is reused, and its value is set to NoneHandler's
                    // 0.0.
                    if ( property != null ) {
                        setError(true);
                        LoggingManager.getDefault().standard()
                                .log(Level.SEVERE, "{0} cannot edit type {1}", new Object[]{
                                        getClass(), property.getClass()});
                        property = null;
                        model = () -> getModel();
                    }
                    getter = none;
                    setter = none;
                }
                this.property = property;
                label.setProperty(this.property);
                if ( this.property != null ) {
                    this.property.addObserver(this);
                    // A Range hint replaces the type's default model. The class of the current
                    // value (Integer or Double) picks an int or double model.
                    Range range = (Range)this.property.getValue(HINT_SPINNER_RANGE);
                    if (range != null) {
                        Number n = getter.apply(this.property);
                        model = () -> range.getModel(n.getClass());
                    }
                }
                if ( model != null ) {
                    SpinnerModel spinner = model.getModel();
                    // The value is set on the model before the model is installed, while loading
                    // is still true.
                    spinner.setValue(getter.apply(property));
                    setModel(spinner);
                }
                // Passes false because the value is already loaded; only the enabled state and
                // tooltip are refreshed.
                updateEditor(false);
            }
            finally {
                // The finally block resets loading even if loading throws, so later edits still
                // reach the setter.
                loading = false;
            }
        }
    }

    @Override public void update(Observable o, Object arg) {
        // The argument is compared by reference to the literal, so only that string instance skips
        // the refresh.
        if ( "hintEditActive" != arg ) {
            synchronized (EditorLock) {
                updateEditor(true);
            }
        }
    }

    @Override public JComponent getPropertyEditor() {
        return this;
    }

    public final JComponent getPropertyLabel() {
        return label;
    }

    @Override public void paint(Graphics g) {
        super.paint(g);
        if ( errorState ) {
            ImageIcon icon = PropertyLabel.ERROR_ICON;
            // Places the error icon 1 px from the right edge, centred vertically. With width 100,
            // height 24 and a 16×16 icon, it is drawn at x=83, y=4.
            int x = getWidth() - icon.getIconWidth() - 1;
            int y = (getHeight() - icon.getIconHeight()) / 2;
            g.drawImage(icon.getImage(), x, y, this);
        }
    }

    protected void setError(boolean error) {
        errorState = error;
        label.setError(error);
        repaint();
    }

    protected void updateEditor(boolean setValue) {
        PropertyInfo property = getProperty();
        if ( property == null ) {
            setToolTipText(null);
            setEnabled(false);
            setEnabled(false);
        }
        else {
            // The spinner is editable only when the property is both enabled and writeable.
            setEnabled(property.isEnabled() && property.isWriteable());
            Object tooltip = property.getValue("hintToolTip");
            setToolTipText(tooltip == null ? null : tooltip.toString());
            if ( setValue ) {
                setValue(getter.apply(property));
            }
        }
    }

    private void adjust() {
        // Walks the editor's components and left-aligns each text field.
        ComponentUtils.forEach(getEditor(), (component) -> {
            if ( component instanceof JTextField ) {
                ((JTextField)component).setHorizontalAlignment(JTextField.LEFT);
            }
        });
    }

    private interface ModelSupplier {
        SpinnerModel getModel();
    }

    /**
     * Writes use intValue(), so 3.7 is stored as 3. A write failure is ignored, and a read failure
     * gives 0. The default model is unbounded with step 1.
     */
    private static class IntegerHandler implements BiConsumer<PropertyInfo, Number>, Function<PropertyInfo, Number>, ModelSupplier {
        @Override public void accept(PropertyInfo propertyInfo, Number value) {
            try {
                ((IntegerPropertyInfo)propertyInfo).setIntegerValue(value.intValue());
            }
            catch (Property.PropertyIOException e) {
            }
        }

        @Override public Integer apply(PropertyInfo propertyInfo) {
            try {
                return ((IntegerPropertyInfo)propertyInfo).getIntegerValue();
            }
            catch (Property.PropertyIOException e) {
                return 0;
            }
        }

        @Override public SpinnerModel getModel() {
            return new SpinnerNumberModel(0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1);
        }
    }

    /**
     * Write failures are ignored, and read failures give 0.0. The default model runs from negative
     * to positive infinity with step 1.0.
     */
    private static class DoubleHandler implements BiConsumer<PropertyInfo, Number>, Function<PropertyInfo, Number>, ModelSupplier {
        @Override public void accept(PropertyInfo propertyInfo, Number value) {
            try {
                ((DoublePropertyInfo)propertyInfo).setDoubleValue(value.doubleValue());
            }
            catch (Property.PropertyIOException e) {
            }
        }

        @Override public Double apply(PropertyInfo propertyInfo) {
            try {
                return ((DoublePropertyInfo)propertyInfo).getDoubleValue();
            }
            catch (Property.PropertyIOException e) {
                return 0.0;
            }
        }

        @Override public SpinnerModel getModel() {
            return new SpinnerNumberModel(0.0, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, 1.0);
        }
    }

    /**
     * Ignores writes and always reads 0.0.
     */
    private static class NoneHandler implements BiConsumer<PropertyInfo, Number>, Function<PropertyInfo, Number> {
        @Override public void accept(PropertyInfo propertyInfo, Number value) {
        }

        @Override public Double apply(PropertyInfo propertyInfo) {
            return 0.0;
        }
    }
}
