package com.sybero.desktop.naps;

import com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdminPackage.SubscriptionType;
import com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdminPackage.SubscriptionTypeEnum;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.naps.logger.LogHeaderFormat;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.NaPathUtils;
import com.sybero.desktop.util.PathNode;
import com.sybero.naps.PublicationType;
import com.sybero.util.ComponentUtils;
import com.sybero.util.Timestamp;

import java.time.Clock;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Utilities for NAPS info gathering and packaging.
 */
public class Utils {

    /**
     * Windows ticks are 100 ns, so one second is 10,000,000 ticks.
     */
    private static final double WINDOWS_TICK = 10000000.0;
    /**
     * The offset in seconds between the Windows tick epoch and the Unix epoch.
     */
    private static final double SEC_TO_UNIX_EPOCH = 11644473600L;
    private static final int NAPS_CAPACITY = 500000;

    /**
     * Convert a Timestamp instance into double precision Unix seconds.
     *
     * @param value to convert
     * @return double precision value of the timestamp.
     */
    public static double toUnixSeconds(final Timestamp value) {
        return windowsTickToUnixSeconds(value.getValue());
    }

    /**
     * Conversion to convenient Unix time.
     * @return equivalent of time from Unix Epoch.
     */
    public static double windowsTickToUnixSeconds(long windowsTicks) {
        // For example, 116444736000000000 ticks gives 11644473600.0 - 11644473600 = 0.0. Adding
        // 15,000,000 ticks to that value gives 1.5. Because the quotient is near 1.2e10,
        // fractional seconds keep only a few microseconds of resolution.
        return (windowsTicks/WINDOWS_TICK - SEC_TO_UNIX_EPOCH);
    }

    /**
     * Comparison function for <code>Publication</code>.
     *
     * @param lhs publication instance
     * @param rhs publication instance
     *
     * @return positive, negative or zero value indicating the difference between the two
     * publications.
     */
    public static int compareCaseInsensitive(Publication lhs, Publication rhs) {
        return compareCaseInsensitive(lhs.getPublicationName(), rhs.getPublicationName());
    }

    /**
     * Case insensitive comparison function for publication names.
     *
     * @param lhs logical left string
     * @param rhs logical right string
     *
     * @return result of comparison.
     */
    public static int compareCaseInsensitive(String lhs, String rhs) {
        return NaPathUtils.compareCaseInsensitive(lhs, rhs);
    }

    /**
     * @return current Timestamp based upon system clock within reasonable resolution.
     */
    public static Timestamp now() {
        // Date holds milliseconds, so finer clock resolution is truncated.
        return new Timestamp(Date.from(Instant.now()));
    }

    /**
     * @return Timestamp based upon clock.
     */
    public static Timestamp now(Clock clock) {
        // Passing a fixed Clock makes the result deterministic.
        return new Timestamp(Date.from(Instant.now(clock)));
    }

    /**
     * Queue size limits are user controlled by defining a system definition property.
     * <code>-Dbuffersize=v</code> where v is the number of items in the NAPS queue. By default,
     * the value is set to 500,000.
     *
     * @return NAPS Queue size.
     */
    public static int getNAPSQueueSize() {
        // If the buffersize property is not set, NAPS_CAPACITY (500,000) is used.
        return DesktopUtils.getSystemProperty("buffersize", NAPS_CAPACITY, ComponentUtils.NumberUtils::parseInteger);
    }

    // ==========================================================================================
    //
    // Comparators
    //
    // ==========================================================================================

    /**
     * Comparator for a list of names passed in.
     */
    public static class PublicationNameComparator
                        implements Comparator<String> {

        /**
         * Case insensitive comparison function for publication names.
         *
         * @param lhs string
         * @param rhs string
         *
         * @return negative, positive or zero value based upon the case insensitive comparison.
         */
        @Override
        public int compare(String lhs, String rhs) {
            return Utils.compareCaseInsensitive(lhs, rhs);
        }
    }

