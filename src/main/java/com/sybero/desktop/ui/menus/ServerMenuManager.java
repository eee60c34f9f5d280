/*
 * Keeps a server's menu in step with that server's state. A listener registered on the server in
 * the constructor turns serverState, hintLinks, hintPBAOnline and serverDispose events into
 * offline, online, locked, rebuild or dispose steps. Each step swaps the fixed drawing, logger,
 * table and chart items, two separators and the server-supplied link items in or out of svrMenu
 * inside a task handed to DesktopUtils, then re-shows the menu if it is open. The shared populated
 * flag records whether link items are built and attached, so links are built once per online
 * period. Subclasses reshape each state through the protected MenuAdjustments hooks.
 */
package com.sybero.desktop.ui.menus;

import com.sybero.desktop.Application;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.glg.SimpleGlgChartInternalFrame;
import com.sybero.desktop.naps.LogTableInternalPane;
import com.sybero.desktop.naps.TableInternalPane;
import com.sybero.desktop.ui.OpenDrawingMenuItem;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.RegistrylLinkParser;
import com.sybero.util.Disposable;

import java.awt.Component;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.MenuSelectionManager;

public class ServerMenuManager extends Disposable.DisposableAdapter {

    /**
     * True while link and quick-link items are built and attached. buildMenu claims it with
     * getAndSet(true), so two quick online events build links only once. The offline, locked,
     * hintLinks and dispose paths reset it to force a rebuild next time.
     */
    private final AtomicBoolean populated = new AtomicBoolean(false);

    /**
     * Receives the server's property changes; this same instance is added in the constructor and
     * removed in dispose.
     */
    private final StateHelper helper = new StateHelper();

    private final GenesisServer server;

    /**
     * The menu or popup being filled; dispose either removes it from its parent or strips only the
     * items this manager placed, depending on serverMenuRemovable.
     */
    private final JComponent svrMenu;

    /**
     * These follow the quick-link block and the link block; each is added only when its block is
     * non-empty.
     */
    private final JSeparator quickLinksSeparator = new JSeparator();
    private final JSeparator standardLinksSeparator = new JSeparator();

    /**
     * These hold the components built from server.getLinks() and getQuickLinks(). They are cleared
     * and refilled in place, so later removals see the current items.
     */
    private final Collector links = new Collector();
    private final Collector quick = new Collector();

    // standard menu items
    private final OpenDrawingMenuItem drawingMenuItem;
    private final LogTableInternalPane.LRMenuItem loggerMenuItem;
    private final TableInternalPane.TableMenuItem tableMenuItem;
    private final SimpleGlgChartInternalFrame.ChartMenuItem chartMenuItem;

    /**
     * When true, dispose detaches svrMenu itself; when false the menu stays and only the
     * components listed by all() are removed.
     */
    private final boolean serverMenuRemovable;

    public ServerMenuManager(GenesisServer _server, JComponent _svrMenu) {
        this(_server, _svrMenu, true);
    }

    public ServerMenuManager(GenesisServer _server, JComponent _svrMenu, boolean _serverMenuRemovable) {
        super();

        server = _server;
        svrMenu = _svrMenu;

        drawingMenuItem = new OpenDrawingMenuItem(_server);
        loggerMenuItem = new LogTableInternalPane.LRMenuItem(_server);
        tableMenuItem = new TableInternalPane.TableMenuItem(_server);
        chartMenuItem = new SimpleGlgChartInternalFrame.ChartMenuItem(_server);

        // Listening starts at construction; nothing is built until a state or hintLinks event
        // reaches helper, directly or through update.
        _server.addPropertyChangeListener(helper);

        serverMenuRemovable = _serverMenuRemovable;
    }

    /**
     * Routes an event through the same handler the server listener uses, so a caller can push a
     * state change by hand.
     */
    public void update(PropertyChangeEvent pce) {
        helper.propertyChange(pce);
    }

