/*
 * Shows a fixed set of components as tabs of a JTabbedPane and lets callers hide them and show
 * them again by component name. Shown tabs always keep the order the components had in the
 * constructor. Each component stores a Struct under the client property key Struct.class, with its
 * name, title and original position, and the helpers read it back from the components currently in
 * the pane. Titles change through the displayName client property: setTabTitle writes it, and the
 * shared listener copies the value into the Struct and the visible tab.
 */
package com.sybero.util;

import com.sybero.util.logging.LoggingSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 *
 * Utility for easy tab management
 */
public class TabManager
{

    private final Logger logger = LoggingSupport.getDefault().netdev();
    public static final String PROPERTY_INDEX_FOR_TITLE = "indexForTitle";
    public static final String PROPERTY_DISPLAY_NAME = "displayName";

    /**
     * A null new title becomes "n/a". When the tab is hidden, indexOf returns -1 and neither the
     * Struct nor any title is updated.
     */
    private final PropertyChangeListener nameChangeListener = new PropertyChangeListener()
    {

        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            JComponent c = (JComponent) evt.getSource();
            // Components that have no Struct are ignored.
            Struct s = (Struct) c.getClientProperty(Struct.class);
            if (s != null)
            {
                int index = indexOf(s);

                if (index >= 0)
                {
                    String newName = (String) evt.getNewValue();
                    s.DisplayName = newName == null ? "n/a" : newName;
                    tabbedPane.setTitleAt(index, s.DisplayName);
                }
                else
                {
                    System.out.println("coule not find component.name==" + c.getName());
                }
            }

        }
    };

    private final JTabbedPane tabbedPane;
    /**
     * Insertion order makes getComponents follow constructor order. A later component with the
     * same name replaces the earlier entry.
     */
    private final Map<String, Struct> structsByComponentName = new LinkedHashMap<>();

    public TabManager(JTabbedPane tabbedPane, JComponent... components)
    {
        this.tabbedPane = tabbedPane;
        // The listener is attached before the default displayName is written. It ignores that
        // event because the Struct is stored only afterwards.
        for (int i = 0; i < components.length; i++)
        {
            components[i].addPropertyChangeListener(PROPERTY_DISPLAY_NAME, nameChangeListener);

            String name = components[i].getName();
            if (name == null)
            {
                // An unnamed component is named after its position, so the third becomes "2".
                components[i].setName(name = String.valueOf(i));
            }

            Object displayNameCP = components[i].getClientProperty(PROPERTY_DISPLAY_NAME);
            if (displayNameCP == null)
            {
                components[i].putClientProperty(PROPERTY_DISPLAY_NAME, displayNameCP = name);
            }

            // Position i becomes Struct.Index, which show uses to put a hidden tab back in its
            // original place.
            Struct s = new Struct(name, (String) displayNameCP, components[i], i);
            components[i].putClientProperty(Struct.class, s);
            structsByComponentName.put(name, s);
            this.tabbedPane.addTab(s.DisplayName, s.Component);
        }

    }

    /**
     * Detaches only the title listener; tabs and client properties stay in place.
     */
    public void dispose()
    {
        JComponent[] comps = getComponents();
        for (JComponent c : comps)
        {
            c.removePropertyChangeListener(PROPERTY_DISPLAY_NAME, nameChangeListener);
        }
    }

    public JComponent[] getComponents()
    {
        Object[] cs = structsByComponentName.values().toArray();
        JComponent[] components = new JComponent[cs.length];
        for (int i = 0; i < components.length; i++)
        {
            components[i] = ((Struct) cs[i]).Component;
        }
        return components;

    }

    public void setTabTitle(JComponent tab, String title)
    {
        tab.putClientProperty(PROPERTY_DISPLAY_NAME, title);
    }

    public void setVisible(String name, boolean visible)
    {
        if (visible)
        {
            show(name);
        }
        else
        {
            hide(name);
        }
    }

    public void setVisible(JComponent tab, boolean visible)
    {
        setVisible(tab.getName(), visible);
    }

    /**
     * Does nothing when the tab is already shown; an unknown name is only logged.
     */
    public void show(String name)
    {
        final Struct struct = structsByComponentName.get(name);
        if (struct != null)
        {

            if (!isShown(struct))
            {
                try
                {
                    if (tabbedPane.getTabCount() >= 1)
                    {
                        // The selected tab is remembered by title and selected again after the
                        // insert, because inserting can shift indexes. If nothing was selected,
                        // the null title clears the selection.
                        String selectedTitle = null;
                        int selectedIndex = tabbedPane.getSelectedIndex();
                        if (selectedIndex >= 0)
                        {
                            selectedTitle = tabbedPane.getTitleAt(selectedIndex);
                        }


                        // Inserts before the first shown tab whose original position is greater.
                        // For example, with positions 0 and 3 shown, showing position 2 stops at
                        // the tab with position 3 and inserts at pane index 1. If no such tab
                        // exists, the tab is appended.
                        boolean append = true;
                        int index = 0;
                        for (int i = 0; i < tabbedPane.getTabCount(); i++)
                        {

                            JComponent comp = (JComponent) tabbedPane.getComponentAt(i);
                            Struct tabStruct = (Struct) comp.getClientProperty(Struct.class);
                            if (tabStruct.Index > struct.Index)
                            {
                                append = false;
                                break;
                            }
                            index = i + 1;
                        }

                        if (append)
                        {
                            tabbedPane.addTab(struct.DisplayName, struct.Component);
                        }
                        else
                        {
                            tabbedPane.insertTab(struct.DisplayName, null, struct.Component, null, index);
                        }

                        select(selectedTitle);
                    }
                    else
                    {
                        tabbedPane.addTab(struct.DisplayName, struct.Component);
                    }
                }
                catch (Exception ex)
                {
                    // Any exception while changing the pane is printed and not rethrown.
                    ex.printStackTrace(System.err);//yea we're swallowing swing errors
                    System.out.println("argh!");
                }
            }
        }
        else
        {
            logger.log(Level.CONFIG, "TabManager::show(), tab not found: {0}", name);
        }
    }

    public void show(JComponent tab)
    {
        show(tab.getName());
    }

    /**
     * Removes the first tab whose Struct name equals name.
     */
    public void hide(String name)
    {
        final Struct struct = structsByComponentName.get(name);
        if (struct != null)
        {
            if (isShown(struct))
            {
                int removeIndex = -1;
                for (int i = 0; i < tabbedPane.getTabCount() && removeIndex < 0; i++)
                {
                    JComponent comp = (JComponent) tabbedPane.getComponentAt(i);
                    Struct tabStruct = (Struct) comp.getClientProperty(Struct.class);
                    if (tabStruct.Name.equals(name))
                    {
                        removeIndex = i;
                    }
                }

                if (removeIndex >= 0)
                {
                    tabbedPane.removeTabAt(removeIndex);
                }
            }
        }
        else
        {
            logger.log(Level.CONFIG, "TabManager::hide(), tab not found: {0}", name);
        }
    }

    public void hide(JComponent tab)
    {
        hide(tab.getName());
    }

    /**
     * Matches by the component's current getName value.
     */
    private boolean isShown(Struct struct)
    {
        boolean contained = false;
        for (int x = 0, count = tabbedPane.getTabCount(); x < count && !contained; x++)
        {
            String compName = tabbedPane.getComponentAt(x).getName();
            contained = struct.Name.equals(compName);
        }
        return contained;
    }

    /**
     * Matches by Struct.Index and returns -1 when the tab is not in the pane.
     */
    private int indexOf(Struct struct)
    {
        int index = -1;
        for (int x = 0, count = tabbedPane.getTabCount(); x < count && index < 0; x++)
        {
            JComponent comp = (JComponent) tabbedPane.getComponentAt(x);
            Struct tabStruct = (Struct) comp.getClientProperty(Struct.class);
            if (tabStruct.Index == struct.Index)
            {
                index = x;
            }
        }
        return index;
    }

    /**
     * A null title, or one that matches no tab, gives -1 and clears the selection. With duplicate
     * titles the first match wins.
     */
    private void select(String title)
    {

        int index = -1;
        for (int x = 0, count = tabbedPane.getTabCount(); title != null && x < count && index < 0; x++)
        {
            String t = tabbedPane.getTitleAt(x);
            if (title.equals(t))
            {
                index = x;
            }
        }
        tabbedPane.setSelectedIndex(index);

    }

    /**
     * Per-component record; only DisplayName changes after construction.
     */
    static class Struct
    {

        public final String Name;
        public String DisplayName;
        public final JComponent Component;
        public final int Index;

        Struct(String name, String displayName, JComponent component, int index)
        {
            this.Name = name;
            this.DisplayName = displayName;
            this.Component = component;
            this.Index = index;
        }

    }

}
