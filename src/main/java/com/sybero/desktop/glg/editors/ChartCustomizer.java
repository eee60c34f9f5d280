/*
 * Builds the customization panel for a RealtimeChartComponent. A column of toggle buttons on the
 * left switches a CardLayout between property editors for the chart, its plots, its X axis and its
 * Y axes, and the whole panel is inserted as the first tab, ahead of the inherited resource tab.
 * setWidget binds the chart and X axis editors to the chart's property models and reloads the plot
 * and Y axis lists from the chart; selecting a list entry then binds the plot or Y axis editor to
 * that entry. The Add and Remove buttons change the chart itself and then update the local list
 * models, and property change events from the chart trigger a deferred refresh of both lists.
 */
package com.sybero.desktop.glg.editors;

import com.sybero.desktop.config.PropertyView;
import com.sybero.desktop.glg.widgets.PlotComponent;
import com.sybero.desktop.glg.widgets.RealtimeChartComponent;
import com.sybero.desktop.glg.widgets.YAxisComponent;
import com.sybero.desktop.ui.AutoSizeJList;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.util.ArrayListModel;
import com.sybero.util.ui.Editable;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.Optional;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * UI Component that modifies {@link RealtimeChartComponent} model.
 * This component includes {@link PropertyView}s for the model's chart, plot and axis properties, along with a
 * view of the model's resources.
 *
 */

public class ChartCustomizer extends BaseCustomizer<RealtimeChartComponent> implements ListSelectionListener
{
	private static final long serialVersionUID = 1313926626190588347L;

	/** Creates a new instance of ChartCustomizer */
	public ChartCustomizer()
	{
		// Runs after the superclass constructor and this class's field initializers, so plots and
		// yAxes already exist when the lists are built on them; this private initComponents is a
		// separate method from the base class's private one of the same name.
		initComponents();
		// chartPanel and xAxisPanel use BorderLayout, so adding without a constraint puts each
		// PropertyView in the center.
		chartPanel.add(chartView);
		xAxisPanel.add(xaxisView);
		// This object listens to both lists; valueChanged tells them apart by event source.
		plotList.addListSelectionListener(this);
		yAxisList.addListSelectionListener(this);
        // One renderer with the look-and-feel label font is shared by both lists;
        // DefaultListCellRenderer shows each entry's toString text.
        DefaultListCellRenderer listRenderer = new DefaultListCellRenderer();
        Font labelFont = UIManager.getFont("Label.font");
        listRenderer.setFont(labelFont);
        plotList.setCellRenderer(listRenderer);
		// The editors go on the right side of the split panes, while the generated code already
		// placed each list and its buttons on the left.
		plotSplitter.setRightComponent(plotView);
        yAxisList.setCellRenderer(listRenderer);
		yAxisSplitter.setRightComponent(yaxisView);
		// The cast holds because initComponents gave editorPanel a CardLayout; doContextSelect
		// uses it to flip cards.
		cards = (CardLayout) editorPanel.getLayout();
		// Index 0 places this tab before the Resource View tab that the base constructor added,
		// and selecting it makes it the visible tab.
		insertTab("Chart Customizer", customEditorPanel, 0);
		tabs.setSelectedIndex(0);
	}