    @Override
    public void dispose() {
        // The isDisposed guard makes a second call, such as a serverDispose event followed by an
        // explicit dispose, do nothing.
        if (!isDisposed()) {
            super.dispose();
            // During application shutdown the listener and the menu contents are left as they are;
            // only the disposed mark is set.
            if (!Application.isShuttingDown()) {
                server.removePropertyChangeListener(helper);

                DesktopUtils.executeSwing(() -> {
                    if (serverMenuRemovable) {
                        // MenuManager.correctParent picks the container to remove from; a parent
                        // that is not a JComponent is left untouched.
                        final Component _toRemoveFrom = MenuManager.correctParent(svrMenu);
                        if (_toRemoveFrom instanceof JComponent)
                            ((JComponent) _toRemoveFrom).remove(svrMenu);
                    } else {
                        MenuManager.remove(all());
                    }
                });
                // This is cleared right after the Swing task is handed off, not inside it.
                populated.set(false);
            }
        }
    }

    public GenesisServer getServer() {
        return server;
    }

    public DesktopUtils.ServerState getState() {
        return server.getState();
    }

    //-------------------------------------------------------------------------
    //
    // Unguarded Accessors
    //
    //-------------------------------------------------------------------------

    protected JComponent server() {
        return svrMenu;
    }

    //-------------------------------------------------------------------------
    //
    // State based management
    //
    //-------------------------------------------------------------------------

    protected MenuAdjustments offlineStateAdjustments() {
        return offlineMenuAdjustments();
    }

    /**
     * Forgets built links, then in a Swing task removes the link items and inserts the offline
     * additions at the top in their listed order. With the default hooks the four standard items
     * land at indexes 0 to 3, and the two separators at 4 and 5.
     */
    private void offlineState() {
        if (!isDisposed()) {
            populated.set(false);
            DesktopUtils.scheduleSwing(() -> {
                final MenuAdjustments _offstate = offlineStateAdjustments();

                offlineMenu();

                int offset = 0;
                for (JComponent comp : _offstate.additions()) {
                    svrMenu.add(comp, offset++);
                }

                adjustMenu();
            });
        }
    }

    private void onlineState() {
        if (!isDisposed()) {
            buildMenu();
        }
    }

    /**
     * Default online layout: the four standard items are appended after the link blocks, and
     * nothing is removed.
     */
    protected MenuAdjustments onlineStateAdjustments() {
        return MenuAdjustments.create().add(
                drawingMenuItem
                , loggerMenuItem
                , tableMenuItem
                , chartMenuItem
        );
    }

    /**
     * These extra items are added only when logoutPredicate holds for the server; the list is
     * empty by default.
     */
    protected MenuAdjustments onlineLoggedInStateAdjustments() {
        // TODO: implement in derivatives
        return MenuAdjustments.create();
    }

    /**
     * Holds when the server is online and its authentication requirement reports maybe().
     */
    private final Predicate<GenesisServer> logoutPredicate = gs -> gs.isOnline() && gs.getAuthRequirement().maybe();

    /**
     * getAndSet runs before scheduling, so only the call that flips populated from false builds
     * and attaches links, separators and standard items. Later calls in the same online period
     * still run removals and adjustMenu.
     */
    private void buildMenu() {
        if (isDisposed())
            return;

        final boolean _buildLinks = !populated.getAndSet(true);

        DesktopUtils.scheduleSwing(() -> {
            // The link lists are read inside the task, so they reflect the server at the time the
            // task runs.
            final Collection<RegistrylLinkParser.MenuBuilder> _links = server.getLinks();
            final Collection<RegistrylLinkParser.MenuBuilder> _quickLinks = server.getQuickLinks();

            if (_buildLinks) {
                // empty() clears each collector first, so stale components from an earlier build
                // are not kept.
                this.links.empty().append(buildMenus(_links));
                this.quick.empty().append(buildMenus(_quickLinks));
            }

            MenuAdjustments _onState = onlineStateAdjustments();

            // Removals run on every call, even when links are not rebuilt.
            _onState.removals().forEach(comp -> MenuManager.remove((Component) comp));

            // Resulting order from the top: quick links, separator, links, separator, standard
            // items, then any logged-in items. A block and its separator are skipped together when
            // the block is empty.
            if (_buildLinks) {
                if (this.quick.isNonEmpty()) {
                    MenuManager.append(svrMenu, quick);
                    svrMenu.add(quickLinksSeparator);
                }

                if (this.links.isNonEmpty()) {
                    MenuManager.append(svrMenu, this.links);
                    svrMenu.add(standardLinksSeparator);
                }

                _onState.additions().forEach(svrMenu::add);

                if (logoutPredicate.test(getServer())) {
                    onlineLoggedInStateAdjustments().additions().forEach(svrMenu::add);
                }
            }

            adjustMenu();
        });
    }


