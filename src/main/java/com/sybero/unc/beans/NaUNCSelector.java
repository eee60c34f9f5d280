/*
 * Provides a Swing input for a single NaUNC value: a formatted text field for typing, next to a
 * toggle button that drops a popup of the current NaUNC list. PopupBuilder creates the popup only
 * when it is first asked for. It is a flat table popup when every entry shares one device and none
 * is incomplete, and otherwise a per-device menu whose template entries open an editor dialog.
 * Picks from any popup reach setUNC through valueListener, and typed text is committed by the
 * editor's InteractiveListener; both paths end in setValue, which updates the text, the warning
 * state and PROPERTY_VALUE. A provider, registered through a WeakProviderListener, can trigger
 * refresh, which refilters the list and throws the cached popup away, with PopupLock guarding the
 * swap. Nested helpers parse an incomplete NaUNC template into an argument tree that rebuilds the
 * filled-in string.
 */
package com.sybero.unc.beans;

import com.sybero.unc.NaUNC;
import com.sybero.unc.NaUNCFormat;
import com.sybero.util.AOPUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Shared state is the uncList model, the builder made from it, the cached popup held by JComponent
 * and currentSelection; setUncs must run before a popup can exist, and every popup replacement
 * goes through setComponentPopupMenu so listeners are detached from the old one.
 */
public class NaUNCSelector extends JPanel {

    /**
     * Fired with the old and new selection whenever a selection is applied, both from the editor
     * (forwarded) and directly from setUNC and setSelectedUNC.
     */
    public static final String PROPERTY_VALUE = "uncValue";
    /**
     * Fired once when the user starts typing, with the current selection as old value and the
     * dummy sentinel as new value.
     */
    public static final String PROPERTY_EDIT = "uncEdit";
    
    public static final String PROPERTY_UNC_LIST = "uncs";
    public static final String PROPERTY_UNC_PROVIDER = "provider";
    
    public static final String PROPERTY_EDITABLE = "editable";
    public static final String PROPERTY_EMPTY_ALLOWED = "emptyAllowed";
    
    public static final String PROPERTY_FILTER = "filter";

    /**
     * Width in pixels of the drop-down button; the preferred height of 0 does not matter because
     * BorderLayout stretches the EAST component to the panel's height.
     */
    protected static final int DEFAULT_POPUP_BUTTON_WIDTH = 22;

    protected final ListeningFormattedTextField editor;
    protected final AbstractButton popupButton;
    //guard against refresh or dispose events clobbering each other...
    protected final Object PopupLock = new Object();

    /**
     * Held strongly here because the provider only sees it through a WeakProviderListener; the
     * wrapper keeps working exactly as long as this selector keeps this field alive.
     */
    private final PropertyChangeListener refreshListener;
    /**
     * Wrapper currently registered with the provider, kept so setProvider can unregister it before
     * registering a new one.
     */
    private WeakProviderListener refreshListenerHolder;
    /**
     * When false, provider "refresh" events are ignored and the list only changes through explicit
     * refresh or setUncs calls.
     */
    private boolean supportingDynamicRefresh = true;
    /**
     * One instance is added to every popup's value-producing parts, so disassemble can find and
     * remove it by identity when the popup is discarded.
     */
    private final PropertyChangeListener valueListener = new ValueListener();
    /**
     * Added to every popup so the toggle button pops back up when the popup closes or is
     * cancelled.
     */
    private final MenuButtonHandler buttonHandler = new MenuButtonHandler();
    //UNC provider is the UNC registry model for this device...
    private NaUNC.Provider provider = null;
    /**
     * Passed unchanged, null included, to provider.filter on each refresh.
     */
    private NaUNC.Filter filter = null;
    //drop down list model...
    private final List<NaUNC> uncList = new ArrayList<NaUNC>();
    
    /**
     * When true, each newly built popup starts with the none entry, and setValue treats the none
     * entry as a recognized value.
     */
    private boolean noneEntryEnabled = true;
    /**
     * Null means NaUNC.NONE is used; once set it cannot be cleared back to null.
     */
    private NaUNC noneEntry = null;

    /**
     * May hold null or an empty NaUNC; getSelectedUNC maps both to the none entry.
     */
    private NaUNC currentSelection = null;
    
    //drop down menu builder...
    private PopupBuilder builder = null;
    /**
     * Decides in equals(List, List) whether setUncs sees a real change and must rebuild the popup.
     */
    private NaUNC.SemanticEqualityComparator comparator = new NaUNC.DefaultSemanticEqualityComparator();

    public NaUNCSelector() {
        super();
        // Together with the final getInheritsPopupMenu override, this keeps the popup from coming
        // from an ancestor, since the button shows whatever getComponentPopupMenu returns.
        setInheritsPopupMenu(false);
        // Editor in CENTER takes the spare width and the button in EAST keeps its preferred width.
        super.setLayout(new BorderLayout());
        //create as toggle button with triangle icon and abstract action...
        popupButton = new JToggleButton(new AbstractAction("", new ComboButtonTriangle()) {
            // Stops the self-click below from looping: with no menu, the first action sets the
            // flag and calls doClick, which deselects the button and re-enters actionPerformed;
            // that second call sees the flag set and returns, leaving the button unpressed.
            private boolean unpressing = false;
            
            public void actionPerformed(ActionEvent e) {
                JPopupMenu menu;
                synchronized (PopupLock){
                    // getComponentPopupMenu builds and caches the popup on first use, so this also
                    // triggers the lazy build.
                    menu = getComponentPopupMenu();
                }
                if(menu != null){
                    int pw = menu.getPreferredSize().width;
                    int w = getWidth();
                    // Aligns the popup under the editor: a popup wider than the panel starts at
                    // the left edge, otherwise it is right-aligned, e.g. panel width 200 and popup
                    // width 150 gives x = 50 so both right edges meet.
                    if(pw > w) {
                        menu.pack();
                        menu.show(editor, 0, editor.getY()+editor.getHeight());
                    } else {
                        menu.pack();
                        menu.show(editor, w-pw, editor.getY()+editor.getHeight());
                    }
                }
                else if(!unpressing){
                    try {
                        unpressing = true;
                        // Reached when the list is empty and no popup can be built, so the toggle
                        // does not stay pressed with nothing shown.
                        popupButton.doClick();
                    }
                    finally {
                        unpressing = false;
                    }
                }
            }
        });
        popupButton.setPreferredSize(new Dimension(DEFAULT_POPUP_BUTTON_WIDTH, 0));
        popupButton.setFocusable(false);
        popupButton.setMargin(new Insets(0,0,0,0));
        editor = new ListeningFormattedTextField();
        // Re-fires the editor's PROPERTY_EDIT and PROPERTY_VALUE events from this panel, because
        // InteractiveListener fires them on the text field, not on the selector.
        PropertyChangeListener forwarder = new PropertyChangeListener(){
            public void propertyChange(PropertyChangeEvent evt) {
               NaUNCSelector.this.firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
            }
        };
        editor.addPropertyChangeListener(NaUNCSelector.PROPERTY_EDIT, forwarder);
        editor.addPropertyChangeListener(NaUNCSelector.PROPERTY_VALUE, forwarder);
        
        // Stored in a final field, not created inline in setProvider, so the weak reference held
        // by the provider wrapper has a strong owner.
        refreshListener = this::handleManagerChange;
        
        add(editor, BorderLayout.CENTER);
        add(popupButton, BorderLayout.EAST);
    }
    
