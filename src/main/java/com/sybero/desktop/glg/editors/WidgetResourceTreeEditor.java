/*
 * Shows a widget's resources as a tree on the left and, for the selected node, that resource's
 * property list in a panel on the right. buildResources turns each container path of the widget
 * into nested nodes and adds one child per applicable property record. Selecting a node rebuilds a
 * slash-joined resource path from the node chain and loads that resource's properties into the
 * right panel. setWidget moves the structure listener to the new widget, rebuilds the tree and
 * reselects the last path the user picked; the loading flag keeps those programmatic selections
 * from overwriting lastSelection.
 */
package com.sybero.desktop.glg.editors;

import com.sybero.desktop.config.GlgPropertyInfo;
import com.sybero.desktop.glg.BasicTreeCellRenderer;
import com.sybero.desktop.glg.GlgRecord;
import com.sybero.desktop.glg.ObjectDiscovery;
import com.sybero.desktop.glg.widgets.WidgetComponent;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.NaPathUtils;
import com.sybero.desktop.util.PathNode;
import com.sybero.util.ui.Editable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class WidgetResourceTreeEditor extends JPanel implements Editable {

	private static final long serialVersionUID = 4290290874734871556L;

	public WidgetResourceTreeEditor() {
		super();

		initComponents();

		resourceView.setTitle("Resources");
		resourceSplitPane.setRightComponent(resourceView);

		resourceTree.setCellRenderer(new BasicTreeCellRenderer.GlgCellRenderer());
		DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
		// Single selection ties the right-hand panel to one resource at a time.
		selectionModel.setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
		resourceTree.setSelectionModel(selectionModel);

		resourceTree.addTreeSelectionListener(this::updateEditor);

	}

	@Override
	public void stopEditing() {
		// Ends any edit in progress in the property panel's components before its content is
		// replaced.
		DesktopUtils.forEach(resourceView, c -> {
			if (c instanceof Editable) ((Editable) c).stopEditing();
		});
	}

	public TreePath getSelectionPath() {
		return resourceTree.getSelectionPath();
	}

	public void setSelectionPath(TreePath path) {
		resourceTree.setSelectionPath(path);
	}

	public void setRefreshVisible(boolean visible) {
		refreshPanel.setVisible(visible);
		// Revalidate and repaint so the layout reflows after the button row is shown or hidden.
		validate();
		repaint();
	}

	public boolean isRefreshVisible() {
		return refreshPanel.isVisible();
	}

	public void setWidget(WidgetComponent widget) {
		try {
			// loading stays true through the rebuild and the reselection below, so the selection
			// events fired here are not recorded as user choices; the finally resets it even if
			// building throws.
			loading = true;
			// The listener moves from the old widget to the new one, so only the current widget's
			// structure changes trigger a rebuild.
			if (this.widget != null) {
				this.widget.removePropertyChangeListener("structure", structureListener);
			}
			this.widget = widget;
			if (this.widget != null) {
				this.widget.addPropertyChangeListener("structure", structureListener);
			}
			buildTree();
			// Reapplies the path the user last picked, expanding it first so the selected node is
			// visible.
			if (lastSelection != null) {
				resourceTree.expandPath(lastSelection);
				resourceTree.setSelectionPath(lastSelection);
			}

		} finally {
			loading = false;
		}
	}


	private void buildTree() {
		// The panel is pointed at the widget before the null check, so with no widget it is given
		// null.
		resourceView.setModel(widget);
		if (widget == null) {
			// With no widget the tree still gets a model, holding just an empty-named root.
			resourceTree.setModel(new DefaultTreeModel(new PathNode<>("")));
			resourceView.clear();
		} else {
			PathNode<String> root = buildResources(widget);
			DefaultTreeModel model = new DefaultTreeModel(root);
			resourceTree.setModel(model);
		}
	}

	public WidgetComponent getWidget() {
		return widget;
	}

	/**
	 * Drops the widget and empties both views directly, without going through setWidget.
	 */
	public void clear() {
		widget = null;
		resourceTree.setModel(new DefaultTreeModel(new PathNode<>("")));
		resourceView.clear();
	}

	private class StructureListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent event) {
			// The rebuild is handed to DesktopUtils.scheduleSwing rather than run inside the
			// callback; unlike setWidget it does not reapply the last selection.
			DesktopUtils.scheduleSwing(WidgetResourceTreeEditor.this::buildTree);
		}
	}

	/**
	 * For a container whose path splits into "", "panel", "gauge", the empty part is skipped,
	 * giving root, panel, gauge, and the name of each applicable property record is added under
	 * gauge.
	 */
	public static PathNode<String> buildResources(WidgetComponent widget) {
		PathNode<String> root = new PathNode<>("Widget Resources");
		for (String resource : widget.getContainers()) {
			// Containers that ObjectDiscovery excludes get no nodes at all.
			if (ObjectDiscovery.isExcludedResource(resource)) continue;

			List<String> path = Arrays.asList(NaPathUtils.split(resource));
			PathNode<String> current = root;
			for (String item : path) {
				if (item.isEmpty()) continue;
				current = current.findOrAdd(item);
			}
			for (GlgPropertyInfo info : widget.getResourceProperties(resource)) {
				GlgRecord record = info.getRecord();
				// Properties with no record, or where either the record or the info is not
				// applicable, get no node.
				if (record == null || !record.isApplicable() || !info.isApplicable()) {
					continue;
				}
				current.findOrAdd(record.getName());
			}
		}
		// Sorted once, after all containers and properties are in place.
		root.sort();
		return root;
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		resourceSplitPane = new JSplitPane();
		resourcePanel = new JPanel();
		resourceScroller = new JScrollPane();
		resourceTree = new JTree();
		refreshPanel = new JPanel();
		refreshButton = new JButton();

		setLayout(new BorderLayout());

		resourceSplitPane.setDividerLocation(200);
		resourceSplitPane.setDividerSize(7);
		resourceSplitPane.setName("resourceSplitPane"); // NOI18N

		resourcePanel.setName("resourcePanel"); // NOI18N
		resourcePanel.setOpaque(false);
		resourcePanel.setLayout(new BorderLayout());

		resourceScroller.setName("resourceScroller"); // NOI18N

		resourceTree.setLargeModel(true);
		resourceTree.setName("resourceTree"); // NOI18N
		resourceTree.setRowHeight(18);
		resourceTree.setShowsRootHandles(true);
		resourceScroller.setViewportView(resourceTree);

		resourcePanel.add(resourceScroller, BorderLayout.CENTER);

		refreshPanel.setName("refreshPanel"); // NOI18N
		refreshPanel.setOpaque(false);

		refreshButton.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/arrow-circle-double.png")));
		refreshButton.setText("Refresh");
		refreshButton.setMargin(new Insets(0, 0, 0, 0));
		refreshButton.setMinimumSize(new Dimension(90, 30));
		refreshButton.setName("refreshButton");
		refreshButton.setPreferredSize(new Dimension(90, 30));
		refreshButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				doRefresh(evt);
			}
		});
		refreshPanel.add(refreshButton);

		resourcePanel.add(refreshPanel, BorderLayout.PAGE_END);

		resourceSplitPane.setLeftComponent(resourcePanel);

		add(resourceSplitPane, BorderLayout.CENTER);

	}//GEN-END:initComponents

	/**
	 * Saves the selected paths before syncToGlgModel and setWidget rebuild the tree, then
	 * reselects them, replacing the selection that setWidget restored from lastSelection.
	 */
	private void doRefresh(ActionEvent evt) {//GEN-FIRST:event_doRefresh
		if (widget == null) return;
		TreePath[] paths = resourceTree.getSelectionPaths();
		widget.syncToGlgModel();
		setWidget(widget);
		resourceTree.setSelectionPaths(paths);
	}//GEN-LAST:event_doRefresh


	private void updateEditor(TreeSelectionEvent event) {
		// Pending edits are ended before the panel is cleared for the new resource.
		stopEditing();
		TreePath path = event.getPath();
		PathNode<?> node = (PathNode<?>) path.getLastPathComponent();
		TreeNode[] nodePath;

		// Only selections made outside setWidget are remembered.
		if (!loading) lastSelection = path;

		nodePath = node.getPath();

		StringBuilder name = new StringBuilder();

		// Starts at 1 to skip the root. For root, panel, gauge, value (a leaf) this builds
		// "panel/gauge/value"; for non-leaf gauge it builds "panel/gauge/", whose trailing slash
		// is stripped below.
		for (int i = 1; i < nodePath.length; i++) {
			TreeNode pNode = nodePath[i];
			name.append(pNode.toString());
			if (!pNode.isLeaf() || i + 1 < nodePath.length) {
				name.append("/");
			}
		}

		String resource = NaPathUtils.normalize(name);

		if (resource.endsWith("/")) {
			resource = resource.substring(0, resource.length() - 1);
		}

		WidgetComponent widget = getWidget();
		resourceView.clear();
		if (widget != null) {
			// Selecting the root gives an empty resource path, shown under the title "Resources".
			String displayTitle = resource.isEmpty() ? "Resources" : resource;
			List<GlgPropertyInfo> properties = widget.getResourceProperties(resource);

			// The panel receives a new list, not the one returned by the widget.
			resourceView.add(displayTitle, new ArrayList<>(properties));
		}
	}


	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JButton refreshButton;
	private JPanel refreshPanel;
	private JPanel resourcePanel;
	private JScrollPane resourceScroller;
	private JSplitPane resourceSplitPane;
	private JTree resourceTree;
	// End of variables declaration//GEN-END:variables

	private boolean loading = false;
	/**
	 * Last path picked by the user; kept across widget changes and reapplied by setWidget.
	 */
	private TreePath lastSelection = null;

	private WidgetComponent widget = null;
	/**
	 * One listener instance, so the remove in setWidget matches the earlier add.
	 */
	private final PropertyChangeListener structureListener = new StructureListener();
	private final GlgPropertyCategoryPanel resourceView = new GlgPropertyCategoryPanel();

}
