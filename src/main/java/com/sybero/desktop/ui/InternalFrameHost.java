package com.sybero.desktop.ui;

import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.ui.menus.JMenuEx;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.Modifyable;

import java.awt.Component;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.Action;
import javax.swing.FocusManager;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.plaf.basic.BasicMenuItemUI;

/**
 * A host owns a set of JInternalFrames and may be a desktop pane, a window or an internal frame
 * itself. The static helpers below locate hosts and frames across the desktop and all windows.
 */
public interface InternalFrameHost
{
    /**
     * Standard PropertyChangeEvent constant indicating that a frame has been added to the
     * {@link #add(javax.swing.JInternalFrame) primary container}.
     */
    public static final String PROPERTY_FRAME_ADDED = "propertyFrameAdded"; //$NON-NLS-1$

    /**
     * Standard PropertyChangeEvent constant indicating that a frame has been removed
     * from the {@link #remove(javax.swing.JInternalFrame)  primary container}.
     */
    public static final String PROPERTY_FRAME_REMOVED = "propertyFrameRemoved"; //$NON-NLS-1$


    public void add( JInternalFrame frame );

    public void remove( JInternalFrame frame );

    public default int getSelectedIndex() { return -1; }

    public default void setSelectedIndex( int index ) { /* does nothing by default */ }

    public default void toFront() { /* this is a standard method for top-level AWT windows */ }

    public default void toBack() { /* this is a standard method for top-level AWT windows */ }

    /**
     * Returns the menu item associated with this instance/kind of host.
     *
     * @return the menu item that should be displayed when this object is the host context,
     *         or an empty <code>Optional</code> by default
     */
    public default Optional<JMenuItem> menu() { return Optional.empty(); }

    /**
     * Provides a collection of the internal frames within this instance.
     * @return a non-null, but potentially empty collection of the internal frames contained
     * within this host.
     */
    public default Collection<JInternalFrame> getInternalFrames() { return Collections.emptyList(); }

    /**
     * Contains parameters for the various <code>search</code> functions found within this
     * <code>InternalFrameHost</code> interface.
     */
    public class SearchParams
    {
        private boolean desktop = false;
        private boolean windows = false;
        private boolean contained = false;
        /**
         * Accepts every frame by default. A null predicate set through predicate(...) makes search
         * throw on the first candidate.
         */
        private Predicate< JInternalFrame > predicate = frame -> true;


        private SearchParams() {}

        /**
         * Creates a SearchParams object that will return all matching {@link JInternalFrame}s in
         * the entire application, searching both the desktop and the windows.
         *
         * @param deep if true, the search will include the internal frames of all
         *             <code>InternalFrameHost</code> instances that are found. This will result
         *             in a "deep" search, drilling down into what would otherwise be opaque objects.
         * @return the SearchParams instance
         */
        public static SearchParams all( boolean deep ) { return SearchParams.create().contained( deep ).desktop( true ).windows( true ); }

        /**
         * Creates a SearchParams object that will return matches from the desktop.
         *
         * @param deep if true, the search will include the internal frames contained
         *             within the <code>JInternalFrame</code> instances
         * @return the SearchParams instance
         */
        public static SearchParams desktopSearch( boolean deep ) { return SearchParams.create().contained( deep ) .desktop( true ); }

        /**
         * Creates a SearchParams object that will return matches from all windows.
         *
         * @param deep if true, the search will include the internal frames contained
         *             within the <code>JInternalFrame</code> instances
         * @return the SearchParams instance
         */
        public static SearchParams windowsSearch( boolean deep ) { return SearchParams.create().contained( deep ).windows( true ); }

        /**
         * Creates a search parameters object.
         * @return the SearchParams instance
         */
        public static SearchParams create() { return new SearchParams(); }

        /**
         * Sets the search to include the frames of the application's desktop
         * @param desktop true to include desktop panes, false otherwise
         * @return the SearchParams instance
         */
        public SearchParams desktop( boolean desktop ) { this.desktop = desktop; return this; }

        /**
         * Returns true if the search will include desktops, false otherwise
         * @return true if the search is to include desktop panes
         */
        public boolean desktop() { return desktop; }