    @Override
    public final boolean getInheritsPopupMenu() {
        return false;
    }
    
    @Override
    public final JPopupMenu getComponentPopupMenu(){
        JPopupMenu menu = super.getComponentPopupMenu();
        if(menu == null){
            // The build runs outside PopupLock and only the store is locked; a null result is
            // stored too, which releases any previous menu.
            menu = builder == null ? null : builder.build();
            synchronized(PopupLock){
                this.setComponentPopupMenu(menu);
            }
        }
        return menu;
    }
    
    
    @Override
    public final void setComponentPopupMenu(JPopupMenu menu){
        //null out key fields so we'll release handles to
        //our data, this will allow any listening beans
        //to release their handles to this incomplete/free
        //version of the menu...
        if(menu == null){
            JPopupMenu oldMenu = super.getComponentPopupMenu();
            if(oldMenu != null){
                oldMenu.setVisible(false);
                disassemble();
                if(oldMenu instanceof DisposableMenu){
                    ((DisposableMenu)oldMenu).dispose();
                }
            }
        }
        super.setComponentPopupMenu(menu);
    }

    /**
     * Wraps the Format so that every formatter request from the editor returns the same
     * FormatterAdapter instance.
     */
    public void setFormat(Format format){
        setFormatterFactory(new FormatterFactoryAdapter(format));
    }
    
    public void setFormatterFactory(JFormattedTextField.AbstractFormatterFactory factory){
        editor.setFormatterFactory(factory);
    }
    
    public JFormattedTextField.AbstractFormatterFactory getFormatterFactory(){
        return editor.getFormatterFactory();
    }
    
    public JFormattedTextField.AbstractFormatter getFormatter(){
        return editor.getFormatter();
    }

    //propagate updates from font to component...
    @Override
    public void setFont(Font font){
        super.setFont(font);
        if(this.editor != null){
            this.editor.setFont(font);
        }
    }
    
    @Override
    public Font getFont(){
        return this.editor == null ? super.getFont() : this.editor.getFont();
    }
    
    public void setLayout(){
    }
    
    @Override
    public void setEnabled(boolean state){
        Component[] c = getComponents();
        for(int i=0,il=c.length; i<il; i++) {
            setEnabled(c[i], state);
        }
        super.setEnabled(state);
    }

    public void commitEdit() throws ParseException{
        // The editor's commitEdit runs endEdit(false) before the formatter commit, so typed text
        // goes through the same parse and lookup as a focus change.
        hidePopup();
        editor.commitEdit();
    }
    
    public void cancelEdit(){
        hidePopup();
        // Re-setting the current value makes the field reformat it, discarding whatever text was
        // typed.
        editor.setValue(editor.getValue());
    }

    public boolean isNoneEntryEnabled() {
        return noneEntryEnabled;
    }

    /**
     * The old value is always the opposite of the new one, so the event fires even when the state
     * did not change; an already cached popup keeps its old layout until it is rebuilt.
     */
    public void setNoneEntryEnabled(boolean state) {
        noneEntryEnabled = state;
        firePropertyChange(PROPERTY_EMPTY_ALLOWED, !noneEntryEnabled, noneEntryEnabled);
    }
    
    public NaUNC getNoneEntry(){
        return noneEntry == null ? NaUNC.NONE : noneEntry;
    }
    
    public void setNoneEntry(NaUNC noneEntry){
        // Rejects null so getNoneEntry never has to guard against a null override.
        if(noneEntry == null)
            throw new IllegalArgumentException("noneEntry cannot be null");
        this.noneEntry = noneEntry;
    }

    public NaUNC.Filter getFilter() {
        return filter;
    }

    public void setFilter(NaUNC.Filter filter) {
        // Only stored and announced; the list is refiltered at the next refresh.
        NaUNC.Filter old = this.filter;
        this.filter = filter;
        firePropertyChange(PROPERTY_FILTER, old, filter);
    }

    public void setEditable(boolean state) {
        // Read by refresh: a non-editable selector drops a selection that is missing from the new
        // list, an editable one keeps it.
        hidePopup();
        editor.setEditable(state);
        firePropertyChange(PROPERTY_EDITABLE, !state, state);
    }

    public boolean isEditable() {
        return editor.isEditable();
    }
    
    public NaUNC[] getUncs(){
        // Returns a new array each call, so callers cannot alter uncList through it.
        return uncList.toArray(new NaUNC[uncList.size()]);
    }
    
    public void setUncs(NaUNC[] uncs){
        // Compared with the configured comparator, not List.equals, so entries that are
        // semantically equal do not discard the cached popup.
        List<NaUNC> oldList = Arrays.asList(getUncs());
        List<NaUNC> newList = Arrays.asList(uncs);
        if(!equals(oldList, newList)){
            synchronized(PopupLock){
                // Runs under PopupLock so the list, the cached popup and the builder change
                // together; the old popup is disposed between clearing and refilling, and the new
                // builder only takes effect on the next getComponentPopupMenu.
                uncList.clear();
                this.setComponentPopupMenu(null);
                uncList.addAll(newList);
                builder = new PopupBuilder(this, newList);
            }
            // A copy is sent as the new value so listeners do not hold the live model.
            firePropertyChange(PROPERTY_UNC_LIST, oldList, new ArrayList<NaUNC>(uncList));
        }
    }

    public NaUNC.SemanticEqualityComparator getComparator() {
        return comparator;
    }

    public void setComparator(NaUNC.SemanticEqualityComparator comparator) {
        if(comparator == null)
            throw new IllegalArgumentException("comparator cannot be null");
        this.comparator = comparator;
    }
    
    /**
     * Pairwise comparison in order, then a length check: [a, b] against [a] matches on a, after
     * which only the first iterator has more, so the result is false.
     */
    protected boolean equals(List<NaUNC> a, List<NaUNC> b){
        NaUNC.SemanticEqualityComparator comparator = getComparator();
        ListIterator<NaUNC> ia = a.listIterator(), ib = b.listIterator();
        while(ia.hasNext() && ib.hasNext()){
            if(!comparator.equals(ia.next(), ib.next())){
                return false;
            }
        }
        return ia.hasNext() == ib.hasNext();
    }
    