    /**
     * Default locked layout: the four standard items and both separators are taken away, and
     * nothing is added.
     */
    protected MenuAdjustments lockedStateAdjustments() {
        return MenuAdjustments.create().remove(
                drawingMenuItem
                , loggerMenuItem
                , tableMenuItem
                , chartMenuItem
                , quickLinksSeparator
                , standardLinksSeparator
        );
    }

    private void lockedState() {
        // getAndSet reports whether links were attached and clears the flag for the next online
        // build in one step. Links are removed only in that case.
        final boolean _wasPopulated = populated.getAndSet(false);
        DesktopUtils.scheduleSwing(() -> {
            final MenuAdjustments _logged = lockedStateAdjustments();

            if (_wasPopulated) {
                MenuManager.remove(new Collector(_logged.removals()).append(links).append(quick));
            }

            _logged.additions().forEach(svrMenu::add);

            adjustMenu();
        });
    }

    /**
     * When the menu is on screen, it closes the current selection path and reopens the menu so the
     * changed items appear. A hidden menu is left alone.
     */
    private void adjustMenu() {
        if (svrMenu.isShowing()) {
            final MenuSelectionManager mgr = MenuSelectionManager.defaultManager();
            mgr.clearSelectedPath();

            if (svrMenu instanceof JMenu) {
                // re-open the menu so it shows the new items
                ((JMenu) svrMenu).doClick();
            } else if (svrMenu instanceof JPopupMenu) {
                // re-show the popup at its current location so it shows the new items
                final JPopupMenu pop = (JPopupMenu) svrMenu;
                final Point pos = pop.getLocation();
                pop.setVisible(false);
                pop.show(pop.getInvoker(), pos.x, pos.y);
            }
        }
    }

    //-------------------------------------------------------------------------
    //
    // Menu Building Helpers
    //
    //-------------------------------------------------------------------------

    protected MenuAdjustments offlineMenuAdjustments() {
        // By default this lists only additions. As a result, offlineMenu removes just the link
        // items, while offlineState re-inserts these six.
        return MenuAdjustments.create().add(
                drawingMenuItem
                , loggerMenuItem
                , tableMenuItem
                , chartMenuItem
                , quickLinksSeparator
                , standardLinksSeparator);
    }

    private void offlineMenu() {
        final MenuAdjustments _offline = offlineMenuAdjustments();
        // Removes the hook's removals plus every current link and quick-link component; the
        // collectors keep their items until the next rebuild.
        MenuManager.remove(new Collector(_offline.removals()).append(links).append(quick));
    }

    protected Collector all() {
        // Lists every component this manager can place in the menu; dispose uses it when svrMenu
        // itself must stay.
        return new Collector(
                drawingMenuItem
                , loggerMenuItem
                , tableMenuItem
                , chartMenuItem
                , quickLinksSeparator
                , standardLinksSeparator)
                .append(links).append(quick);
    }

    /**
     * Calls build() on each MenuBuilder in iteration order, producing one component per builder;
     * an empty input gives an empty list.
     */
    private static Collection<JComponent> buildMenus(Collection<RegistrylLinkParser.MenuBuilder> links) {
        List<JComponent> components = new LinkedList<>();

        for (final RegistrylLinkParser.MenuBuilder mb : links) {
            components.add(mb.build());
        }

        return components;
    }