	/**
	 * Stops editing of all <code>Editable</code> components under {@link #customEditorPanel}
	 */
	@Override
	public void stopEditing()
	{
		// Walks the custom editor tree first, then the base call covers the resource view.
		DesktopUtils.forEach(customEditorPanel, (comp) -> {
			if (comp instanceof Editable) ((Editable) comp).stopEditing();
		});
		super.stopEditing();
	}
	/**
	 *{@inheritDoc}
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Only property names that DesktopUtils accepts trigger a refresh; every other event is
		// ignored.
		if (DesktopUtils.isPropertyEvent(evt.getPropertyName())) {
			// The refresh is posted to the event dispatch thread, because the event may arrive on
			// any thread and Swing components must be updated there.
			SwingUtilities.invokeLater(() -> {
				((AutoSizeJList) plotList).fireContentsChanged();
				((AutoSizeJList)yAxisList).fireContentsChanged();
			});
		}

	}

	/**
	 * {@inheritDoc}
	 * @param chart the model to edit.
	 */
	@Override
	public void setWidget(RealtimeChartComponent chart)
	{
		// Detaches the old chart's property models from all four editors before the base class
		// swaps listeners, so no view keeps editing a chart that has been replaced.
		if (getWidget() != null) {
			chartView.setModel(null);
			plotView.setModel(null);
			xaxisView.setModel(null);
			yaxisView.setModel(null);
		}
		// The base call moves this listener from the old chart to the new one, hands the chart to
		// the resource view, and calls clear when chart is null.
		super.setWidget(chart);
        if (chart != null) {
			// setSelected changes only the button state and fires no ActionEvent, so
			// doContextSelect does not run here and the card being shown is left as it was.
			chartCtx.setSelected(true);
			// Only the chart and X axis editors are bound here; the plot and Y axis editors are
			// bound through list selection once the lists reload.
			chartView.setModel(chart.getPropertyModel());
			xaxisView.setModel(chart.getXAxis().getPropertyModel());
        }
		// Both loads also run for a null chart, in which case they simply empty the lists.
		loadPlots();
		loadYAxis();
	}