    /**
     * Holds the owner and the list given to setUncs; build runs each time the owner has no cached
     * popup.
     */
    static class PopupBuilder {
        
        private final NaUNCSelector owner;
        private final Collection<NaUNC> uncs;
        
        public PopupBuilder(NaUNCSelector owner, Collection<NaUNC> uncs){
            this.owner = owner;
            this.uncs = uncs;
        }
        
        JPopupMenu build(){
            //sort the members into buckets by device...
            Map<NaUNC.Device, List<NaUNC>> buckets = new LinkedHashMap<NaUNC.Device, List<NaUNC>>();
            for(NaUNC unc : this.uncs){
                List<NaUNC> bucket = buckets.get(unc.getDevice());
                if(bucket == null){
                    buckets.put(unc.getDevice(), bucket = new LinkedList<NaUNC>());
                }
                bucket.add(unc);
            }
            
            //build the appropriate ui implemntation, table or menu...
            if(!buckets.isEmpty()){
                
                // More than one device always gets the per-device hierarchy. A single device gets
                // a flat table unless any of its UNCs is a template.
                boolean multiple = buckets.size() > 1;
                
                // Scans only when there is a single bucket; with several buckets the hierarchy is
                // chosen without checking templates.
                boolean incomplete = false;
                if(!multiple){
                    Iterator<List<NaUNC>> iterator = buckets.values().iterator();
                    while(!incomplete && iterator.hasNext()){
                        List<NaUNC> group = iterator.next();
                        for(NaUNC n : group){
                            incomplete = incomplete || n.isIncomplete();
                        }
                    }
                }
                
                //if a hierarchy is needed, then build the appropriate
                //hierarchy. otherwise present a flat structure based on the first view
                if(incomplete || multiple){
                    return owner.createHierarchialUI(buckets);
                }
                else {
                    List<NaUNC> oneView = new LinkedList<NaUNC>();
                    if(!buckets.isEmpty()){
                        // With one bucket, this copies that bucket's entries.
                        oneView.addAll(new LinkedList<List<NaUNC>>(buckets.values()).getFirst());
                    }
                    if(!oneView.isEmpty()){
                        return owner.createFlatUI(oneView);
                    }
                }
            }
            // Reached when the list is empty; the button action then un-presses itself.
            return null;
        }
        
    }
    
    /**
     * Returns a new NaUNCTable each call; the device argument is not consulted here.
     */
    public NaUNCTable createTable(NaUNC.Device device){
        return new NaUNCTable();
    }
    
    public NaUNC getSelectedUNC(){
        // Maps a null or empty selection to the none entry, so callers always get a non-null
        // value.
        return currentSelection == null || currentSelection.isEmpty() ? this.getNoneEntry() : currentSelection;
    }
    
    public void setSelectedUNC(NaUNC unc){
        // The popup is hidden first so a pick made from it closes it.
        hidePopup();
        NaUNC oldSelection = getSelectedUNC();
        // A null argument selects the none entry; the old value is taken through getSelectedUNC,
        // so it is the none entry when nothing was selected.
        setValue(unc == null ? getNoneEntry() : unc);
        firePropertyChange(PROPERTY_VALUE, oldSelection, this.currentSelection);
    }
    
    public NaUNC.Provider getProvider(){
        return provider;
    }
    
    public void setProvider(NaUNC.Provider provider){
        // Moves the refresh subscription: the old provider loses the wrapper and the new one gets
        // a fresh WeakProviderListener; the list is not reloaded until a refresh.
        NaUNC.Provider oldSource = this.provider;
        Optional.ofNullable(oldSource).ifPresent(previous -> {
            if(refreshListenerHolder != null)
                previous.removePropertyChangeListener(refreshListenerHolder);
        });
        this.provider = provider;
        Optional.ofNullable(this.provider).ifPresent(current -> {
            refreshListenerHolder = new WeakProviderListener(refreshListener, current);
            current.addPropertyChangeListener(refreshListenerHolder);
        });
        firePropertyChange(PROPERTY_UNC_PROVIDER, oldSource, provider);
    }
    
    public void refresh(){
        // Without a provider the list becomes empty; otherwise it is the provider's filter result
        // for the current filter.
        List<NaUNC> current = new LinkedList<NaUNC>();
        NaUNC.Provider provider = getProvider();
        NaUNC.Filter filter = getFilter();
        current.addAll(provider == null ? new ArrayList<NaUNC>(0) : Arrays.asList(provider.filter(filter)));
        setUncs(current.toArray(new NaUNC[current.size()]));
        // Only a non-editable selector resets a selection that is no longer in the list, using
        // equals rather than the comparator.
        if(!isEditable() && !current.contains(getSelectedUNC())){
            setSelectedUNC(getNoneEntry());
        }
    }

    public NaUNC lookup(NaUNC unc){
        List<NaUNC> search = Arrays.asList(getUncs());
        // The none entry short-circuits the search, so it resolves even though it is never part of
        // uncList.
        return getNoneEntry().equals(unc) ? getNoneEntry() : NaUNCManager.lookup(unc, getFormatter(), search);
    }
    
    public NaUNC lookup(String unc){
        List<NaUNC> search = Arrays.asList(getUncs());
        return NaUNCManager.lookup(unc, getFormatter(), search);
    }
    
    /**
     * Returns the cached popup without building one, so it is null when no popup has been created;
     * template dialogs use it through MenuOwner.
     */
    public Component getTopComponent(){
        return super.getComponentPopupMenu();
    }
    
    public void setWarningEnabled(boolean state){
        editor.setWarningEnabled(state);
    }
    
    public boolean isWarningEnabled(){
        return editor.isWarningEnabled();
    }
    
    public boolean isSupportingDynamicRefresh(){
        return supportingDynamicRefresh;
    }
    
    public void setSupportingDynamicRefresh(boolean state){
        supportingDynamicRefresh = state;
    }
    
    private void handleManagerChange(PropertyChangeEvent event){
        // Only "refresh" events act, and refresh always runs on the event dispatch thread, queued
        // when the provider fires from another thread.
        if(isSupportingDynamicRefresh() && "refresh".equals(event.getPropertyName())){
            if(SwingUtilities.isEventDispatchThread()){
                refresh();
            }
            else{
                SwingUtilities.invokeLater(this::refresh);
            }
        }
    }
    
    /**
     * Base for popups that hold extra resources; setComponentPopupMenu(null) calls dispose after
     * hiding the menu and removing valueListener.
     */
    static class DisposableMenu extends JPopupMenu {
        