    /**
     * Extract the data type from a subscription.
     *
     * @param type subscription to extract the data type from.
     *
     * @return corresponding data type for the subscription.
     */
    public static PublicationType extractType(SubscriptionType type) {
        // Any type value outside 0 to 6 falls back to INT64 instead of failing.
        switch (type.eType.value()) {
            case SubscriptionTypeEnum._Int8 :
                return PublicationType.INT8;
            case SubscriptionTypeEnum._Int16 :
                return PublicationType.INT16;
            case SubscriptionTypeEnum._Int32 :
                return PublicationType.INT32;
            case SubscriptionTypeEnum._Int64 :
                return PublicationType.INT64;
            case SubscriptionTypeEnum._Float32 :
                return PublicationType.REAL32;
            case SubscriptionTypeEnum._Float64 :
                return PublicationType.REAL64;
            case SubscriptionTypeEnum._OctetSequence :
                return PublicationType.OCTET_SEQUENCE;
            default:
                return PublicationType.INT64;
        }
    }

    /**
     * Build a tree of paths based upon the publications available from the servers.
     *
     * @param root that anchors the path nodes that represent the trees to be built.
     * @param servers one or more servers to build the path nodes for.
     * @see #translate(PathNode, Collection)
     */
    public static void build(PathNode<?> root, GenesisServer... servers) {
        for (GenesisServer s : servers) {
            PathNode.ServerNode node = new PathNode.ServerNode(s);
            root.add(node);
            build(node, s.getPublicationProvider().getAvailablePublications());
        }
        // Sorting happens once, after every server subtree is added.
        root.sort();
    }

    private static void build(PathNode<?> node, String... names) {
        // The caller's array is sorted in place, so children are inserted in case-insensitive
        // order.
        Arrays.sort(names, Utils::compareCaseInsensitive);

        // build tree
        for (String name : names) {
            // findOrAdd reuses existing nodes, so names sharing leading parts share those branch
            // nodes.
            List<String> parts = Arrays.asList(NaPathUtils.split(NaPathUtils.PathType.Raw, name));
            PathNode<?> parent = node;

            for (String part : parts) {
                parent = parent.findOrAdd(part);
            }
        }
    }

    /**
     * Translate publication selections into tree paths for the displayed tree.
     *
     * @param root node that reflects the tree of servers and publications
     * @param selections to convert into tree paths.
     *
     * @return Collection of tree paths for each selection.
     * @see #build(PathNode, GenesisServer...)
     */
    public static Collection<TreePath> translate(PathNode<?> root, Collection<PublicationSelections> selections) {

        List<TreePath> paths = new ArrayList<>();
        PathNode<?> match;
        PathNode<?> tnode;

        for (PublicationSelections sel : selections) {

            GenesisServer server = sel.getServer();
            List<String> names = sel.getNames();
            List<Object> selected = new ArrayList<>();

            // find the server
            selected.add(root);
            // The server node is located by the name a fresh ServerNode gives that server.
            // Selections whose server is not in the tree are skipped.
            match = (PathNode.ServerNode) root.find(new PathNode.ServerNode(server).getName());
            if (match == null) {
                continue;
            }
            selected.add(match);

            for (String name : names) {
                // each path starts with the root and server nodes
                List<Object> path = new ArrayList<>(selected);
                tnode = match;

                Deque<String> deque = new LinkedList<>(Arrays.asList(NaPathUtils.split(NaPathUtils.PathType.Raw, name)));
                // The walk stops at the first part with no matching node. This leaves tnode null,
                // so the path is discarded.
                for (Iterator<String> iter = deque.iterator(); tnode != null && iter.hasNext(); ) {
                    tnode = tnode.find(iter.next());
                    path.add(tnode);
                }
                // The tnode != match test drops names that split into no parts, which would
                // otherwise select only the server node.
                if (tnode != null && tnode != match) {
                    paths.add(new TreePath(path.toArray()));
                }
            }
        }

        return paths;
    }

    /**
     * Build a PathNode-like structure from publication infos. Each leaf node in the tree is a
     * publication and has its info attached.
     *
     * @param navMap publication infos to build the tree from.
     *
     * @return PathNode-like instance that represents the navigable map.
     */
    public static PathNode<?> buildPubInfoTreeModel(List<LogHeaderFormat.PublicationInfo> navMap) {
        PathNode<?> root = new PathNode<>("Publications");
        PathNode tnode;

        for (LogHeaderFormat.PublicationInfo info : navMap) {
            String name = info.getName();
            // Log header names use the default split rather than the Raw path type used for server
            // trees.
            Collection<String> parts = Arrays.asList(NaPathUtils.split(name));
            tnode = root;

            for (String part : parts) {
                tnode = tnode.findOrAdd(part);
            }
            // The info is attached to the node for the name's last part.
            tnode.set(info);
        }
        root.sort();
        return root;
    }

    /**
     * Disallow default constructor.
     */
    private Utils() {
    }
}