        /**
         * Sets the search to include {@link Window} instances
         * @param windows true to include windows, false otherwise
         * @return the SearchParams instance
         */
        public SearchParams windows( boolean windows ) { this.windows = windows; return this; }

        /**
         * Returns true if the search will include windows, false otherwise
         * @return true if the search is to include windows
         */
        public boolean windows() { return windows; }

        /**
         * Sets the search to include {@link  InternalFrameHost} instances contained within
         * the desktop panes and window instances that would otherwise go untested when
         * performing a search operation.
         *
         * @param contained true to include contained {@link JInternalFrame}s that are
         *                  also instances of <code>InternalFrameHost</code>.
         * @return the SearchParams instance
         */
        public SearchParams contained( boolean contained ) { this.contained = contained; return this; }

        /**
         * Returns true if the search will include contained hosts, false otherwise
         * @return true if the search is to include contained hosts
         */
        public boolean contained() { return contained; }

        /**
         * Configures the search to use the specified predicate to filter internal frames.
         * @param predicate the predicate that will test a {@link JInternalFrame} candidate
         *                  and determine whether it should be included in any matches.
         *
         * @return the SearchParams instance
         */
        public SearchParams predicate( Predicate< JInternalFrame > predicate )
        {
            this.predicate = predicate;
            return this;
        }

        /**
         * Returns the current predicate setting
         * @return the current predicate setting
         */
        public Predicate< JInternalFrame > predicate() { return predicate; }
    }


    /**
     * Returns a list containing the instances of <code>JInternalFrame</code> found in the scope
     * selected by <code>params</code> that pass its predicate.
     *
     * @param params configuration parameters used in selecting the search scope and filtering
     *               internal frames. Must not be null. Use {@link SearchParams#create()} to get a new instance.
     * @return the list of matching instances
     */
    public static List<JInternalFrame> search( SearchParams params )
    {
        // The same predicate filters top-level desktop frames and frames taken from contained
        // hosts. Nesting goes one level only: frames of a contained host are not searched again
        // for hosts of their own.
        List< JInternalFrame > list = new ArrayList<>();
        Consumer< JInternalFrame > add = a -> { if ( params.predicate().test( a ) ) list.add( a ); };
        Consumer< Collection< JInternalFrame > > addAll = a -> a.forEach( add );
        // Fetched even when the desktop is excluded, so the application context and its desktop
        // must exist for any search.
        JInternalFrame[] frames = GenesisFrame.getContext().getDesktop().getAllFrames();

        if ( params.desktop() )
            for ( JInternalFrame desktop : frames )
            {
                // Every desktop frame is tested, including frames that are also hosts. With
                // contained set, such a frame can appear before its own children in the result.
                add.accept( desktop );
                if ( params.contained() && desktop instanceof InternalFrameHost )
                    addAll.accept( ((InternalFrameHost) desktop).getInternalFrames() );
            }

        // Windows are not JInternalFrames, so a window search adds frames only when contained is
        // also set. Without it, this branch contributes nothing.
        if ( params.windows() )
            for ( Window window : Window.getWindows() )
                if ( params.contained() && window instanceof InternalFrameHost )
                    addAll.accept( ((InternalFrameHost) window).getInternalFrames() );

        // Order is desktop frames in getAllFrames() order, then window hosts in
        // Window.getWindows() order. first() depends on this order.
        return list;
    }

    /**
     * Searches for instances matching the specified search parameters (as built via. {@link SearchParams#create()}.)
     * The matches returned are filtered by their being an instance of <code>type</code>.
     * @param type the expected type of each item in the returned list of matches
     * @param params configuration parameters used in selecting the search scope and filtering
     *               internal frames. Must not be null. Use {@link SearchParams#create()} to get a new instance.
     * @param <T> the expected type of the list items
     * @return the list of matching instances
     */
    public static <T> List< T > search( Class< T > type, SearchParams params )
    {
        Collection< JInternalFrame > frames = search( params );
        List< T > list = new ArrayList<>();

        // isInstance guards the unchecked cast below, so the list never holds an element of
        // another type.
        for ( JInternalFrame frame : frames )
            if ( type.isInstance( frame ) )
                list.add( (T) frame );

        return list;
    }

