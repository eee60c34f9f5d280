/*
 * Edits one GlgPropertyInfo with three CardLayout cards: a publication-name text field, a nested
 * type-specific editor chosen by GlgInternalPropertyEditorManager, or a label for dynamically
 * assigned transforms. setProperty closes the prior binding, observes the new property and swaps
 * in a nested editor when its class changes. update() then picks the card from the record, the
 * Xform "Name" resource and the data type. Changes from the text field, the popup menu and the
 * "..." publication dialog all run through execute, which resets "hintEditActive" to false
 * afterwards. Clicking the label can show help in a dialog, a Browsable ancestor or an external
 * browser.
 */
package com.sybero.desktop.config;

import com.genlogic.GlgObject;
import com.sybero.RemotingException;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.properties.AbstractTextFieldMonitor;
import com.sybero.config2.properties.Property;
import com.sybero.config2.properties.PropertyEditor;
import com.sybero.config2.properties.PropertyEditorManager;
import com.sybero.config2.properties.PropertyInfo;
import com.sybero.config2.properties.PropertyLabel;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.ServerContext;
import com.sybero.desktop.glg.DataType;
import com.sybero.desktop.glg.GlgRecord;
import com.sybero.desktop.glg.Tag;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.naps.PublicationNameSelectorDialog;
import com.sybero.desktop.naps.PublicationSelections;
import com.sybero.desktop.util.DefaultBrowser;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.util.ComponentUtils;
import com.sybero.util.Disposable;
import com.sybero.util.text.HintingUtilities;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Closeable;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.function.Consumer;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class GlgPropertyEditor extends ComponentUtils.OpaquePanel implements PropertyEditor<GlgPropertyInfo>, ActionListener, Disposable, Closeable
{
    /**
     * Client-property key under which each card panel stores its Panel value; update reads it back
     * to choose a card.
     */
    private static final String PANEL_NAME = "panelname";

    /**
     * Each constant maps to one card in select: Property to propertyEditorPanel, Publication to
     * napsEditor, Alternate to alternateDisplay.
     */
    enum Panel
    {
        Publication,
        Property,
        Alternate
    }

    /**
     * Creates new form PublicationPropertyEditor
     */
    public GlgPropertyEditor()
    {
        initComponents();

        {
            alternateDisplay.setBorder(DEFAULT_PROPERTY_SHEET_BORDER);
        }

        // The cast holds only because initComponents has already given editorPanel a CardLayout,
        // so this must stay after that call.
        cards = (CardLayout)editorPanel.getLayout();
        {
            // Marks "hintEditActive" true when typing starts. On completion it builds a TagInfo
            // from "Publication" and the typed text, and execute then resets the flag to false.
            monitor = new AbstractTextFieldMonitor()
            {
                @Override
                public void editStarted()
                {
                    GlgPropertyInfo property = getProperty();

                    if (property != null)
                    {
                        property.setValue("hintEditActive", Boolean.TRUE);
                    }
                }

                @Override
                public void editCompleted(String oldValue, String newValue) throws Property.PropertyValidationException
                {
                    execute(p -> p.setDataTagInfo(new Tag.TagInfo("Publication", newValue)));
                }
            };
            monitor.setTextComponent(pubnameEditor);
        }

        connectButton.addActionListener(this);

        // Switches the record to a publication-backed tag with no name given.
        usePublication.addActionListener(e->
        {
            execute(p ->
            {
                p.setDataTagInfo(new Tag.TagInfo("Publication"));
            });
        });
        // Keeps the current tag name but gives an empty second value. This needs a record with a
        // non-null data tag.
        unlinkPublication.addActionListener(e->
        {
            execute(p ->
            {
                Tag currentTag = p.getRecord().getDataTag();
                Tag.TagInfo tagInfo = new Tag.TagInfo(currentTag.getTagName(), "");

                p.setDataTagInfo(tagInfo);
            });
        });
        // Switches to a literal value by installing the shared empty TagInfo.
        useLiteral.addActionListener(e->
        {
            execute(p ->
            {
                p.setDataTagInfo(Tag.TagInfo.Empty);
            });
        });
        // Runs whatever Consumer is stored under "constrainAction". It goes through execute, so
        // "hintEditActive" is cleared afterwards; when no action is stored, nothing happens.
        constrainItem.addActionListener(e ->
        {
            GlgPropertyInfo p = getProperty();

            if(p != null)
            {
                p.getRecord();
                Consumer c = (Consumer) p.getValue("constrainAction");
                if (c != null)
                {
                    execute(c);
                }
            }
        });

        // These values let update pick a card through client properties instead of naming the
        // panels directly.
        napsEditor.putClientProperty(PANEL_NAME, Panel.Publication);
        propertyEditorPanel.putClientProperty(PANEL_NAME, Panel.Property);

        // The popup listener also goes on the nested editor's component in setProperty, so
        // right-clicking anywhere in the editor offers the menu.
        pubnameEditor.addMouseListener(popupListener);
        label.addMouseListener(popupListener);

        HintingUtilities.setOptional(pubnameEditor, "<publication>");

        label.addMouseListener(linkListener);
        // Saves the label's original cursor so setProperty can restore it when links are disabled.
        label.putClientProperty("default cursor", label.getCursor());
    }

    /**
     * Detaches from the current property and resets the view, but leaves the property field set.
     * setProperty overwrites that field right after calling close.
     */
    @Override
    public void close()
    {
        this.setToolTipText(null);

        if(property != null)
        {
            property.deleteObserver(this);
        }

        label.setProperty(null);
        if(propertyEditor != null)
        {
            propertyEditor.setProperty(null);
        }

        // select only switches cards when the target differs from the active one.
        select(Panel.Property);

        connectButton.setVisible(false);
    }

    @Override
    public void dispose()
    {
        close();
    }

    public boolean isDisposed()
    {
        return false;
    }

    @SuppressWarnings("Duplicates")
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Does nothing unless an ancestor provides a ServerContext with a non-null server; the
        // dialog needs that server to list publications.
        ServerContext context = ConfigurationUtilities.find(this, ServerContext.class);

        if(context != null)
        {
            GenesisServer server = context.getServer();

            if(server != null)
            {
                try
                {
                    GlgPropertyInfo property = getProperty();

                    Window w = ComponentUtils.getWindowForComponent(this);

                    PublicationNameSelectorDialog p = new PublicationNameSelectorDialog(w, server);

                    // Remove is offered only when a publication is already configured.
                    p.setRemoveEnabled(property.isPublicationConfigured());

                    // The current publication name, when not blank, is passed in so the dialog
                    // opens with it checked.
                    List<String> checked = new LinkedList<>();
                    {
                        String publicationName = property.getPublicationName();
                        if (!ComponentUtils.isBlank(publicationName))
                        {
                            checked.add(publicationName);
                        }
                    }
                    p.setLocationRelativeTo(this);
                    p.reload(checked);

                    // Only OK from showDialog changes the tag.
                    if(p.showDialog() == JOptionPane.OK_OPTION)
                    {
                        PublicationSelections selections = p.getSelections();

                        // OK with nothing selected unlinks the publication the same way the
                        // "Unlink Publication" menu item does.
                        if(selections == null || selections.isEmpty())
                        {
                            try
                            {
                                // no selection: unlink the publication
                                execute(x ->
                                {
                                    Tag currentTag = x.getRecord().getDataTag();
                                    Tag.TagInfo tagInfo = new Tag.TagInfo(currentTag.getTagName(), "");

                                    x.setDataTagInfo(tagInfo);
                                });
                            }
                            finally
                            {
                                property.setValue("hintEditActive", Boolean.FALSE);
                            }
                        }
                        else
                        {
                            List<String> names = selections.getNames();
                            // Only the first selected name is used; for example, a selection of A
                            // and B links to A.
                            String publicationName = names.get(0);

                            execute(i -> i.setDataTagInfo(new Tag.TagInfo("Publication", publicationName)));
                        }
                    }
                }
                catch (RemotingException ex)
                {
                }
            }
        }
    }

    public void stopEditing()
    {
        // Commits pending text so the monitor's editCompleted runs and the typed name reaches the
        // tag.
        monitor.commitEdit();
    }

    @Override
    public void setProperty(GlgPropertyInfo p)
    {
        try
        {
            // Closes prior and associated updates...
            {
                // close must run first: it removes this editor as observer of the previous
                // property, so the addObserver below never registers twice.
                close();
            }

            this.property = p;

            label.setProperty(property);

            if(property != null)
            {
                {
                    // A missing "supportsPublication" value counts as true. The popup stays
                    // enabled when publications are supported or constraining is, so false plus no
                    // constrain support disables the menu.
                    Boolean s = (Boolean) property.getValue("supportsPublication");

                    // Unspecified publication support counts as supported
                    boolean enable = (s == null);

                    if(!enable)
                    {
                        enable = (s != null) && s;
                    }

                    popupListener.setEnabled(enable || property.isConstrainSupported());
                }

                // The nested editor is replaced only when the manager returns a different class. A
                // same-class editor is kept along with its component and listeners, and later
                // receives the new property in update.
                PropertyEditor editor = manager.getEditor(property);

                if(propertyEditor == null || propertyEditor.getClass() != editor.getClass())
                {
                    propertyEditor = editor;

                    // The popup listener moves from the old editor component to the new one, so a
                    // discarded component does not keep a reference to it.
                    if(editorComponent != null)
                    {
                        editorComponent.removeMouseListener(popupListener);
                    }

                    propertyEditorPanel.removeAll();
                    editorComponent = propertyEditor.getPropertyEditor();
                    editorComponent.addMouseListener(popupListener);
                    propertyEditorPanel.add(editorComponent, BorderLayout.CENTER);
                }

                property.addObserver(this);

                {
                    // An explicit "interactiveHTMLHelp" value wins; when it is missing, links are
                    // enabled exactly when a "tooltipUrlLink" value exists.
                    Boolean b = (Boolean) property.getValue("interactiveHTMLHelp");

                    // Include simple hyperlinks...
                    if (b == null)
                    {
                        b = property.getValue("tooltipUrlLink") != null;
                    }

                    linkListener.setEnabled(b);

                    // Shows a hand cursor when links are on; otherwise restores the cursor saved
                    // in the constructor.
                    label.setCursor(linkListener.isEnabled() ?
                            Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) :
                            (Cursor)label.getClientProperty("default cursor"));
                }

                update();
            }
        }
        catch(ClassCastException exception)
        {
            // Any ClassCastException thrown while binding, including the Boolean casts on property
            // values, is reported as an IllegalArgumentException naming the property's class.
            throw new IllegalArgumentException(getClass() + " cannot edit property type " + p.getClass());
        }
    }

    @Override
    public void update(Observable o, Object arg)
    {
        // Edit-state, value and publication-update notifications are ignored, because update
        // rewrites the text field and could overwrite what the user is typing. Any other argument,
        // including null, triggers a full refresh.
        switch(String.valueOf(arg))
        {
            case "hintEditActive":
            case "propertyValue":
            case "publicationUpdateReceived":
                break;
            default:
                update();
                break;
        }
    }

    /**
     * Chooses the card. No record gives the Property card. A dynamic Xform gives Alternate.
     * Geometric, Text or Numeric with publication support gives Publication. Anything else gives
     * Property.
     */
    private void update()
    {
        GlgPropertyInfo p = getProperty();

        if(p == null)
        {
            close();
        }
        else
        {
            {
                Object o = p.getValue("hintToolTip");
                setToolTipText((o == null) ? null : o.toString());
            }

            GlgRecord record = property.getRecord();

            Panel toShow = null;

            // Without a record the button is hidden and the nested editor always edits the
            // property directly.
            if(record == null)
            {
                toShow = Panel.Property;

                connectButton.setVisible(false);
                propertyEditor.setProperty(p);
            }
            else
            {
                PropertyInfo piToLoad = null;

                boolean dynamicXform = false;
                // The transform counts as dynamic when an "Xform" resource exists and its "Name"
                // string resource is not blank. If reading the name throws, it is treated as not
                // dynamic.
                GlgObject xform = record.queryResource(()->"Xform");
                {
                    if(xform != null)
                    {
                        try
                        {
                            dynamicXform = !ComponentUtils.isBlank(xform.GetSResource("Name"));
                        }
                        catch(Exception ex)
                        {
                        }
                    }
                }

                {
                    boolean supportsPublications = p.isPublicationSupported();

                    // The "..." button shows only for non-dynamic transforms that support
                    // publications.
                    connectButton.setVisible(!dynamicXform && supportsPublications);

                    if(dynamicXform)
                    {
                        toShow = Panel.Alternate;

                        // The nested editor is left untouched here; only the placeholder text
                        // changes.
                        alternateDisplay.setText("<dynamic assigned>");
                    }
                    else
                    {
                        Object value = null;

                        DataType t = p.getDataType();

                        // Example: a Numeric property with publication support gets piToLoad null
                        // and the Publication card, so the nested editor is emptied. Without
                        // support, the same property loads into the nested editor on the Property
                        // card.
                        switch(t)
                        {
                            case Geometric:
                            case Text:
                            case Numeric:
                            {
                                piToLoad = supportsPublications ? null : p;

                                toShow = supportsPublications
                                        ? (Panel) napsEditor.getClientProperty(PANEL_NAME)
                                        : (Panel) propertyEditorPanel.getClientProperty(PANEL_NAME);

                                // The text field is refreshed even when the Property card is the
                                // one shown.
                                pubnameEditor.setText(p.getPublicationName());
                            }
                            break;
                            default:
                            {
                                piToLoad = p;
                                toShow = Panel.Property;

                                connectButton.setVisible(false);
                            }
                            break;
                        }

                        // The identity check skips reloading a nested editor that already holds
                        // the target, including when both are null.
                        if(propertyEditor.getProperty() != piToLoad)
                        {
                            try
                            {
                                propertyEditor.setProperty(piToLoad);
                            }
                            catch(IllegalArgumentException e)
                            {
                                LogMessageBuilder.create(Level.SEVERE)
                                        .debug()
                                        .add("toLoad", (piToLoad == null) ? "null" : piToLoad.getDisplayName())
                                        .add("type", t)
                                        .error(e)
                                        .log();
                            }
                        }
                    }
                }
            }

            // Every branch above assigns toShow, so select never gets null here.
            select(toShow);
        }
    }

    /**
     * Card names come from the components' names, which initComponents sets equal to the
     * constraints used when adding each card. Starting with active null makes the first call
     * always switch.
     */
    private void select(Panel panel)
    {
        if(active != panel)
        {
            switch(panel)
            {
                case Property:
                    cards.show(editorPanel, propertyEditorPanel.getName());
                    break;
                case Publication:
                    cards.show(editorPanel, napsEditor.getName());
                    break;
                case Alternate:
                    cards.show(editorPanel, alternateDisplay.getName());
                    break;
            }

            active = panel;
        }
    }

    @Override
    public GlgPropertyInfo getProperty()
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
    public void setToolTipText(String text)
    {
        // pubnameEditor is null until initComponents runs, so earlier calls set only this panel's
        // tip. Afterwards, the text field and button show the same tip.
        super.setToolTipText(text);

        if(pubnameEditor != null)
        {
            pubnameEditor.setToolTipText(text);
            connectButton.setToolTipText(text);
        }
    }

    /**
     * Does nothing when no property is bound. The finally block clears "hintEditActive" even if
     * the action throws.
     */
    private void execute(Consumer<GlgPropertyInfo> e)
    {
        GlgPropertyInfo p = getProperty();
        if(p != null)
        {
            try
            {
                e.accept(p);
            }
            finally
            {
                p.setValue("hintEditActive", Boolean.FALSE);
            }
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        popupMenu = new JPopupMenu();
        unlinkPublication = new JMenuItem();
        useLiteral = new JMenuItem();
        usePublication = new JMenuItem();
        constrainItem = new JMenuItem();
        napsPanel = new JPanel();
        editorPanel = new JPanel();
        napsEditor = new JPanel();
        pubnameEditor = new HintingUtilities.HintingTextField();
        propertyEditorPanel = new JPanel();
        alternateDisplay = new JLabel();
        connectButton = new JButton();

        popupMenu.setName("popupMenu"); // NOI18N

        unlinkPublication.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/link_break.png"))); // NOI18N
        unlinkPublication.setText("Unlink Publication");
        unlinkPublication.setName("unlinkPublication"); // NOI18N
        popupMenu.add(unlinkPublication);

        useLiteral.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/text.png"))); // NOI18N
        useLiteral.setText("Use Literal Value");
        useLiteral.setName("useLiteral"); // NOI18N
        popupMenu.add(useLiteral);

        usePublication.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/link.png"))); // NOI18N
        usePublication.setText("Use Publication");
        usePublication.setName("usePublication"); // NOI18N
        popupMenu.add(usePublication);

        constrainItem.setText("Constrain");
        constrainItem.setName("constrainItem"); // NOI18N
        popupMenu.add(constrainItem);

        setOpaque(false);
        setLayout(new BorderLayout());

        napsPanel.setName("napsPanel"); // NOI18N
        napsPanel.setOpaque(false);
        napsPanel.setLayout(new BorderLayout(1, 0));

        editorPanel.setName("editorPanel"); // NOI18N
        editorPanel.setOpaque(false);
        editorPanel.setLayout(new CardLayout());

        napsEditor.setName("napsEditor"); // NOI18N
        napsEditor.setOpaque(false);
        napsEditor.setLayout(new BorderLayout());

        pubnameEditor.setName("pubnameEditor"); // NOI18N
        napsEditor.add(pubnameEditor, BorderLayout.CENTER);

        // The constraint strings must match the component names set above, because select shows
        // cards by getName().
        editorPanel.add(napsEditor, "napsEditor");

        propertyEditorPanel.setName("propertyEditorPanel"); // NOI18N
        propertyEditorPanel.setOpaque(false);
        propertyEditorPanel.setLayout(new BorderLayout());
        editorPanel.add(propertyEditorPanel, "propertyEditorPanel");

        alternateDisplay.setBackground(new Color(233, 233, 233));
        alternateDisplay.setForeground(new Color(84, 85, 91));
        alternateDisplay.setHorizontalAlignment(SwingConstants.CENTER);
        alternateDisplay.setText("<???>");
        alternateDisplay.setName("alternateDisplay"); // NOI18N
        alternateDisplay.setOpaque(true);
        editorPanel.add(alternateDisplay, "alternateDisplay");

        napsPanel.add(editorPanel, BorderLayout.CENTER);

        connectButton.setFont(new Font("Arial", Font.BOLD, 14)); // NOI18N
        connectButton.setText("...");
        connectButton.setToolTipText("Modify Publication");
        connectButton.setBorderPainted(false);
        connectButton.setDefaultCapable(false);
        connectButton.setFocusPainted(false);
        connectButton.setFocusable(false);
        connectButton.setIconTextGap(0);
        connectButton.setMargin(new Insets(2, 2, 2, 2));
        // Fixed 22-pixel width keeps the "..." button narrow at the line end of napsPanel.
        connectButton.setMaximumSize(new Dimension(22, 0));
        connectButton.setMinimumSize(new Dimension(22, 0));
        connectButton.setName("connectButton"); // NOI18N
        connectButton.setPreferredSize(new Dimension(22, 0));
        napsPanel.add(connectButton, BorderLayout.LINE_END);

        add(napsPanel, BorderLayout.CENTER);

    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel alternateDisplay;
    private JButton connectButton;
    private JMenuItem constrainItem;
    private JPanel editorPanel;
    private JPanel napsEditor;
    private JPanel napsPanel;
    private JPopupMenu popupMenu;
    private JPanel propertyEditorPanel;
    private JTextField pubnameEditor;
    private JMenuItem unlinkPublication;
    private JMenuItem useLiteral;
    private JMenuItem usePublication;
    // End of variables declaration//GEN-END:variables

    class PopupHandler extends MouseAdapter
    {
        /**
         * Set in setProperty from the property's publication and constrain support; false
         * suppresses the menu entirely.
         */
        private boolean enabled = true;

        public boolean isEnabled()
        {
            return enabled;
        }
        public void setEnabled(boolean set)
        {
            this.enabled = set;
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
            maybeShowPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
            maybeShowPopup(e);
        }

        /**
         * Both press and release are checked because Swing reports the popup trigger on different
         * events depending on the platform.
         */
        private void maybeShowPopup(MouseEvent e)
        {
            if(isEnabled() && e.isPopupTrigger())
            {
                GlgPropertyInfo p = getProperty();

                if(p != null)
                {
                    {
                        {
                            // Missing flags count as supported, matching the rule used in
                            // setProperty.
                            Boolean s = (Boolean) p.getValue("supportsLiteral");
                            boolean supportsLiteral = (s == null) || s;

                            s = (Boolean) p.getValue("supportsPublication");
                            boolean supportsPublication = (s == null) || s;

                            DataType t = p.getDataType();

                            switch(t)
                            {
                                case Text:
                                case Numeric:
                                case Geometric:
                                {
                                    {
                                        // Unlink is enabled only when a publication is configured,
                                        // and shown only when publications are supported.
                                        unlinkPublication.setEnabled(p.isPublicationConfigured());

                                        {
                                            // The enabled states toggle: with publication support,
                                            // "Use Literal Value" is enabled and "Use Publication"
                                            // is disabled; without it, the reverse.
                                            s = p.isPublicationSupported();

                                            useLiteral.setEnabled(s);
                                            useLiteral.setVisible(supportsLiteral);

                                            usePublication.setEnabled(!s);
                                            usePublication.setVisible(supportsPublication);

                                            unlinkPublication.setVisible(supportsPublication);

                                            s = p.isConstrainSupported();

                                            Consumer ca = (Consumer) p.getValue("constrainAction");

                                            // "Constrain" is shown only when constraining is
                                            // supported and an action is stored.
                                            s = s && (ca != null);

                                            constrainItem.setVisible(s);
                                            if(s)
                                            {
                                                // The label uses the action's toString. For example,
                                                // a true "hintConstrainState" with an action
                                                // printing as Grid gives "Unconstrain from Grid".
                                                s = DesktopUtils.is((Boolean)property.getValue("hintConstrainState"));

                                                String name = String.valueOf(ca);

                                                String command = s ? "Unconstrain from " : "Constrain to ";

                                                constrainItem.setText(command + name);

                                            }
                                        }
                                    }

                                    // Show the menu only if at least one item is visible
                                    boolean show = false;
                                    {
                                        // The loop stops at the first visible item. If every item
                                        // is hidden, the menu is not shown at all.
                                        Component[] components = popupMenu.getComponents();

                                        for(int i = 0; i < components.length && !show; i++)
                                        {
                                            Component c = components[i];

                                            if(!show && !c.isVisible())
                                            {
                                                continue;
                                            }
                                            else
                                            {
                                                show = true;
                                            }
                                        }
                                    }

                                    if(show)
                                    {
                                        popupMenu.show(e.getComponent(), e.getX(), e.getY());
                                    }
                                }
                                break;
                                // Properties of other data types never show the popup.
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Enabled state and label cursor are set in setProperty from the help and link values.
     */
    private final LinkListener linkListener = new LinkListener();

    /**
     * Card currently shown; select compares against it to avoid redundant switches.
     */
    private Panel active = null;
    private final PopupHandler popupListener = new PopupHandler();

    /**
     * Component of the current nested editor; it is tracked so the popup listener can be moved off
     * it when the editor is replaced.
     */
    private JComponent editorComponent = null;

    /**
     * Reused across setProperty calls while the manager returns the same class.
     */
    private PropertyEditor propertyEditor = null; // may be external/generic type...

    private final CardLayout cards;
    private final PropertyLabel label = new GlgPropertyLabel();

    /**
     * Chooses nested editors by GlgPropertyInfo type.
     */
    private final PropertyEditorManager manager = new GlgInternalPropertyEditorManager();

    private GlgPropertyInfo property = null;
    private final AbstractTextFieldMonitor monitor;

    /**
     * Handles label clicks. With "interactiveHTMLHelp" true, a "hyperLink" URL goes to a Browsable
     * ancestor; otherwise the "hintToolTip" text appears in a help dialog. Without interactive
     * help, a "tooltipUrlLink" opens in a new browser window.
     */
    private final class LinkListener extends MouseAdapter
    {
        private boolean enabled = false;
        private JOptionPane pane = null;
        private JDialog dialog = null;

        @Override
        public void mouseClicked(MouseEvent e)
        {
            GlgPropertyInfo property = getProperty();

            Boolean b = (Boolean) property.getValue("interactiveHTMLHelp");
            URL link = (URL)GlgPropertyEditor.this.property.getValue("tooltipUrlLink");

            if(b != null && b)
            {
                URL u = (URL) property.getValue("hyperLink");

                if(u == null)
                {
                    String s = (String) property.getValue("hintToolTip");

                    if(s != null)
                    {
                        // The dialog is built on the first click and then reused, so it keeps the
                        // text and title from that first click.
                        if(pane == null)
                        {
                            pane = new JOptionPane(s,
                                    JOptionPane.INFORMATION_MESSAGE,
                                    JOptionPane.DEFAULT_OPTION);

                            dialog = pane.createDialog(GlgPropertyEditor.this, property.getName() + " Help");
                        }

                        // A dialog that is already open is only brought to the front rather than
                        // shown again.
                        if(!dialog.isVisible())
                        {
                            dialog.setVisible(true);
                        }
                        dialog.toFront();
                    }
                }
                else
                {
                    ConfigurationUtilities.Browsable browser = ConfigurationUtilities.find(GlgPropertyEditor.this, ConfigurationUtilities.Browsable.class);

                    if (browser != null)
                    {
                        browser.showDocument(u);
                    }
                }
            }
            else if(link != null)
            {
                DefaultBrowser.openNewWindow(link, GlgPropertyEditor.this);
            }
        }

        public boolean isEnabled()
        {
            return enabled;
        }
        public void setEnabled(boolean set)
        {
            this.enabled = set;
        }
    }

    /**
     * Picks the editor implementation from the property's getType. The cast means it only accepts
     * GlgPropertyInfo instances.
     */
    private static class GlgInternalPropertyEditorManager extends AbstractGlgPropertyEditorManager
    {
        protected PropertyEditor create(PropertyInfo property)
        {
            return createImpl(((GlgPropertyInfo)property).getType(), property);
        }
    }
}