        public DisposableMenu(){
            super();
        }
        
        //override this to release any resources managed by
        //this menu instance... null out table references
        //stop receiving any manager refresh updates, etc...
        public void dispose(){
            
        }
        
    }

    /**
     * Builds the single-device table popup with the none entry, when enabled, as the first row
     * followed by the entries in bucket order.
     */
    private JPopupMenu createFlatUI(List<NaUNC> members){
        
        List<NaUNC> additional = new LinkedList<NaUNC>();
        if(isNoneEntryEnabled()){
            additional.add(getNoneEntry());
        }
        additional.addAll(members);
        //get the view id for these members
        NaUNC.Device device = members.isEmpty() ? null : members.get(0).getDevice();
        NaUNCTablePopupMenu tpm = new NaUNCTablePopupMenu(this, device);
        tpm.addPropertyChangeListener(PROPERTY_VALUE, valueListener);
        tpm.addPopupMenuListener(buttonHandler);
        tpm.setUncs(additional.toArray(new NaUNC[additional.size()]));
        return tpm;
    }

    /**
     * Orders device submenus case-insensitively by toString, so "alpha" sorts before "Beta".
     */
    private static final class DeviceNameComparator implements Comparator<NaUNC.Device> {

        public int compare(NaUNC.Device a, NaUNC.Device b){
            return a.toString().compareToIgnoreCase(b.toString());
        }
        
    }
    
    /**
     * Per-device popup: each device gets a submenu with one item per template entry and a single
     * table item for its complete entries.
     */
    private class HierarchialMenu extends DisposableMenu {

        /**
         * Last dialog opened from a template item, kept so dispose can hide it.
         */
        private NaUNCEditorMenuDialog dialog = null;
        
        public HierarchialMenu(List<NaUNC.Device> devices, Map<NaUNC.Device, List<NaUNC>> uncs){
            super();
            addPopupMenuListener(buttonHandler);
            //create a 'none' menu that wraps the default 'none' unc...
            if(isNoneEntryEnabled()){
                NoneUNCMenuItem none = new NoneUNCMenuItem(getNoneEntry());
                // Relays any PROPERTY_VALUE event from the none item as an event of this menu.
                none.addPropertyChangeListener(PROPERTY_VALUE, new PropertyChangeListener(){
                    public void propertyChange(PropertyChangeEvent e){
                        HierarchialMenu.this.firePropertyChange(PROPERTY_VALUE, e.getOldValue(), e.getNewValue());
                    }
                });
                this.add(none);
            }
            //sort the incomplete/template uncs from regular uncs, and store the template ones
            //for later. We'll now be processing the regular ones grouped by view...
            Map<NaUNC.Device, List<NaUNC>> incomplete = new HashMap<NaUNC.Device, List<NaUNC>>();
            for(NaUNC.Device device : uncs.keySet()){
                Iterator<NaUNC> members = uncs.get(device).iterator();
                while(members.hasNext()){
                    NaUNC unc = members.next();
                    if(unc.isIncomplete()){
                        List<NaUNC> bucket = incomplete.get(unc.getDevice());
                        if(bucket == null){
                            incomplete.put(unc.getDevice(), bucket = new LinkedList<NaUNC>());
                        }
                        bucket.add(unc);
                        members.remove();
                    }
                }
            }
            // Iterates the devices in sorted order; each device is a key of uncs, so regulars
            // below is never null.
            for(NaUNC.Device device : devices){
                boolean created = false;
                JMenu menu = new JMenu(device.toString());
                List<NaUNC> regulars = uncs.get(device);
                List<NaUNC> templates = incomplete.get(device);
                //all uncs with a missing dynamic part will be anchored in the menu tree
                //in here somewhere... the others are handled by the table menu item...
                if(templates != null && !templates.isEmpty()){
                    created = true;
                    for(NaUNC unc : templates){
                        // Parses the template into arguments, used both for the item label and by
                        // the editor dialog.
                        UncArgumentList fields = new UncArgumentList(unc);
                        //capture prefix path...
                        String prefix = unc.getChannel().getName();
                        StringBuilder sb = new StringBuilder("<html>");
                        // The channel name labels the item when it has one; otherwise the literal
                        // sections before the first placeholder are used.
                        sb.append(prefix == null || prefix.isEmpty() ? fields.getConstantPrefix() : prefix);
                        //strip out just the parts that contain optional/required inputs...
                        String[] parts = NaUNC.split(unc);
                        List<String> missing = new ArrayList<String>();
                        for(String u : parts){
                            // Keeps only sections with a placeholder marker, e.g. a section "x<n>"
                            // is kept and a plain "x" is dropped, so the right-hand hint lists
                            // just what must be filled in.
                            if(u.contains("[") || u.contains("<")){
                                missing.add(u);
                            }
                        }
                        // Escaped because the label is rendered as HTML and the kept sections
                        // contain angle brackets.
                        String rhsLabel = NaUNCSelector.escape(NaUNC.format(missing.toArray(new String[missing.size()])));
                        sb.append("<div style=\"float: right; font-weight: normal; font-style: italic;\">&nbsp;&nbsp;");
                        sb.append(rhsLabel).append("</div>");
                        JMenuItem mi = new JMenuItem(sb.toString());
                        //open an editor dialog to fill in the missing parts of the template...
                        mi.addActionListener(new ActionListener(){
                            public void actionPerformed(ActionEvent e) {
                                dialog = new NaUNCEditorMenuDialog(unc, fields, new MenuOwner(){
                                    public Component getTopComponent() {
                                        return NaUNCSelector.this.getTopComponent();
                                    }
                                }, NaUNCSelector.this);
                                dialog.setLocationRelativeTo(NaUNCSelector.this);
                                // Only a result of OK_OPTION from the dialog applies the edited UNC.
                                if(JOptionPane.OK_OPTION == dialog.showEditor()){
                                    // The edited value goes through setUNC, so it hides the popup,
                                    // updates the editor and fires PROPERTY_VALUE like a table
                                    // pick.
                                    NaUNC n = dialog.getUNC();
                                    NaUNCSelector.this.setUNC(n);
                                }
                            }
                        });
                        menu.add(mi);
                    }
                }
                //handle the bare uncs with NaUNCTableMenuItems...
                if(!regulars.isEmpty()){
                    created = true;
                    // One table item holds all complete entries for this device and reports picks
                    // through valueListener.
                    NaUNCTableMenuItem tmi = new NaUNCTableMenuItem(NaUNCSelector.this, device);
                    tmi.setUncs(regulars.toArray(new NaUNC[regulars.size()]));
                    tmi.addPropertyChangeListener(PROPERTY_VALUE, valueListener);
                    menu.add(tmi.getComponent());
                }
                // A device left with neither templates nor complete entries gets no submenu.
                if(created){
                    add(menu);
                }
            }
        }
        
