/*
 * Shows a tree of servers and their publications and lets the user pick publications, either with
 * checkboxes in multiselect mode through CheckTreeManager, or by clicking single leaves, with each
 * click reported as a property change event. setServers stores the server list, and reload
 * rebuilds the tree under one reused root node, then reapplies any given selections through
 * setSelections. getSelections turns each selected leaf path into a PublicationSelections for its
 * server. It merges those per server by parking them under the "$selection" value on each server,
 * and clears that value before returning. Whether checkTreeManager is null decides which selection
 * model each selection method reads or writes.
 */
package com.sybero.desktop.naps;

import com.sybero.config2.LoggingSupportPanel;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.GenesisServerManager;
import com.sybero.desktop.demo.DemoServer;
import com.sybero.desktop.naps.logger.ReplayServer;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.LeafOnlyTreeSelectionModel;
import com.sybero.desktop.util.NaPathUtils;
import com.sybero.desktop.util.PathNode;
import com.sybero.util.ComponentUtils;
import com.sybero.util.tree.check.CheckTreeManager;
import com.sybero.util.tree.check.TreePathSelectable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class PublicationSelectionPanel extends LoggingSupportPanel {

	/**
	 * Fired with the clicked or checked TreePath as the new value and null as the old one, so the
	 * two values always differ and the event is delivered.
	 */
	public static final String PROPERTY_SELECTION = "selection";
	/**
	 * Fired only in single-select mode, right after PROPERTY_SELECTION, when a publication leaf is
	 * double-clicked.
	 */
	public static final String PROPERTY_SELECTION_MADE = "selectionMade";
	/**
	 * Mutable: reloadImpl resets it to initialReadOnly and may force it on, and the checkbox mouse
	 * handler reads it on each click.
	 */
	private boolean readOnly;
	private final boolean initialReadOnly;

    /**
     * Greys out blank nodes and gives server nodes an icon that depends on the server's type, plus
     * a no-publications label when the node has no children.
     */
    private static class Renderer extends DefaultTreeCellRenderer {
    	@Override
    	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            boolean empty = ((value == null) || (ComponentUtils.isBlank(value)));
            Object obj = (empty ? "<html><i>&lt;empty&gt;</i>" : value);
            ImageIcon icon = null;

            if (value instanceof PathNode.ServerNode) {
                GenesisServer server = null;
                
                PathNode.ServerNode node = (PathNode.ServerNode)value;
                icon = DesktopUtils.serverIcon;
                server = node.getUserObject();	// may be null
                // The label keeps the server text, or nothing if the node has no server, and
                // appends the italic marker.
                if (node.getChildCount() < 1) {
                	obj = "<html>"+(server == null ? "" : server.toString())+"&nbsp;<i>&lt;no publications&gt;</i>";
                }
                
                if (server instanceof DemoServer)
                	icon = DesktopUtils.dserverIcon;
                else if (server instanceof ReplayServer)
                	icon = DesktopUtils.rserverIcon;
                else if (server instanceof GenesisServerManager.UnknownHostServer)
                	icon = DesktopUtils.exclamation;
            }
            // The icon is set after the super call because the default renderer sets its own leaf
            // or folder icon there.
            Component comp = super.getTreeCellRendererComponent(tree, obj, sel, expanded, leaf, row, hasFocus);
            if (icon != null)
                setIcon(icon);
            // Selected rows keep the selection foreground, so only unselected blank rows turn
            // grey.
            if (empty && !sel)
                comp.setForeground(Color.lightGray);
            return comp;
        }
    }
    
	/**
	 * multiselect fixes checkbox mode or click mode for the object's lifetime, since
	 * checkTreeManager is final; readOnly is also kept as the value that each reload returns to.
	 */
	public PublicationSelectionPanel(boolean multiselect, boolean readOnly) {
		super();
		initComponents();
        publicationTree.setCellRenderer( new Renderer() );
        this.readOnly = readOnly;
        this.initialReadOnly = readOnly;
        
        if (multiselect) {
        	checkTreeManager = new CheckTreeManager(publicationTree, true, new TreePathSelectable() {

				@Override
				public boolean isSelectable(TreePath path) {
					// Every path may be checked, including server nodes and the root.
					return true;
				}

				@Override
				public void selectedPath(TreePath path, boolean selected) {
					// Reports a check and an uncheck with the same event; the selected flag is not
					// passed on.
					firePropertyChange(PROPERTY_SELECTION, null, path);
				}
        	}) {
        		@Override
        		public void mouseClicked(MouseEvent e) {
        			// Reads the outer field rather than a copy, so a reload that turns read-only
        			// on or off changes click handling at once.
        			if (!PublicationSelectionPanel.this.readOnly )
        				super.mouseClicked(e);
        		}
        	};
        	
        	// Whatever renderer the tree holds once the check manager is set up is wrapped, so its
        	// output is still drawn and only its child components are changed.
        	final TreeCellRenderer renderer = publicationTree.getCellRenderer();
        	TreeCellRenderer checkRenderer = new TreeCellRenderer() {
                // Taken once from readOnly when this renderer is built; true means nothing is ever
                // disabled.
                private boolean adjusted = !PublicationSelectionPanel.this.readOnly;
				@Override
				public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
					Component comp = renderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
					// Casts the wrapped renderer's component to a Container and disables its
					// children on the first render only, after which the flag stays set.
					if (!adjusted) {
						// disable the checkbox since we are in readonly mode
						for (Component component : ((Container)comp).getComponents() )
							component.setEnabled(false);
						adjusted = true;
					}
					return comp;
				}				
			};
			publicationTree.setCellRenderer( checkRenderer );
        } else {
        	checkTreeManager = null;
	        
	        MouseAdapter ml = new MouseAdapter() {
	            @Override
				public void mousePressed(MouseEvent e) {
	                // -1 means the press was not on any row, so nothing is reported.
	                int selRow = publicationTree.getRowForLocation(e.getX(), e.getY());
	                if (selRow != -1) {
	                	// locating path by mouse
	                	TreePath selPath = publicationTree.getPathForLocation(e.getX(), e.getY());
	                	TreeNode node = (TreeNode)selPath.getLastPathComponent(); 
	                	boolean leaf = node.isLeaf();
		                if(leaf) {
		                    // Only publication leaves count: the root and a server node with no
		                    // publications are leaves too, but they are never reported.
		                    if(node != root && !(node instanceof PathNode.ServerNode)) {
		                        // A single click only updates the selection; a double click also
		                        // signals that the choice is final; higher click counts fire
		                        // nothing.
		                        switch(e.getClickCount()) {
		                            case 1: 
		                        		firePropertyChange(PROPERTY_SELECTION, null, selPath);
		                                break;
		                            case 2: 
		                        		firePropertyChange(PROPERTY_SELECTION, null, selPath);
		                                firePropertyChange(PROPERTY_SELECTION_MADE, null, selPath);
		                                break;
		                        }
		                    }
		                }
	                }
	            }
	        };
	        publicationTree.addMouseListener(ml);
	        
	        // The single-selection mode is set on the model after it is installed on the tree.
	        TreeSelectionModel selectionModel = new LeafOnlyTreeSelectionModel(); 
	        publicationTree.setSelectionModel(selectionModel);
	        selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        }
	}

	/**
	 * True when any given array is null or empty, stopping at the first one; with no arguments it
	 * returns false. A single TreePath[] argument is wrapped as one element, so a null array
	 * counts as empty.
	 */
	static boolean isEmpty(final Object[] ...paths) {
		boolean empty = false;
		for (int i = 0; !empty && i < paths.length; i++) {
			Object[] a = paths[i];
			empty = a == null || a.length < 1; 
		}
		return empty;
	}
	 
	public boolean isSelected() {
		TreePath[] paths = publicationTree.getSelectionPaths();
		// Reads the JTree's own selection model, not the checkbox model.
		boolean selected = !isEmpty(paths);
		return selected;
	}
	/**
	 * Get a consolidated result which merge paths (by selection) on single server 
	 * such that they are combined into a PublicationSelections object.
	 * <p>
	 * This should allow an GUI centric way of collecting selection(s) for a single server. 
	 * 
	 * @return the path(s) being selected by the user on the given server
	 */
	public PublicationSelections getSelections(final GenesisServer server) {
		// Picks the entry whose server is the same instance (==, not equals); if none matches, an
		// empty selection for that server is returned, never null.
		PublicationSelections list = null;
		List<PublicationSelections> selections = getSelections();
		if (!selections.isEmpty()) { // possible that list was built for multiple servers (if multiselect) 
			Iterator<PublicationSelections> iterator = selections.iterator();
			while ( list == null && iterator.hasNext() ) {
				PublicationSelections selection = iterator.next();
				if ( server == selection.getServer() )
					list = selection;
			}
		}
		return list != null ? list : new PublicationSelections(server);
	}
	/**
	 * Get a consolidated result which merge paths (by selection) on multiple servers such that they 
	 * are combined into a PublicationSelections object.
	 * <p>
	 * This should allow an GUI centric way of collecting selection(s) for a multiple servers. 
	 * @return the list of path(s) and server(s) being selected by the user
	 */
	public List<PublicationSelections> getSelections() {
		// In checkbox mode this array only serves the null check; the paths themselves come from
		// getAllSelectedPaths below.
		TreePath[] paths = checkTreeManager == null ? publicationTree.getSelectionPaths() : checkTreeManager.getSelectionModel().getSelectionPaths();	
		Set<GenesisServer> servers = new HashSet<GenesisServer>(); 
		if ( paths != null ) {
			if ( checkTreeManager == null) {
				for (TreePath path : paths) {
					PublicationSelections selection = getPathSelection(path);
					if ( selection != null ) {
						GenesisServer server = selection.getServer();
						servers.add(server);
						merge(server, selection);
					}
				} 
			} else {
	            // Only leaf publication nodes become selections here; the root and childless
	            // server nodes are skipped.
	            Enumeration<TreePath> e = checkTreeManager.getSelectionModel().getAllSelectedPaths();
	            while(e.hasMoreElements()) {
	            	TreePath path = e.nextElement();
	            	TreeNode node = (TreeNode)path.getLastPathComponent(); 
	            	boolean leaf = node.isLeaf();
	                if(leaf) {
	                    if(node != root && !(node instanceof PathNode.ServerNode)) {
	                    	PublicationSelections selection = getPathSelection(path);
	    					if ( selection != null ) {
	    						GenesisServer server = selection.getServer();
	    						servers.add(server);
	    						merge(server, selection);
	    					}
	                    }
	                }
	            } 
			}
		}
		// Each server now holds its merged result under $selection; the list follows HashSet
		// iteration order, so its order is not fixed.
		final List<PublicationSelections> selections = new ArrayList<PublicationSelections>(servers.size());
		for (GenesisServer server : servers) {
			try {
				PublicationSelections selection = (PublicationSelections)server.getValue("$selection");
				if ( selection != null )
					selections.add(selection);
			} finally {
				// Cleared in finally so no result is left on the server for the next call, even if
				// the cast fails.
				server.setValue("$selection", null);
			}
		}
		return selections;
	}
	// merge the selections of this server into key object (for later retrieval)
	private void merge(final GenesisServer server, PublicationSelections selection) {
		if ( server != null ) {
			PublicationSelections current = (PublicationSelections)server.getValue("$selection");
			server.setValue("$selection", current == null ? selection : current.merge(selection));
		}
	}
	public void setSelections(PublicationSelections ... selections) {
		setSelections(Arrays.asList(selections));
	}
	/**
	 * Writes into the checkbox model in multiselect mode and into the tree's model otherwise;
	 * paths come from Utils.translate over the current root, so the tree must already be built.
	 */
	public void setSelections(Collection<PublicationSelections> selections) {
		
		Object object;
		if (checkTreeManager == null )
			object = publicationTree.getSelectionModel();
		else
			object = checkTreeManager.getSelectionModel();
		
		publicationTree.clearSelection();
		Collection<TreePath> paths = Utils.translate(root, selections);
		// With nothing translated, only the JTree selection is cleared and the chosen model keeps
		// its state.
		if ( !paths.isEmpty() ) {
			
			((TreeSelectionModel)object).clearSelection();
			
			for (TreePath path : paths.toArray(new TreePath[paths.size()]) )
			{
				try {
					// Parents are expanded so the selected rows are visible; a path that fails to
					// expand or to be selected is skipped and the rest still go through.
					try {
						TreePath parent = path.getParentPath();
						publicationTree.expandPath(parent);
					} catch ( Exception ignore) {}
					((TreeSelectionModel)object).addSelectionPath(path);
				} catch ( Exception ignore ) {}
			}
			
			// Asks the tree to recompute its row layout after the expansions and selection
			// changes.
			publicationTree.treeDidChange();
		}
	}
	public void setServers( GenesisServer ... servers ) {
		setServers(Arrays.asList(servers));
	}
	/**
	 * Replaces the server list and shows the emptied root; no server nodes are built until reload
	 * is called.
	 */
	public void setServers( Collection<GenesisServer> servers ) {
		this.servers.clear();
		this.servers.addAll(servers);
		publicationTree.setRootVisible(true);
		root.clear();
		publicationTree.setModel( new DefaultTreeModel(root) );
	}
	public Collection<GenesisServer> getServers() {
		// Read-only view of the live list, so it reflects later setServers calls.
		return Collections.unmodifiableCollection(servers);
	}
	public void clear() {
		// Calling with no arguments empties both the server list and the tree.
		setServers();
	}
	public void reload() {
		reloadImpl(Collections.<PublicationSelections>emptyList());
	}
	public void reload( PublicationSelections ...selections ) {
		reload(Arrays.asList(selections));
	}
	public void reload( Collection<PublicationSelections>selections ) {
		reloadImpl(selections);
	}
	/**
	 * Clears both selection models, rebuilds the tree from the current servers and reapplies the
	 * given selections; setSelections must run after the new model is set, since it translates
	 * against the rebuilt root.
	 */
	void reloadImpl( Collection<PublicationSelections> selections ) {
		publicationTree.clearSelection();
		if ( checkTreeManager != null )
			checkTreeManager.getSelectionModel().clearSelection();
		
		Collection<GenesisServer> servers = getServers(); 
		int numServers = servers.size();
		root.clear();
		// Reset on each reload, so a read-only state forced by an earlier reload does not stick.
		readOnly = initialReadOnly;
		if ( numServers < 1 ) {
			root.setDisplay("<html><i>No Server(s)</i>");
		} else {
			root.setDisplay(null);
			GenesisServer[] svs = servers.toArray(new GenesisServer[servers.size()]);
			Utils.build(root, svs);
			// a single server without publications leaves nothing to select, so switch to read-only
			if ( numServers == 1 ) {
				GenesisServer server = svs[0];
				if ( server.getPublicationProvider().getAvailablePublications().length == 0 )
					readOnly = true;
			}
		}
		publicationTree.setModel( new DefaultTreeModel(root) );
		// The root is shown only when it groups several servers, so a single server's node is the
		// top row. expandRow(0) opens the first visible row and does nothing when there are no
		// rows.
		publicationTree.setRootVisible(numServers > 1);
		publicationTree.expandRow(0);
		
		setSelections(selections);
		publicationTree.treeDidChange();
	}
	// Return the server for the node path, walks the path from the leaf up to the root
	GenesisServer  getServer( TreePath path ) {
		GenesisServer server = null;
    	TreeNode node;
		for (int i = path.getPathCount()-1; server == null && i >= 1; i--) {
			node = (TreeNode)path.getPathComponent(i);
			if ( node.getClass() == PathNode.ServerNode.class ) {
				server = ((PathNode.ServerNode)node).getUserObject();
			}
		}
		return server;
	}
	// Return the corresponding path on a server for the given node path, walks the path from the leaf up to its server node
	PublicationSelections getPathSelection(TreePath path) {
		// cut part of the path and create a NaPath on the fly...
		final List<String> names = new LinkedList<String>();
		
		// Names are prepended while walking up, so they end in root-to-leaf order: [root, server
		// S, "a", "b"] gives [a, b] and a selection for S with one raw path built from them.
		// Without a server node the result is null.
		PublicationSelections selection = null;
    	TreeNode node;
		for (int i = path.getPathCount()-1; selection == null && i >= 1; i--) {
			node = (TreeNode)path.getPathComponent(i);
			if ( node.getClass() == PathNode.ServerNode.class ) {
				selection = new PublicationSelections( ((PathNode.ServerNode)node).getUserObject());
			} else {
				names.add(0, node.toString());
			}
		}
		if ( selection != null )
			selection.addName(NaPathUtils.build(NaPathUtils.PathType.Raw, names));
		return selection;
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is
	 * always regenerated by the Form Editor.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
        jScrollPane1 = new JScrollPane();
        publicationTree = new JTree();

        setOpaque(false);
        setLayout(new BorderLayout());

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // Swing applies large-model mode only with a fixed row height, which is set two lines
        // below.
        publicationTree.setLargeModel(true);
        publicationTree.setName("publicationTree"); // NOI18N
        publicationTree.setRowHeight(18);
        publicationTree.setShowsRootHandles(true);
        jScrollPane1.setViewportView(publicationTree);

        add(jScrollPane1, BorderLayout.CENTER);
	}//GEN-END:initComponents
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JScrollPane jScrollPane1;
	private JTree publicationTree;
	// End of variables declaration//GEN-END:variables
	private final PathNode root = new PathNode("Publications");
	/**
	 * Kept in insertion order; reloads build server nodes from this list.
	 */
	private final List<GenesisServer> servers = new LinkedList<GenesisServer>();
	/**
	 * Null in single-select mode, and each selection method branches on that.
	 */
	private final CheckTreeManager checkTreeManager;

}
