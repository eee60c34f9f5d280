/*
 * Shows one GlgGPropertyInfo as a sub-panel holding its four component properties X, Y, Z and Eor.
 * The PropertySubcategory that groups them is built once and stored on the property under
 * "editorPropertySubcategory", so later calls reuse the same grouping. setProperty moves this
 * panel's observer registration from the old model's properties to the new ones, then rebuilds.
 * Rebuilds, reloads and "hintApplicable" notifications all end in resize, which sets the preferred
 * height from how many components are applicable.
 */
package com.sybero.desktop.config;

import com.sybero.config2.properties.PropertyEditor;
import com.sybero.config2.properties.PropertyInfo;
import com.sybero.config2.properties.PropertyLabel;
import com.sybero.config2.properties.PropertySubcategory;
import com.sybero.config2.properties.PropertySubcategoryPanel;
import com.sybero.config2.properties.PropertyView;
import com.sybero.desktop.config.AbstractGlgRecordProperty.GlgGPropertyInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Collection;
import java.util.Objects;
import java.util.Observable;

import javax.swing.JComponent;

public class GlgGPropertyEditor extends PropertySubcategoryPanel implements PropertyEditor<GlgGPropertyInfo>
{
    /**
     * Create a property editor that can edit {@link GlgGPropertyInfo}
     */
    public GlgGPropertyEditor()
    {
        super(new GlgPropertyEditorManager());

        putClientProperty("no cache", true);

        setPropertyLayout(PropertyView.PropertyLayout.Dynamic);
        putClientProperty("hintCustomSize", true);

        // Strips any child named "headerPanel" that the superclass constructor added, so the panel
        // shows only the property rows.
        for(Component c : getComponents())
        {
            if(Objects.equals(c.getName(), "headerPanel"))
            {
                remove(c);
            }
        }
    }

    public void stopEditing()
    {
    }

    @Override
    public void setProperty(GlgGPropertyInfo property)
    {
        // Observers must come off the old model's properties before the model is replaced;
        // otherwise those properties would keep notifying this panel after it shows something
        // else.
        PropertySubcategory currentModel = getModel();

        if(currentModel != null)
        {
            PropertyInfo[] pis = currentModel.getProperties();

            for(PropertyInfo pi : pis)
            {
                pi.deleteObserver(this);
            }
        }

        this.property = property;

        if(property == null)
        {
            setModel(null);
        }
        else
        {
            String key = "editorPropertySubcategory";
            // The cached subcategory makes repeated setProperty calls with the same
            // GlgGPropertyInfo install the same PropertyInfo objects, so observer removal and
            // addition stay balanced.
            PropertySubcategory psc = (PropertySubcategory)property.getValue(key);
            if (psc == null)
            {
                psc = new PropertySubcategory(property.getDisplayName());
                // Array order fixes the row order shown: X, Y, Z, then Eor.
                psc.add(new PropertyInfo[]{property.getX(), property.getY(), property.getZ(), property.getEor()});
                property.setValue(key, psc);
            }
            setModel(psc);
        }

        PropertySubcategory newModel = getModel();

        if(newModel != null)
        {
            for(PropertyInfo pi : newModel.getProperties())
            {
                pi.addObserver(this);
            }
        }

        // Runs after the observers are attached; the overridden rebuild also recomputes the
        // preferred height.
        rebuild();

        // The label follows the same property, so a null property clears it as well.
        label.setProperty(property);
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public GlgGPropertyInfo getProperty()
    {
        return property;
    }

    @Override
    public JComponent getPropertyEditor()
    {
        return this;
    }

    public JComponent getPropertyLabel()
    {
        return label;
    }

    @Override
    public void update(Observable o, Object arg)
    {
        // String.valueOf turns a null argument into "null", which matches no case. Only
        // "hintApplicable" changes the height.
        switch(String.valueOf(arg))
        {
            case "hintApplicable":
                resize();
                break;
        }
    }

    @Override
    protected void rebuild()
    {
        super.rebuild();
        resize();
    }

    @Override
    protected void reload()
    {
        super.reload();
        resize();
    }

    /**
     * Height is 25 pixels for each applicable component. For example, 3 applicable out of 4 gives
     * a preferred size of 25 by 75. With no property set, the preferred size is left as it was.
     */
    private void resize()
    {
        GlgGPropertyInfo model = getProperty();

        if(model != null)
        {
            int calculated = 0;

            Collection<AbstractGlgRecordProperty<Double>> components = model.getComponents();
            {
                for(AbstractGlgRecordProperty p : components)
                {
                    if(p.isApplicable())
                    {
                        // fixed row height per applicable component
                        calculated += 25;
                    }
                }
            }
            setPreferredSize(new Dimension(25, calculated));
        }
    }

    /**
     * Returns a string of number spaces; for example pad(3) gives "   ". Zero or a negative count
     * gives an empty string because the loop never runs.
     */
    static String pad(int number)
    {
        StringBuilder sb = new StringBuilder();

        for(int i = 0; i < number; i++)
        {
            sb.append(' ');
        }

        return sb.toString();
    }

    /**
     * Set by setProperty; resize reads it through getProperty.
     */
    private GlgGPropertyInfo property = null;
    private final PropertyLabel label = new PropertyLabel();
}