        //override to release any resources held by a heavyweight dialog
        public void dispose(){
            super.dispose();
            // Hides the dialog still open from a template item before dropping the reference.
            if(this.dialog != null){
                dialog.setVisible(false);
            }
            this.dialog = null;
        }
    
    }
    
    private JPopupMenu createHierarchialUI(Map<NaUNC.Device, List<NaUNC>> uncs){
        // Sorted copy of the keys, so the map's own order does not affect the menu.
        ArrayList<NaUNC.Device> list = new ArrayList<NaUNC.Device>(uncs.keySet());
        Collections.sort(list, new DeviceNameComparator());
        return new HierarchialMenu(list, uncs);
    }

    /**
     * '&' must be replaced first, otherwise the '&' in the "&lt;" and "&gt;" just written would be
     * escaped again. Example: "a<b" becomes "a&lt;b".
     */
    private static String escape(String s){
        return s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
    }
    
    //remove listener on popup menu if we're unloading the popup and listener is
    //about to be discarded. This will facilitate bean unloading and prevent this from 
    //holding other objects in a strong reference.
    protected void disassemble(){
        JPopupMenu menu;
        synchronized (PopupLock) {
            menu = super.getComponentPopupMenu();
        }
        if(menu != null){
            menu.setVisible(false);
        }
        // Called even when no menu is cached; the recursive version ignores null.
        disassemble(menu);
    }
    
    /**
     * Depth-first over the Container tree, removing valueListener from every component it reaches.
     */
    private void disassemble(Component component){
        if(component != null){
            component.removePropertyChangeListener(PROPERTY_VALUE, valueListener);
            if(component instanceof Container){
                Component[] c = ((Container)component).getComponents();
                for(int i=0,il=c.length; i<il; i++){
                    disassemble(c[i]);
                }
            }
        }
    }
    
    private void hidePopup(){
        // Hides only an already cached popup and never builds one.
        JPopupMenu menu;
        synchronized (this.PopupLock) {
            menu = super.getComponentPopupMenu();
        }
        if(menu != null){
            menu.setVisible(false);
        }
    }

    private void setValue(Object value){
        // Values that are not NaUNC, null included, are ignored, leaving selection and text
        // unchanged.
        if(value instanceof NaUNC){
            currentSelection = (NaUNC)value;
            editor.setValue(value);
            // A value counts as recognized if it is the enabled none entry, if
            // NaUNCManager.isTemplated accepts it for the provider, or if NaUNCManager.find
            // locates it in the current list; otherwise the warning state is set.
            boolean recognized = (isNoneEntryEnabled() && getNoneEntry().equals(currentSelection));
            recognized = recognized || (NaUNCManager.isTemplated(currentSelection, getProvider()));
            if(!recognized){
                //check if unc is present in current unc list...
                List<NaUNC> uncs = Arrays.asList(getUncs());
                recognized = null != NaUNCManager.find(currentSelection, getFormatter(), uncs);
            }
            editor.toggleWarningState(!recognized);
        }
    }
    
    private void setUNC(NaUNC unc){
        // The old value is read before setValue changes currentSelection, so the event carries the
        // real before and after.
        hidePopup();
        NaUNC old = getSelectedUNC();
        setValue(unc);
        firePropertyChange(PROPERTY_VALUE, old, unc);
    }

    //propagate component state to child components, otherwise they can happily
    //go about editing while their parent is 'disabled'.
    public static void setEnabled(Component component, boolean state) {
        // Children first, then the component itself; a plain Component just gets the state.
        if(component instanceof Container) {
            Component[] c = ((Container)component).getComponents();
            for(int i=0,il=c.length; i<il; i++) {
                setEnabled(c[i], state);
            }
        }
        component.setEnabled(state);
    }
    
    /**
     * Draws a 10 by 5 downward triangle centred in the whole component, ignoring the x and y
     * arguments: for a 22 by 20 button, cx = 11 and cy = 10, so the corners are (6,8), (16,8) and
     * (11,13).
     */
    private static class ComboButtonTriangle implements Icon{

        public int getIconHeight() {
            return 5;
        }

        public int getIconWidth() {
            return 10;
        }

        public void paintIcon(Component c, Graphics g, int x, int y){
            final Graphics2D g2 = (Graphics2D)g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            Polygon triangle = new Polygon();
            int cx = c.getWidth() / 2, cy = c.getHeight() / 2;
            int ox = cx - (this.getIconWidth() / 2), oy = cy - (this.getIconHeight() / 2);
            triangle.addPoint(ox, oy);
            triangle.addPoint(ox+this.getIconWidth(), oy);
            triangle.addPoint(cx, (oy+this.getIconHeight()));
            triangle.addPoint(ox, oy);
            // Restores the colour so later painting on this Graphics is unaffected.
            Color previous = g2.getColor();
            g2.setColor(Color.black);
            g2.fillPolygon(triangle);
            g2.setColor(previous);
        }

    }
    