	/**
	 * Binds the plot or Y axis editor to whichever entry is now selected in the list that fired
	 * the event.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		Object source = e.getSource();
		// Events fired while a selection is still being adjusted are skipped, so the editor
		// rebinds once per final selection.
		if (!e.getValueIsAdjusting()) {
			if (source == plotList) {
				PlotComponent plot = plotList.getSelectedValue();
				// A null selection, such as after the list has been emptied, unbinds the plot
				// editor.
				if (plot == null) {
					plotView.setModel(null);
				}else {
					plotView.setModel(plot.getPropertyModel());
				}
			} else if (source == yAxisList){
				YAxisComponent yAxis = yAxisList.getSelectedValue();
				if (yAxis == null) {
					yaxisView.setModel(null);
				} else {
					// The first Y axis cannot be removed from this view: selecting it disables
					// Remove, and selecting any other axis enables it. A null selection leaves the
					// button as it was.
					removeYAxis.setEnabled(yAxis != yAxes.get(0));
					yaxisView.setModel(yAxis.getPropertyModel());
				}
			}
		}
	}

	/**
	 * Called by the base setWidget when the widget becomes null; unbinds all four editors.
	 */
	protected void clear()
	{
		super.clear();
		chartView.setModel(null);
		plotView.setModel(null);
		xaxisView.setModel(null);
		yaxisView.setModel(null);
	}
	/** This method is called from within the constructor to
	 * initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is
	 * always regenerated by the Form Editor.
	 */
	// <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
	private void initComponents()
	{
        // Builds the layout: a left column of context toggles and a center CardLayout holding one
        // card per context.
        contextSelectionGroup = new ButtonGroup();
        customEditorPanel = new JPanel();
        contextSelectionPanel = new JPanel();
        chartCtx = new JToggleButton();
        plotCtx = new JToggleButton();
        xAxisCtx = new JToggleButton();
        yAxisCtx = new JToggleButton();
        // Zero-height-growth filler with a very large maximum width; given weighty 1.0 below, it
        // takes the spare height so the toggles stay at the top.
        filler2 = new Box.Filler(new Dimension(0, 10), new Dimension(0, 10), new Dimension(32767, 10));
        editorPanel = new JPanel();
        chartPanel = new JPanel();
        plotPanel = new JPanel();
        plotSplitter = new JSplitPane();
        plotCtrlPanel = new JPanel();
        plotListScroller = new JScrollPane();
        // The list views are built directly on the plots and yAxes models, so changes to those
        // models show up in the lists.
        plotList = new AutoSizeJList<PlotComponent>(plots);
        plotButtonPanel = new JPanel();
        filler1 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(0, 0));
        addPlot = new JButton();
        removePlot = new JButton();
        xAxisPanel = new JPanel();
        yAxisPanel = new JPanel();
        yAxisSplitter = new JSplitPane();
        yaxisCtrlPanel = new JPanel();
        yAxisScoller = new JScrollPane();
        yAxisList = new AutoSizeJList<YAxisComponent>(yAxes);
        yAxisButtonPanel = new JPanel();
        filler3 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(0, 32767));
        addYAxis = new JButton();
        removeYAxis = new JButton();

        customEditorPanel.setName("customEditorPanel"); // NOI18N
        customEditorPanel.setLayout(new BorderLayout());

        contextSelectionPanel.setBorder(BorderFactory.createTitledBorder(null, "", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.BELOW_TOP));
        contextSelectionPanel.setMinimumSize(new Dimension(100, 632));
        contextSelectionPanel.setName("contextSelectionPanel"); // NOI18N
        contextSelectionPanel.setOpaque(false);
        contextSelectionPanel.setPreferredSize(new Dimension(100, 632));
        contextSelectionPanel.setLayout(new GridBagLayout());

        // The ButtonGroup keeps at most one context toggle selected at a time.
        contextSelectionGroup.add(chartCtx);
        chartCtx.setSelected(true);
        chartCtx.setText("Chart");
        // Each toggle's action command equals the name its card is registered under in
        // editorPanel, so doContextSelect can pass it straight to CardLayout.show; changing one
        // without the other breaks the switch.
        chartCtx.setActionCommand("chartPanel");
        chartCtx.setFocusPainted(false);
        chartCtx.setFocusable(false);
        chartCtx.setMargin(new Insets(2, 2, 2, 2));
        chartCtx.setMinimumSize(new Dimension(81, 35));
        chartCtx.setName("chartCtx"); // NOI18N
        chartCtx.setPreferredSize(new Dimension(81, 35));
        // All four toggles share the doContextSelect handler.
        chartCtx.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                ChartCustomizer.this.doContextSelect(event);
            }
        });
        GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
        gridBagConstraints_1.gridx = 0;
        gridBagConstraints_1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_1.weightx = 1.0;
        // Only the first toggle gets a 5-pixel top inset; the others use 2.
        gridBagConstraints_1.insets = new Insets(5, 0, 0, 0);
        contextSelectionPanel.add(chartCtx, gridBagConstraints_1);

        contextSelectionGroup.add(plotCtx);
        plotCtx.setText("Plots");
        plotCtx.setActionCommand("plotPanel");
        plotCtx.setFocusPainted(false);
        plotCtx.setFocusable(false);
        plotCtx.setMargin(new Insets(2, 2, 2, 2));
        plotCtx.setMinimumSize(new Dimension(81, 35));
        plotCtx.setName("plotCtx"); // NOI18N
        plotCtx.setPreferredSize(new Dimension(81, 35));
        plotCtx.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                ChartCustomizer.this.doContextSelect(event);
            }
        });
        GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();
        gridBagConstraints_2.gridx = 0;
        gridBagConstraints_2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_2.weightx = 1.0;
        gridBagConstraints_2.insets = new Insets(2, 0, 0, 0);
        contextSelectionPanel.add(plotCtx, gridBagConstraints_2);

        contextSelectionGroup.add(xAxisCtx);
        xAxisCtx.setText("X Axis");
        xAxisCtx.setActionCommand("xAxisPanel");
        xAxisCtx.setFocusPainted(false);
        xAxisCtx.setFocusable(false);
        xAxisCtx.setMargin(new Insets(2, 2, 2, 2));
        xAxisCtx.setMinimumSize(new Dimension(81, 35));
        xAxisCtx.setName("xAxisCtx"); // NOI18N
        xAxisCtx.setPreferredSize(new Dimension(81, 35));
        xAxisCtx.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                ChartCustomizer.this.doContextSelect(event);
            }
        });
        GridBagConstraints gridBagConstraints_3 = new GridBagConstraints();
        gridBagConstraints_3.gridx = 0;
        gridBagConstraints_3.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_3.weightx = 1.0;
        gridBagConstraints_3.insets = new Insets(2, 0, 0, 0);
        contextSelectionPanel.add(xAxisCtx, gridBagConstraints_3);

        contextSelectionGroup.add(yAxisCtx);
        yAxisCtx.setText("Y Axis");
        yAxisCtx.setActionCommand("yAxisPanel");
        yAxisCtx.setFocusPainted(false);
        yAxisCtx.setFocusable(false);
        yAxisCtx.setMargin(new Insets(2, 2, 2, 2));
        yAxisCtx.setMinimumSize(new Dimension(81, 35));
        yAxisCtx.setName("yAxisCtx"); // NOI18N
        yAxisCtx.setPreferredSize(new Dimension(81, 35));
        yAxisCtx.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                ChartCustomizer.this.doContextSelect(event);
            }
        });
        GridBagConstraints gridBagConstraints_4 = new GridBagConstraints();
        gridBagConstraints_4.gridx = 0;
        gridBagConstraints_4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_4.weightx = 1.0;
        gridBagConstraints_4.insets = new Insets(2, 0, 0, 0);
        contextSelectionPanel.add(yAxisCtx, gridBagConstraints_4);

        filler2.setName("filler2"); // NOI18N
        GridBagConstraints gridBagConstraints_5 = new GridBagConstraints();
        gridBagConstraints_5.gridx = 0;
        gridBagConstraints_5.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_5.weightx = 1.0;
        gridBagConstraints_5.weighty = 1.0;
        contextSelectionPanel.add(filler2, gridBagConstraints_5);

        customEditorPanel.add(contextSelectionPanel, BorderLayout.WEST);

        // doContextSelect casts this border to TitledBorder and rewrites its title, so it must
        // stay a TitledBorder.
        editorPanel.setBorder(BorderFactory.createTitledBorder(null, "Chart Editor", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.BELOW_TOP, new Font("Arial", Font.BOLD, 12)));
        editorPanel.setName("editorPanel"); // NOI18N
        editorPanel.setOpaque(false);
        // CardLayout with 7-pixel horizontal and vertical gaps; the first card added, chartPanel,
        // is the one shown initially.
        editorPanel.setLayout(new CardLayout(7, 7));

        chartPanel.setName("chartPanel"); // NOI18N
        chartPanel.setOpaque(false);
        chartPanel.setLayout(new BorderLayout());
        editorPanel.add(chartPanel, "chartPanel");

        plotPanel.setName("plotPanel"); // NOI18N
        plotPanel.setOpaque(false);
        plotPanel.setLayout(new BorderLayout());

        plotSplitter.setDividerSize(10);
        plotSplitter.setName("plotSplitter"); // NOI18N
        plotSplitter.setOneTouchExpandable(true);

        plotCtrlPanel.setName("plotCtrlPanel"); // NOI18N
        plotCtrlPanel.setLayout(new BorderLayout());

        plotListScroller.setName("plotListScroller"); // NOI18N

        // Single selection keeps getSelectedValue and getSelectedIndex unambiguous for the remove
        // and reload logic.
        plotList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        plotList.setName("plotList"); // NOI18N
        plotListScroller.setViewportView(plotList);

        plotCtrlPanel.add(plotListScroller, BorderLayout.CENTER);

        plotButtonPanel.setName("plotButtonPanel"); // NOI18N
        plotButtonPanel.setLayout(new GridBagLayout());

        filler1.setName("filler1"); // NOI18N
        GridBagConstraints gridBagConstraints_6 = new GridBagConstraints();
        gridBagConstraints_6.gridy = 0;
        // weightx 1.0 lets the filler take the spare width, pushing Add and Remove to the right of
        // the button row.
        gridBagConstraints_6.fill = GridBagConstraints.BOTH;
        gridBagConstraints_6.weightx = 1.0;
        plotButtonPanel.add(filler1, gridBagConstraints_6);

        addPlot.setText("Add");
        addPlot.setMargin(new Insets(2, 2, 2, 2));
        addPlot.setMaximumSize(new Dimension(65, 30));
        addPlot.setMinimumSize(new Dimension(65, 30));
        addPlot.setName("addPlot"); // NOI18N
        addPlot.setPreferredSize(new Dimension(65, 30));
        // Add and Remove share doPlotChange, which tells them apart by event source.
        addPlot.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                ChartCustomizer.this.doPlotChange(event);
            }
        });
        GridBagConstraints gridBagConstraints_7 = new GridBagConstraints();
        gridBagConstraints_7.gridy = 0;
        gridBagConstraints_7.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_7.insets = new Insets(0, 5, 0, 0);
        plotButtonPanel.add(addPlot, gridBagConstraints_7);

        removePlot.setText("Remove");
        removePlot.setMargin(new Insets(2, 2, 2, 2));
        removePlot.setMaximumSize(new Dimension(65, 30));
        removePlot.setMinimumSize(new Dimension(65, 30));
        removePlot.setName("removePlot"); // NOI18N
        removePlot.setPreferredSize(new Dimension(65, 30));
        removePlot.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                ChartCustomizer.this.doPlotChange(event);
            }
        });
        GridBagConstraints gridBagConstraints_8 = new GridBagConstraints();
        gridBagConstraints_8.gridy = 0;
        gridBagConstraints_8.anchor = GridBagConstraints.NORTHWEST;
        plotButtonPanel.add(removePlot, gridBagConstraints_8);

        plotCtrlPanel.add(plotButtonPanel, BorderLayout.PAGE_END);

        plotSplitter.setLeftComponent(plotCtrlPanel);

        plotPanel.add(plotSplitter, BorderLayout.CENTER);

        editorPanel.add(plotPanel, "plotPanel");

        xAxisPanel.setName("xAxisPanel"); // NOI18N
        xAxisPanel.setOpaque(false);
        xAxisPanel.setLayout(new BorderLayout());
        editorPanel.add(xAxisPanel, "xAxisPanel");

        yAxisPanel.setName("yAxisPanel"); // NOI18N
        yAxisPanel.setOpaque(false);
        yAxisPanel.setLayout(new BorderLayout());

        yAxisSplitter.setDividerSize(10);
        yAxisSplitter.setName("yAxisSplitter"); // NOI18N
        yAxisSplitter.setOneTouchExpandable(true);

        yaxisCtrlPanel.setMinimumSize(new Dimension(25, 168));
        yaxisCtrlPanel.setName("yaxisCtrlPanel"); // NOI18N
        yaxisCtrlPanel.setLayout(new GridBagLayout());

        yAxisScoller.setName("yAxisScoller"); // NOI18N

        yAxisList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        yAxisList.setName("yAxisList"); // NOI18N
        yAxisScoller.setViewportView(yAxisList);

        // The scroller gets all spare space in the Y axis control column, while the button row
        // below fills only its own cell.
        GridBagConstraints gridBagConstraints_9 = new GridBagConstraints();
        gridBagConstraints_9.gridx = 0;
        gridBagConstraints_9.fill = GridBagConstraints.BOTH;
        gridBagConstraints_9.weightx = 1.0;
        gridBagConstraints_9.weighty = 1.0;
        yaxisCtrlPanel.add(yAxisScoller, gridBagConstraints_9);

        yAxisButtonPanel.setName("yAxisButtonPanel"); // NOI18N
        yAxisButtonPanel.setLayout(new GridBagLayout());

        filler3.setName("filler3"); // NOI18N
        GridBagConstraints gridBagConstraints_10 = new GridBagConstraints();
        gridBagConstraints_10.gridy = 0;
        gridBagConstraints_10.fill = GridBagConstraints.BOTH;
        gridBagConstraints_10.weightx = 1.0;
        yAxisButtonPanel.add(filler3, gridBagConstraints_10);

        addYAxis.setText("Add");
        addYAxis.setMargin(new Insets(2, 2, 2, 2));
        addYAxis.setMaximumSize(new Dimension(65, 30));
        addYAxis.setMinimumSize(new Dimension(65, 30));
        addYAxis.setName("addYAxis"); // NOI18N
        addYAxis.setPreferredSize(new Dimension(65, 30));
        addYAxis.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                ChartCustomizer.this.doYAxisChange(event);
            }
        });
        GridBagConstraints gridBagConstraints_11 = new GridBagConstraints();
        gridBagConstraints_11.gridy = 0;
        gridBagConstraints_11.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_11.insets = new Insets(0, 5, 0, 0);
        yAxisButtonPanel.add(addYAxis, gridBagConstraints_11);

        removeYAxis.setText("Remove");
        removeYAxis.setMargin(new Insets(2, 2, 2, 2));
        removeYAxis.setMaximumSize(new Dimension(65, 30));
        removeYAxis.setMinimumSize(new Dimension(65, 30));
        removeYAxis.setName("removeYAxis"); // NOI18N
        removeYAxis.setPreferredSize(new Dimension(65, 30));
        removeYAxis.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                ChartCustomizer.this.doYAxisChange(event);
            }
        });
        GridBagConstraints gridBagConstraints_12 = new GridBagConstraints();
        gridBagConstraints_12.gridy = 0;
        gridBagConstraints_12.anchor = GridBagConstraints.NORTHWEST;
        yAxisButtonPanel.add(removeYAxis, gridBagConstraints_12);

        GridBagConstraints gridBagConstraints_13 = new GridBagConstraints();
        gridBagConstraints_13.gridx = 0;
        gridBagConstraints_13.fill = GridBagConstraints.BOTH;
        yaxisCtrlPanel.add(yAxisButtonPanel, gridBagConstraints_13);

        yAxisSplitter.setLeftComponent(yaxisCtrlPanel);

        yAxisPanel.add(yAxisSplitter, BorderLayout.CENTER);

        editorPanel.add(yAxisPanel, "yAxisPanel");

        customEditorPanel.add(editorPanel, BorderLayout.CENTER);

        setOpaque(false);
        // The base class ignores setLayout once its constructor has finished, so this call leaves
        // the panel's layout unchanged.
        setLayout(new BorderLayout(5, 0));
    }// </editor-fold>//GEN-END:initComponents


	// Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton addPlot;
    private JButton addYAxis;
    private JToggleButton chartCtx;
    private JPanel chartPanel;
    private ButtonGroup contextSelectionGroup;
    private JPanel contextSelectionPanel;
    private JPanel customEditorPanel;
    private JPanel editorPanel;
    private Box.Filler filler1;
    private Box.Filler filler2;
    private Box.Filler filler3;
    private JPanel plotButtonPanel;
    private JPanel plotCtrlPanel;
    private JToggleButton plotCtx;
    private JList<PlotComponent> plotList;
    private JScrollPane plotListScroller;
    private JPanel plotPanel;
    private JSplitPane plotSplitter;
    private JButton removePlot;
    private JButton removeYAxis;
    private JToggleButton xAxisCtx;
    private JPanel xAxisPanel;
    private JPanel yAxisButtonPanel;
    private JToggleButton yAxisCtx;
    private JList<YAxisComponent> yAxisList;
    private JPanel yAxisPanel;
    private JScrollPane yAxisScoller;
    private JSplitPane yAxisSplitter;
    private JPanel yaxisCtrlPanel;
    private final PropertyView chartView = new PropertyView();
    private final PropertyView plotView = new PropertyView();
    private final PropertyView xaxisView = new PropertyView();
    private final PropertyView yaxisView = new PropertyView();
    /**
     * Final, but assigned in the constructor from editorPanel's layout after initComponents has
     * created it.
     */
    private final CardLayout cards;
	// End of variables declaration//GEN-END:variables
	private final ArrayListModel<PlotComponent> plots = new ArrayListModel<>();
	private final ArrayListModel<YAxisComponent> yAxes = new ArrayListModel<>();

	/**
	 * Adding creates the plot through the chart and appends it to the list model without changing
	 * the selection. Removing drops the selected plot from the chart and reloads the list so it
	 * matches the chart again; Remove with nothing selected does nothing.
	 */
	private void doPlotChange(ActionEvent evt)
	{
		RealtimeChartComponent chart = getWidget();
		if (evt.getSource() == addPlot) {
			// The chart creates the plot, and the new entry is appended at the end of the list
			// model instead of reloading the list from the chart.
			PlotComponent plot = chart.addPlot();
			plots.add(plot);
		} else {
			PlotComponent plot = plotList.getSelectedValue();
			if (plot != null) {
				chart.removePlot(plot);
				loadPlots();
			}
		}
	}

	/**
	 * Shows the card named by the clicked toggle's action command and retitles the border from the
	 * toggle's text. For example, clicking Plots shows the plotPanel card with the title Plots
	 * Editor. The repaint is needed because changing a border title does not redraw the panel.
	 */
	private void doContextSelect(ActionEvent evt)
	{
		AbstractButton sender = (AbstractButton) evt.getSource();
		String context = sender.getActionCommand();
		TitledBorder border = (TitledBorder)editorPanel.getBorder();
		cards.show(editorPanel, context);
		border.setTitle(sender.getText() + " Editor");
		editorPanel.repaint();
	}

	/**
	 * Same add and remove flow as doPlotChange, applied to the chart's Y axes and the yAxes model.
	 */
	private void doYAxisChange(ActionEvent evt)
	{
		RealtimeChartComponent chart = getWidget();
		if (evt.getSource() == addYAxis) {
			YAxisComponent ax = chart.addYAxis();
			yAxes.add(ax);
		} else {
			YAxisComponent ax = yAxisList.getSelectedValue();
			if (ax != null) {
				// Removal goes to the chart first; loadYAxis then rebuilds the list from the
				// chart's current axes.
				chart.removeYAxis(ax);
				loadYAxis();
			}
		}
	}

	/**
	 * Reloads the plot list from the current widget and picks a selection from the index that was
	 * selected before the reload. A previous index of -1 or 0 selects the first plot, or nothing
	 * if the list is empty. A higher index selects the entry just before it, so removing the plot
	 * at index 3 leaves index 2 selected. Any exception from setting the selection is ignored.
	 */
	private void loadPlots()
   {
       int index = plotList.getSelectedIndex();
       plots.clear();
       Optional.ofNullable(getWidget()).ifPresent((lc) -> plots.addAll(lc.getPlots()));

		try {
			if (index <= 0) {
				index = plots.size() > 0 ? 0 : -1;
			} else --index;
			plotList.setSelectedIndex(index);
		} catch (Exception ex) { }
   }
	/**
	 * Same reload for Y axes, but a previous index of 0 or more is requested again unchanged. Only
	 * when nothing was selected does it select the first axis, or stay at -1 for an empty list.
	 * For example, after removing the axis at index 1 of three, index 1 is requested again and now
	 * names the axis that followed it.
	 */
	private void loadYAxis()
	{
		int index = yAxisList.getSelectedIndex();
		yAxes.clear();
		Optional.ofNullable(getWidget()).ifPresent((lc) -> yAxes.addAll(lc.getYAxisList()));
		try {
			if (index < 0) index = yAxes.size() > 0 ? 0 : index;
			yAxisList.setSelectedIndex(index);
		} catch (Exception ex) { }
	}

}