    /**
     * Searches for instances matching the specified search parameters (as built via. {@link SearchParams#create()}.)
     * The first match is then returned in the <code>Optional</code>. The matches
     * are filtered by their being an instance of <code>type</code>.
     * @param type the expected type of each item in the returned list of matches
     * @param params configuration parameters used in selecting the search scope and filtering
     *               internal frames. Must not be null. Use {@link SearchParams#create()} to get a new instance.
     * @param <T> the expected type of the list items
     * @return the first matching instance, if any
     */
    public static <T> Optional< T > first( Class< T > type, SearchParams params )
    {
        // Runs the full search and keeps only element 0. An empty result gives an empty Optional.
        List< T > list = search( type, params );
        return list.isEmpty( ) ? Optional.empty() : Optional.of( list.get( 0 ) );
    }

    /**
     * Finds the host for the active window. Returns null when there is no suitable window and none
     * of its descendants is a host.
     */
    public static InternalFrameHost searchWindows()
    {
        final Function< Window, InternalFrameHost > FIND_HOST = window -> {
            InternalFrameHost host = null;

            // A window that is itself a host is used directly. Otherwise its component tree is
            // searched downwards, and the first host the collection yields is taken.
            if ( window instanceof InternalFrameHost )
                host = ((InternalFrameHost) window);

            else if ( window != null )
            {
                Collection< InternalFrameHost > hosts = DesktopUtils.findDownwards( window, InternalFrameHost.class );
                if ( !hosts.isEmpty() )
                    host = hosts.toArray( new InternalFrameHost[ 0 ] )[ 0 ];
            }

            return host;
        };

        Window window = FocusManager.getCurrentManager().getActiveWindow();

        // The fallback scan below runs only when no window is active. A non-host active window
        // skips the scan and is searched downwards by FIND_HOST instead.
        if ( !(window instanceof InternalFrameHost) )
        {
            Window[] windows = GenesisFrame.getWindows();

            for ( int i = 0; i < windows.length && window == null; i++ )
                if ( windows[ i ] instanceof InternalFrameHost )
                    if ( windows[ i ].isVisible() && windows[ i ].isActive() && windows[ i ].isFocused() )
                        window = windows[ i ];
        }

        return FIND_HOST.apply( window );
    }

    public static InternalFrameHost findHostContext() { return findHostContext( (Component)null ); }

    public static InternalFrameHost findHostContext( JMenuItem item ) { return findHostContext( (Component)item ); }

    /**
     * With a component, the nearest enclosing host wins and the desktop pane is the fallback, so
     * that path never returns null. Without one, the result of searchWindows may be null.
     */
    public static InternalFrameHost findHostContext( Component relativeTo )
    {
        final NaDesktopPane pane = GenesisFrame.getContext().getDesktop();
        InternalFrameHost host = null;

        if ( relativeTo != null )
            host = Optional.ofNullable( DesktopUtils.findUpwards( relativeTo, InternalFrameHost.class ) ).orElse( pane );
        else
        {
            host = searchWindows();

            // When the active context is the desktop or the main frame, the selected internal
            // frame is preferred if it is itself a host. Otherwise the desktop pane is returned.
            if ( (host == pane) || (host instanceof GenesisFrame) )
            {
                final JInternalFrame frame = pane.getSelectedFrame();
                host = frame instanceof InternalFrameHost ? ((InternalFrameHost) frame) : pane;
                host = Optional.ofNullable( host ).orElse( pane );
            }
        }

        return host;
    }


    /**
     * Used by implementations of the {@link InternalFrameHost} interface.
     */
    public static class HostMenu extends JMenuEx
    {
        public HostMenu( ) { super(); }
        public HostMenu( String name ) { super( name ); }
        public HostMenu( Action action ) { super( action ); }

        @Override
        public JMenuItem add( JMenuItem item )
        {
            final JMenuItem temp = super.add( item );
            adjust();
            return temp;
        }

        @Override
        public Component add( Component comp )
        {
            Component temp = super.add( comp );
            adjust();
            return temp;
        }

        @Override
        public void remove( JMenuItem item )
        {
            super.remove( item );
            adjust();
        }