    // <editor-fold desc="MenuAdjustments Helper class.">
    public static class MenuAdjustments {

        private MenuAdjustments() {
        }

        /**
         * Both lists are created lazily on the first add, insert or remove; null means nothing was
         * recorded.
         */
        private List<JComponent> adds = null;
        private List<JComponent> removes = null;

        public static MenuAdjustments create() {
            return new MenuAdjustments();
        }

        public MenuAdjustments add(JComponent... comp) {
            if (adds == null)
                adds = new ArrayList<>(comp.length);

            adds.addAll(Arrays.asList(comp));

            return this;
        }

        /**
         * Puts the given components at the front in their own order: with adds [A], insert(B, C)
         * gives [B, C, A].
         */
        public MenuAdjustments insert(JComponent... comp) {
            if (adds == null)
                adds = new ArrayList<>(comp.length);

            for (int x = 0; x < comp.length; x++) {
                adds.add(x, comp[x]);
            }

            return this;
        }

        public MenuAdjustments remove(JComponent... comp) {
            if (removes == null)
                removes = new ArrayList<>(comp.length);

            removes.addAll(Arrays.asList(comp));

            return this;
        }

        public List<JComponent> removals() {
            // When nothing was recorded, the shared immutable empty list is returned, so callers
            // must not add to the result.
            return Optional.ofNullable(removes).orElseGet(Collections::emptyList);
        }

        public List<JComponent> additions() {
            return Optional.ofNullable(adds).orElseGet(Collections::emptyList);
        }
    }
    // </editor-fold>

    protected class StateHelper implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent pce) {
            final GenesisServer _server = getServer();
            if (_server != null) {
                // Dispatches on the property name; any other name is ignored.
                switch (pce.getPropertyName()) {
                    case "hintLinks":
                        // As a Swing task, this drops the current links and clears populated so
                        // that buildMenu rebuilds from the server's current lists. It then
                        // schedules that build.
                        if (!isDisposed()) DesktopUtils.scheduleSwing(() -> {
                            offlineMenu();
                            populated.set(false);
                            buildMenu();
                        });
                        break;
                    case "serverState":
                        // The new value is cast to ServerState; states other than the three listed
                        // change nothing.
                        final DesktopUtils.ServerState _state = (DesktopUtils.ServerState) pce.getNewValue();
                        if (!isDisposed()) {
                            switch (_state) {
                                case Offline:
                                    offlineState();
                                    break;
                                case Online:
                                    onlineState();
                                    break;
                                case Locked:
                                    lockedState();
                                    break;
                            }
                        }
                        break;
                    case "hintPBAOnline":
                        // Re-applies the offline layout, but only while the server is offline.
                        if (_server.getState() == DesktopUtils.ServerState.Offline)
                            offlineState();
                        break;
                    case "serverDispose":
                        dispose();
                }
            }
        }
    }

    /**
     * A LinkedList of components with chainable append methods; clone returns a shallow copy
     * through the copy constructor.
     */
    protected static class Collector extends LinkedList<JComponent> implements Cloneable {

        @Override
        public Collector clone() {
            return new Collector(this);
        }

        public Collector() {
        }

        public Collector(JComponent... comp) {
            super(Arrays.asList(comp));
        }

        public Collector(Collection<JComponent> comp) {
            super(comp);
        }

        public boolean isNonEmpty() {
            return !isEmpty();
        }

        /**
         * Clears in place and returns this, so it can be chained with append.
         */
        public Collector empty() {
            super.clear();
            return this;
        }

        public Collector append(JComponent comp) {
            super.add(comp);
            return this;
        }

        public Collector append(JComponent... comp) {
            super.addAll(Arrays.asList(comp));
            return this;
        }

        public Collector append(Collection<JComponent> comp) {
            super.addAll(comp);
            return this;
        }
    }
}