    /**
     * Applies a popup pick: the new value is cast to NaUNC and handed to setUNC, which fires the
     * selector's own PROPERTY_VALUE event.
     */
    private class ValueListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            NaUNC value = (NaUNC)evt.getNewValue();
            setUNC(value);
        }

    }
    
    /**
     * Keeps the toggle button in step with the popup, unpressing it when the popup closes by any
     * path.
     */
    private class MenuButtonHandler implements PopupMenuListener {

        public void popupMenuCanceled(PopupMenuEvent e) {
            popupButton.setSelected(false);
        }

        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            popupButton.setSelected(false);
        }

        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            
        }

    }
    
    /**
     * Menu item for the none entry in the hierarchical popup; clicking hides the popup and selects
     * that entry through setSelectedUNC.
     */
    private class NoneUNCMenuItem extends JMenuItem implements ActionListener {

        private final NaUNC none;

        public NoneUNCMenuItem(NaUNC none){
            super(none.toString());
            this.none = none;
            addActionListener(this);
        }

        public void actionPerformed(ActionEvent e) {
            hidePopup();
            setSelectedUNC(none);
        }
        
    }
    
    /**
     * Loaded once from the classpath when the class is initialised and shared by all editors.
     */
    private final static ImageIcon WARNING_ICON = new ImageIcon(NaUNCSelector.class.getResource("/com/sybero/resource/warning16.png"));

    /**
     * Text field that turns typing into selections: InteractiveListener watches focus, Enter, and
     * document changes, and draws a warning icon for values setValue does not recognize.
     */
    protected class ListeningFormattedTextField extends JFormattedTextField {

        private final InteractiveListener listener;
        //old uncs before input event... trigger on change for discrete change event...
        private NaUNC previousUnc;
        /**
         * Set by the first user change while focused, cleared by focusGained and endEdit; only
         * when it is set does endEdit parse the text.
         */
        private boolean modified = false;
        
        /**
         * The icon and tooltip appear only when warningPresent and warningEnabled are both true.
         */
        private boolean warningPresent = false;
        private boolean warningEnabled = false;
        
        public ListeningFormattedTextField(){
            // Default formatting uses NaUNCFormat until setFormat or setFormatterFactory replaces
            // it.
            super(new FormatterFactoryAdapter(new NaUNCFormat()));
            listener = new InteractiveListener();
            this.addActionListener(listener);
            this.addFocusListener(listener);
            this.getDocument().addDocumentListener(listener);
            // Enter moves focus on, and the resulting focusLost runs endEdit(true) to commit the
            // text.
            configureEnterRemovesFocus(this);
        }

        @Override
        protected void processKeyEvent(KeyEvent e){
            super.processKeyEvent(e);
            // Escape reformats the current value over the typed text, then moves focus on, which
            // triggers focusLost.
            if(e.getKeyCode() == KeyEvent.VK_ESCAPE){
                setValue(getValue());
                FocusManager.getCurrentManager().focusNextComponent();
            }
        }

        @Override
        public void commitEdit() throws ParseException{
            // Runs the selector's own parse and lookup first so a changed path fires
            // PROPERTY_VALUE before the formatter commit.
            listener.endEdit(false);
            super.commitEdit();
        }
        
        @Override
        protected void paintComponent(Graphics g){
            super.paintComponent(g);
            // Draws the icon 2 pixels from the top and right edges: x = width - iconWidth - 2.
            if(warningPresent && warningEnabled){
                Graphics2D g2 = (Graphics2D)g;
                int x = getWidth();
                g2.drawImage(WARNING_ICON.getImage(), x - WARNING_ICON.getIconWidth() - 2, 2, this);
            }
        }
        
        public void setWarningEnabled(boolean state){
            this.warningEnabled = state;
            this.repaint();
            updateTooltip();
        }
        
        /**
         * Set from setValue with true when the value is not recognized; repaints and updates the
         * tooltip.
         */
        public void toggleWarningState(boolean state){
            this.warningPresent = state;
            this.repaint();
            updateTooltip();
        }

        public boolean isWarningEnabled(){
            return this.warningEnabled;
        }
        
        void updateTooltip(){
            // The tooltip names the current value only while the warning is drawn, and is cleared
            // otherwise or when there is no value.
            boolean warning = this.warningPresent && this.warningEnabled;
            if(warning){
                Object current = this.getValue();
                if(current != null){
                    StringBuilder sb = new StringBuilder(current.toString());
                    sb.append(" not currently present in current UNC listings.");
                    this.setToolTipText(sb.toString());
                }
                else {
                    this.setToolTipText(null);
                }
            }
            else {
                this.setToolTipText(null);
            }
        }

        /**
         * Handles the edit lifecycle: focusGained records the baseline, document changes mark the
         * field modified, and Enter or focus loss commits through endEdit.
         */
        class InteractiveListener implements DocumentListener, ActionListener, FocusListener{
            
            public void focusGained(FocusEvent e) {
                // Baseline for endEdit's change check; the field then shows only the path of the
                // selection.
                previousUnc = getSelectedUNC();
                //set edit state false, and get the short UNC without the prefix
                modified = false;
                NaUNC unc = getSelectedUNC();
                setText(unc == null ? "" : unc.getPath());
            }

            public void focusLost(FocusEvent e) {
                endEdit(true);
            }

            public void actionPerformed(ActionEvent e) {
                endEdit(true);
            }
            
            /**
             * With reset true and nothing typed, the current value is re-applied; commitEdit
             * passes false so the text is left as is.
             */
            void endEdit(boolean reset){
                
                if(modified){
                    
                    modified = false;
                    String propvalue = editor.getText();
                    try{
                        //create a unc from the UNC path and then refine with a provider lookup if present...
                        NaUNC unc = new NaUNC(propvalue);
                        NaUNC.Provider provider = getProvider();
                        if(provider != null){
                            unc = lookup(propvalue);
                        }
                        //check for no change
                        if(previousUnc == null){
                            hidePopup();
                            NaUNCSelector.this.setValue(previousUnc = unc);
                            firePropertyChange(PROPERTY_VALUE, null, unc);
                        }
                        else if(!unc.getPath().equals(previousUnc.getPath())){
                            hidePopup();
                            Object old = previousUnc;
                            NaUNCSelector.this.setValue(previousUnc = unc);
                            firePropertyChange(PROPERTY_VALUE, old, unc);
                        }
                    }
                    catch(IllegalArgumentException e){
                        // Bad input restores the text of the current selection.
                        NaUNCSelector.this.setValue(getSelectedUNC());
                    }
                    
                }
                else if(reset){
                    NaUNCSelector.this.setValue(getValue());
                }
                
            }
            
            public void changedUpdate(DocumentEvent e){
                documentUpdate();
            }
            public void insertUpdate(DocumentEvent e){
                documentUpdate();
            }
            public void removeUpdate(DocumentEvent e){
                documentUpdate();
            }

            private void documentUpdate(){
                // Acts on the first change only: while focused and not inside a setText or
                // setValue call reported by AOPUtils.isCFlow, it marks the field modified and
                // fires PROPERTY_EDIT; other changes just move the baseline to the current
                // selection.
                if(!modified){
                    if(editor.hasFocus() && !AOPUtils.isCFlow(JTextField.class, "setText", "setValue")){
                        modified = true;
                        NaUNC unc = getSelectedUNC();
                        // The dummy sentinel is the new value so old and new always differ, since
                        // a property change with equal values is not delivered.
                        firePropertyChange(NaUNCSelector.PROPERTY_EDIT, unc, NaUNCSelector.dummy);
                    }
                    else {
                        previousUnc = getSelectedUNC();
                    }
                }
            }

        }

    }
    
    /**
     * Sentinel used only as the new value of PROPERTY_EDIT events.
     */
    private final static NaUNC dummy = new NaUNC("kjhsd87weyrhyu23rhwukfg7yr9hwr20p9h");
    
    /**
     * Brings a table's row selection in line with the selector's current value; isUpdating reports
     * true while select itself changes the row, through synchronized accessors.
     */
    static class UNCTableSelectionHandler {
        
        private final NaUNCSelector context;
        private final NaUNCTable table;
        
        private boolean updating = false;

        public UNCTableSelectionHandler(NaUNCSelector context, NaUNCTable table){
            this.context = context;
            this.table = table;
        }
        
        protected synchronized boolean isUpdating(){
            return this.updating;
        }
        
        protected synchronized void setUpdating(boolean updating){
            this.updating = updating;
        }
        
        /**
         * Leaves the table alone when the selected row already equals the selection; otherwise
         * clears it and selects the first row whose entry equals the selection, e.g. a match at
         * row 3 selects interval (3, 3), and no match leaves nothing selected.
         */
        public void select(){
            //update table selection...
            NaUNC stated = context.getSelectedUNC();
            NaUNC selected = null;
            int selectedRow = table.getSelectedRow();
            if(selectedRow >= 0){
                selected = table.getUnc(selectedRow);
            }
            //nothing to do if the selection is the same
            if(stated != null && stated.equals(selected)){
                return;
            }
            table.getSelectionModel().clearSelection();
            if(stated != null){
                //search rows for match on path/selected path...
                NaUNC[] rowUncs = table.getUncs();
                boolean found = false;
                for(int r=0; !found && r < rowUncs.length; r++){
                    if((found = rowUncs[r].equals(stated))){
                        //set updating so when interval is added according to
                        //programmatic update we don't repropogate...
                        setUpdating(true);
                        try{
                            table.getSelectionModel().setSelectionInterval(r, r);
                        }
                        finally{
                            setUpdating(false);
                        }
                    }
                }
            }
        }
        
    }
    
    /**
     * Adapts a java.text.Format to JFormattedTextField's formatter API.
     */
    public static class FormatterAdapter extends JFormattedTextField.AbstractFormatter{
        
        private final Format format;

        public FormatterAdapter(Format format){
            super();
            this.format = format;
        }
        
        @Override
        public Object stringToValue(String text) throws ParseException{
            return getFormat().format(text);
        }

        @Override
        public String valueToString(Object value) throws ParseException{
            return getFormat().format(value);
        }
        
        public Format getFormat(){
            return this.format;
        }
        
    }
    
    /**
     * Returns the same adapter for every text field and state, so the field never switches between
     * display and edit formatters.
     */
    public static class FormatterFactoryAdapter extends JFormattedTextField.AbstractFormatterFactory {
        
        private final FormatterAdapter adapter;

        public FormatterFactoryAdapter(Format format){
            this.adapter = new FormatterAdapter(format);
        }
        
        @Override
        public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField tf){
            return this.adapter;
        }
        
    }
    
    /**
     * Displays values by toString, with null as an empty string, and reads text by building a
     * NaUNC from the full string; the parse position is not consulted.
     */
    public static class DefaultStringRenderFormat extends Format {
        
        @Override
        public StringBuffer format(Object object, StringBuffer sb, FieldPosition fp){
            return sb.append(object == null ? "" : object.toString());
        }

        @Override
        public Object parseObject(String text, ParsePosition pos){
            return new NaUNC(text);
        }
        
    }
    
    /**
     * Constant is literal text, Required must be filled in, Query is a name or name=value pair
     * after '?', and Optional may be left out.
     */
    enum UncArgType {
        Constant,
        Required,
        Query,
        Optional;
    }
    
    /**
     * One parsed template section with optional query children; toString rebuilds the text from
     * the entered values.
     */
    static class UncArgument {
        
        /**
         * Literal text kept in front of the placeholder; Type is not final because UncArgumentList
         * overrides it after parsing.
         */
        final String Prefix;
        UncArgType Type;
        final boolean Numeric;
        final String Label;
        
        private Object value = "";
        private final List<UncArgument> children = new LinkedList<UncArgument>();
        
        /**
         * Query and Optional arguments start initialized and Required ones only after setValue;
         * add resets a child's flag, so query children count as unset until given a value.
         */
        boolean initialized = false;
        boolean activated = false;
        
        UncArgument(String label){
            this("", UncArgType.Constant, label, false);
        }
        
        UncArgument(String prefix, UncArgType type, String label, boolean numeric){
            super();
            this.Prefix = prefix;
            this.Type = type;
            this.Label = label;
            this.Numeric = numeric;
            this.initialized = (type == UncArgType.Query || type == UncArgType.Optional);
        }
        
        Object getValue(){
            return value == null ? "" : value;
        }
        
        void setValue(Object value){
            this.value = value;
            this.initialized = true;
        }
        
        void add(UncArgument child){
            child.initialized = false;
            this.children.add(child);
        }
        
        boolean isInitialized(){
            return this.initialized;
        }
        
        /**
         * Required needs a value, Optional needs one only once activated, and every child must
         * also be valid; the loop stops at the first invalid child.
         */
        boolean isValid(){
            //make sure all required types are valid
            boolean valid = true;
            switch(Type){
                case Constant :
                    break;
                case Required :
                    valid = valid && isInitialized();
                    break;
                case Query :
                    break;
                case Optional :
                    boolean activated = isActivated();
                    valid = valid && (!activated || (activated && isInitialized()));
            }
            //every child must be valid as well...
            Iterator<UncArgument> children = this.children.iterator();
            while(valid && children.hasNext()){
                valid = children.next().isValid();
            }
            return valid;
        }
        
        boolean isActivated(){
            return this.activated;
        }
        
        void setActivated(boolean state){
            this.activated = state;
        }
        
        @Override
        public String toString(){
            
            // Example: a Required argument with value "a" and two query children, "x" activated
            // with value "1" and "y" not activated, gives "a?x=1", because empty child text is
            // skipped and the first kept child is joined with '?', later ones with '&'.
            StringBuilder unc = new StringBuilder(Prefix);
            String value = String.valueOf(getValue());
            switch(Type){
                case Required :
                    // An unfilled Required argument renders as a marker, e.g. label "id" gives
                    // "(id:error)".
                    unc.append(isValid() ? value : "("+Label+":error)");
                    break;
                case Query :
                    if(isActivated()){
                        unc.append(Label);
                        if(isInitialized()){
                            unc.append("=").append(value);
                        }
                    }
                    break;
                case Optional :
                    if(isActivated() && isInitialized()){
                        unc.append(value);
                    }
                    break;
                default :
                    unc.append(Label);
            }
            //iterate children and determine join string...
            int used = 0;
            Iterator<UncArgument> children = this.children.iterator();
            while(children.hasNext()){
                UncArgument child = children.next();
                String set = child.toString();
                if(set.isEmpty()){
                    continue;
                }
                unc.append(used < 1 ? '?' : '&').append(set);
                ++used;
            }
            return unc.toString();
            
        }
        
        /**
         * Read-only view of the query children.
         */
        List<UncArgument> asList(){
            return Collections.unmodifiableList(children);
        }
        
    }

    /**
     * Splits a NaUNC template into an ordered list of arguments that the editor dialog fills in
     * and toString reassembles.
     */
    static class UncArgumentList {

        private final List<UncArgument> arguments = new LinkedList<UncArgument>();
        //store reference to original unc template...
        private final NaUNC template;
        
        UncArgumentList(NaUNC template){
            this.template = template;
            //discern simple/optional/query parameter
            for(String section : NaUNC.split(template)){
                UncArgument parent = null;
                // For a section with '?', the first piece becomes the parent and its type is
                // overwritten to Optional or Required even when parseTemplate made it Constant;
                // every '&' pair after it becomes a Query child.
                if(section.matches(".*\\?.*")){
                    for(String piece : section.split("\\?")){
                        if(parent == null){
                            UncArgType type = isOptional(piece) ? UncArgType.Optional : UncArgType.Required;
                            UncArgument argument = parseTemplate(piece);
                            argument.Type = type;
                            arguments.add(parent = argument);
                        }
                        else {
                            String[] nvp = piece.split("&");
                            for(String pair : nvp){
                                UncArgument child = parseTemplate(pair);
                                child.Type = UncArgType.Query;
                                parent.add(child);
                            }
                        }
                    }
                }
                else {
                    // A section without '?' keeps the type parseTemplate assigned.
                    arguments.add(parseTemplate(section));
                }
            }
        }
        
        /**
         * Splits literal text off an incomplete piece that does not start with a marker, cutting
         * at the first '<' or, if there is none, the first '['; e.g. an incomplete "ch<id#>" gives
         * prefix "ch" and a Required numeric argument labelled "id".
         */
        static UncArgument parseTemplate(String unc){
            
            String input = unc, prefix = "";
            //if unc is incomplete, try to remove prefix...
            if(NaUNC.isIncomplete(input)){
                String trimmed = input.trim();
                if(!(trimmed.startsWith("<") || trimmed.startsWith("["))){
                    int index = trimmed.indexOf("<");
                    if(index < 0){
                        index = trimmed.indexOf("[");
                    }
                    if(index > 0){
                        prefix = unc.substring(0, index);
                        input = unc.replaceFirst(prefix, "");
                    }
                }
            }
            
            UncArgument result;
            // Pieces that NaUNC.isIncomplete does not flag become Constant, with the whole piece
            // as label.
            if(isConstant(input)){
                result = new UncArgument(input);
            }
            else if(isOptional(input)){
                result = new UncArgument(prefix, UncArgType.Optional, getLabel(input), isNumeric(input));
            }
            else {
                result = new UncArgument(prefix, UncArgType.Required, getLabel(input), isNumeric(input));
            }
            return result;
            
        }
        
        boolean isValid(){
            boolean valid = true;
            Iterator<UncArgument> iterator = this.arguments.iterator();
            while(valid && iterator.hasNext()){
                valid = iterator.next().isValid();
            }
            return valid;
        }
        
        /**
         * Builds the filled-in value while keeping a reference to the original template.
         */
        NaUNC toUnc(){
            return new NaUNC(this.toString(), this.template);
        }
        
        @Override
        public String toString(){
            StringBuilder unc = new StringBuilder();
            Iterator<UncArgument> iterator = this.arguments.iterator();
            while(iterator.hasNext()){
                UncArgument argument = iterator.next();
                if(unc.length() > 0){
                    if(!argument.toString().isEmpty()){
                        unc.append('/').append(argument);
                    }
                }
                else {
                    unc.append(argument.toString());
                }
            }
            return unc.toString();
        }
        
        /**
         * Collects leading Constant labels joined by '/', stopping at the first non-constant
         * argument but including its non-empty Prefix, e.g. "dev", "net" and a Required argument
         * with prefix "ch" give "dev/net/ch".
         */
        String getConstantPrefix(){
            
            StringBuilder prefix = new StringBuilder();
            boolean constant = true;
            Iterator<UncArgument> iterator = this.arguments.iterator();
            while(constant && iterator.hasNext()){
                UncArgument argument = iterator.next();
                constant = UncArgType.Constant == argument.Type;
                if(constant){
                    if(prefix.length() > 0){
                        prefix.append("/");
                    }
                    prefix.append(argument.Label);
                }
                else if(!argument.Prefix.isEmpty()){
                    if(prefix.length() > 0){
                        prefix.append("/");
                    }
                    prefix.append(argument.Prefix);
                }
            }
            return prefix.toString();
            
        }
        
        List<UncArgument> asList(){
            return Collections.unmodifiableList(this.arguments);
        }
        
        static String getLabel(String part){
            // Removes the marker characters # * < > [ ], e.g. "[opt*]" becomes "opt".
            return part.replaceAll("[#\\*<>\\[\\]]", "");
        }
        
        static boolean isNumeric(String part){
            return part.contains("#");
        }
        
        static boolean isConstant(String part){
            return !NaUNC.isIncomplete(part);
        }
        
        static boolean isOptional(String part){
            // Any '[' or ']' anywhere in the piece makes it optional.
            return part.matches(".*[\\[\\]].*");
        }
        
    }

    /**
     * Binds Enter in the component's own focused input map, which takes precedence over the
     * look-and-feel binding, to moving focus to the next component.
     */
    static void configureEnterRemovesFocus(JComponent comp){
        AbstractAction commit = new AbstractAction("Select"){
            public void actionPerformed(ActionEvent e){
                FocusManager.getCurrentManager().focusNextComponent();
            }
        };
        comp.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectAction");
        comp.getActionMap().put("selectAction", commit);
    }

    /**
     * Forwards events to a weakly held listener; once that listener has been collected, the next
     * event queues reap on the event dispatch thread to unregister this wrapper from its provider.
     */
    public static class WeakProviderListener implements PropertyChangeListener {

        private final WeakReference<PropertyChangeListener> listener;
        private final Optional<NaUNC.Provider> source;

        public WeakProviderListener(PropertyChangeListener listener, NaUNC.Provider source) {
            this.listener = new WeakReference<PropertyChangeListener>(listener);
            this.source = Optional.ofNullable(source);
        }

        /**
         * Without a source, reap has nothing to unregister from.
         */
        public WeakProviderListener(PropertyChangeListener listener) {
            this(listener, null);
        }

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            PropertyChangeListener listener = this.listener.get();
            if (listener == null) {
                //referenced object has been GCed
                SwingUtilities.invokeLater(this::reap);
            } else {
                listener.propertyChange(e);
            }
        }

        protected void reap() {
            source.ifPresent(provider -> provider.removePropertyChangeListener(this));
        }
    }
    
	/**
	 * Supplies the component used as owner by template editor dialogs; HierarchialMenu implements
	 * it with the selector's getTopComponent.
	 */
	interface MenuOwner {
		
		Component getTopComponent();
		
	}
    
}