        @Override
        public void remove( int pos )
        {
            super.remove( pos );
        }

        @Override
        public void remove( Component c )
        {
            super.remove( c );
            adjust();
        }

        private javax.swing.Icon arrowIcon = null;

        /*
         *  Shows the submenu arrow and the children only when this menu holds more than one
         *  component; otherwise the arrow is removed from the UI and the children are hidden.
         */
        protected void adjust()
        {
            // Adjust the arrow's visibility based on the number of children

            DesktopUtils.forType( getUI(), BasicMenuItemUI.class, ui -> {
                try {
                    // The arrow is a private field of BasicMenuItemUI, so it is reached by
                    // reflection. A look and feel whose UI lacks this field ends in the catch
                    // block below.
                    final Field field = BasicMenuItemUI.class.getDeclaredField( "arrowIcon" );
                    field.setAccessible( true );
                    // The original icon is captured once, before any set(null), so it can be
                    // restored later when the menu grows past one child.
                    if ( arrowIcon == null )
                        arrowIcon = (javax.swing.Icon) field.get( ui );

                    Component[] children = getMenuComponents();
                    // With 0 or 1 children the arrow is cleared and the children are hidden. With
                    // 2 or more the cached arrow is restored and the children are shown.
                    javax.swing.Icon icon = children.length > 1 ? arrowIcon : null;

                    for ( Component child : children )
                        child.setVisible( icon != null );

                    field.set( ui, icon );
                }
                catch ( Exception ex ) { ex.printStackTrace(); }

                revalidate();
                repaint();
            } );

        }
    }


    /**
     * Processing performed before a host is closed; throwing a
     * <code>PropertyVetoException</code> rejects the close.
     */
    @FunctionalInterface
    static interface CloseProcessing
    {
        public void process() throws PropertyVetoException;
    }


    /**
     * Implements the CloseProcessing interface to check for {@link Modifyable} tabs prompting
     * the user if necessary.
     */
    static class ModifiedTabsHelper implements CloseProcessing
    {
        /**
         * The tabs checked for pending changes, and the component that parents the prompt dialog.
         */
        private final TabbedPane tabs;
        private final java.awt.Component root;

        public ModifiedTabsHelper( TabbedPane tabs, Component root ) { this.tabs = tabs; this.root = root; }


        @Override
        public void process() throws PropertyVetoException
        {
            final List< JInternalFrame > modified = new LinkedList<>();
            final Collection< JInternalFrame > frames = tabs.getInternalFrames();

            for ( JInternalFrame frame : frames )
                if ( frame instanceof Modifyable && ((Modifyable) frame).isModified() )
                    modified.add( frame );

            // The prompt appears only when at least one tab is modified. Otherwise close proceeds
            // silently.
            if ( !modified.isEmpty() )
            {
                final List< String > lines = new LinkedList<>();
                lines.add( "The following tabs have pending modifications." ); //$NON-NLS-1$
                int ordinal = 0;
                // Numbering starts at 1, giving lines such as "1. title" and "2. title".
                for ( JInternalFrame frame : modified )
                    lines.add( ++ordinal + ". " + frame.getTitle() ); //$NON-NLS-1$
                lines.add( " " ); //$NON-NLS-1$
                lines.add( "Do you want to close this window?" ); //$NON-NLS-1$

                final Object[] options = { "Close", "Cancel" }; //$NON-NLS-1$ //$NON-NLS-2$

                // showOptionDialog returns the chosen option's index, so "Close" (index 0) equals
                // YES_OPTION. "Cancel", the default, and dismissing the dialog (CLOSED_OPTION) all
                // veto the close.
                if ( JOptionPane.showOptionDialog( root, lines.toArray(), "Pending Modifications",
                                 JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                                 NotificationPanel.INFORMATION_ICON, options, options[ 1 ] )
                     != JOptionPane.YES_OPTION )
                    throw new PropertyVetoException( "Reject close", new PropertyChangeEvent( root, "close", true, false ) );
                else
                    frames.forEach( tab -> DesktopUtils.forType( tab, Modifyable.class, modifyable -> modifyable.setModified( false ) ) );
            }
        }
    }

}/* END CLASS, FILE AND CODE */
