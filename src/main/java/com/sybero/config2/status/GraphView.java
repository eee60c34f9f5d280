package com.sybero.config2.status;

import com.sybero.config2.ConfigurationModel;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.util.TabManager;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;

/**
 * This applet view displays time-based graphs of previous status values.
 * 
 */
public class GraphView<ModelType extends ConfigurationModel> extends AbstractStatusView<ModelType> {
	protected final JTabbedPane tabs = new JTabbedPane();
	protected TabManager manager = null;
	protected final JCheckBox enablePollingBox = new JCheckBox( "Display Graphing" );

	/**
	 * Creates the view with its tabs and the graphing check box.
	 */
	public GraphView() {
		super( new BorderLayout() );
		setName( "Form" );
		setBackground( ConfigurationUtilities.NA_BACKGROUND );
		tabs.setName( "tabs" );
		add( tabs, BorderLayout.CENTER );
		// this view enabled via checkbox in view tab
		enablePollingBox.setOpaque( false );
		add( enablePollingBox, BorderLayout.NORTH );
		enablePollingBox.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				// The check box drives the whole view's enablement, which also records the choice
				// for the model's class.
				setEnabled( enablePollingBox.isSelected() );
			}
		} );
	}

	/**
	 * Passes the interval on to every graph panel.
	 * @param i is the number of intervals to display.
	 */
	public void setInterval( int i ) {
		Component[] tab = tabs.getComponents();
		for( int j = 0; j < tab.length; j++ ) {
			((GraphPanel)tab[j]).setInterval( i );
		}
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "GraphView";
	}

	/**
	 * @see java.awt.Component#setEnabled(boolean)
	 */
	public void setEnabled( boolean enabled ) {
		super.setEnabled( enabled );
		tabs.setVisible( enabled );
		// The flag is keyed by the model's class, so all models of one class share one graphing
		// setting; reconfigure reads it back.
		ConfigurationModel model = getModel();
		if ( null != model ) {
			// indicate model's current graphing enablement
			putClientProperty( model.getClass(), enabled ? Boolean.TRUE : Boolean.FALSE );
		}
	}
	
	/**
	 * Handle a change to the model during applet lifetime.
	 * @see com.sybero.config2.status.AbstractStatusView#reconfigure(com.sybero.config2.ConfigurationModel)
	 */
	protected void reconfigure( ModelType model ) {
		try {
			// Keep the selected tab before the tabs are rebuilt so it can be restored afterwards.
			int index = tabs.getSelectedIndex();
			ConfigurationUtilities.dispose( tabs );
			tabs.removeAll();
			// For a null model getContainer hands back a new container.
			List remaining = getContainer( model ).values();

			// collect histories for enabled endpoints into one tab per endpoint
			@SuppressWarnings("unchecked")
			Map<String, GraphPanel> panels = model == null ? null : (Map<String, GraphPanel>)model.getValue( PROPERTY_GRAPH_PANELS );

			if ( panels == null ) {
				if ( model != null ) {
					// cache panels within model to reuse them
					model.setValue( PROPERTY_GRAPH_PANELS, panels = new LinkedHashMap<String, GraphPanel>() );
				} else {
					// use a map that stores nothing for a null model
					panels = new AlwaysEmptyMap();
				}
			}

			// With the AlwaysEmptyMap this is always true, and because put stores nothing, a null
			// model ends up with no tabs.
			if ( panels.isEmpty() ) {
				// panels have not been created yet, no graphs have been setup
				for ( Updatable u : new ArrayList<Updatable>( remaining ) ) {
					// Any entry that is not a GraphModel aborts the rebuild with
					// IllegalArgumentException; the finally block still resets enablement.
					if ( u instanceof GraphModel ) {
						GraphPanel panel = new GraphPanel( (GraphModel)u );
						((GraphModel)u).addPropertyChangeListener( "hintApplicable", new ApplicabilityListener( (GraphModel)u ) );
						panels.put( u.getName(), panel );
					} else {
						throw new IllegalArgumentException( "GraphView must be provided with an array of type GraphModelInfo" );
					}
				}
			} else {
				// cycle through remaining and see if anything new is there
				for ( GraphModel u : new ArrayList<GraphModel>( remaining ) ) {
					// Panels are keyed by model name, so a model whose name is already cached
					// keeps its old panel, and cached panels are never removed here.
					GraphPanel existingOne = panels.get( u.getName() );
					if ( existingOne == null ) {
						/*
						 * If the graph has not been added yet, then create a
						 * new graph panel and add it to the list sorted in the
						 * same order they are reported so we can keep track of
						 * the current selected graph panel
						 */
						GraphPanel panel = new GraphPanel( u );
						// The listener is added only when a panel is created, so a reused panel is
						// not registered twice.
						u.addPropertyChangeListener( "hintApplicable", new ApplicabilityListener( u ) );
						panels.put( u.getName(), panel );
					}
				}

			}
			Collection<GraphPanel> panelsC = panels.values();
			// A LinkedHashMap keeps insertion order, so tab order follows the order the models
			// were first seen.
			GraphPanel[] panelsA = panelsC.toArray( new GraphPanel[panelsC.size()] );

			// A new TabManager is built on every reconfigure; listeners look it up through
			// getManager, so they act on the current one.
			manager = new TabManager( tabs, panelsA );
			// set the visibility of the panes based on their model applicability
			for ( int i = 0; i < panelsA.length; i++ ) {
				GraphPanel pane = panelsA[i];
				// Hide tabs whose model is not applicable now; later changes arrive through
				// ApplicabilityListener.
				manager.setVisible( pane.getName(), pane.getModel().isApplicable() );
			}
			validate();
			// Restore the old selection only if it is still in range, e.g. index 3 with two tabs
			// keeps the default selection.
			if ( index >= 0 && index < tabs.getTabCount() ) {
				tabs.setSelectedIndex( index );
			}
		} finally {
			// Runs even when the rebuild throws, so the check box and tab visibility always match
			// the stored flag; a null model or no stored flag means disabled.
			Boolean enabled = model == null ? Boolean.FALSE : (Boolean)getClientProperty( model.getClass() );
			// presume initial value to be false
			if ( enabled != null && enabled ) {
				setEnabled( true );
				enablePollingBox.setSelected( true );
			} else {
				setEnabled( false );
				enablePollingBox.setSelected( false );
			}
		}
	}

	/**
	 * @return the manager
	 */
	protected TabManager getManager() {
		return manager;
	}

	/**
	 * If the model is not null, obtain the history container from the model and return it.
	 */
	@Override
	protected UpdatableContainer getContainer( ModelType model ) {
		// Falls back to an empty container when the model has no chart container, so callers never
		// get null.
		if ( model != null ) {
			UpdatableContainer result = (UpdatableContainer)model.getValue( "hintChartModel" );
			return result != null ? result : new UpdatableContainer();
		} else {
			return new UpdatableContainer();
		}
	}

	/**
	 * This listener class is used to detect the change in the applicability of
	 * the associated ChartModel. The applicability of the model might change
	 * over time and we will update the visibility of the graphs display based
	 * on this change.
	 * 
	 */
	private class ApplicabilityListener implements PropertyChangeListener {
		private final GraphModel model;

		/**
		 * Creates a listener for the given graph model.
		 * @param model the history information to bind to
		 */
		ApplicabilityListener( GraphModel model ) {
			this.model = model;
		}

		/**
		 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
		 */
		public void propertyChange( final PropertyChangeEvent evt ) {
			update();
		}

		/**
		 * Updates tab visibility to reflect the current applicability of the model
		 * associated with this listener.
		 */
		public void update() {
			getManager().setVisible( model.getName(), model.isApplicable() );
		}

	}

	/**
	 * This class represents specific panel information for graphing across multiple datasets.
	 */
	private static class GraphPanel extends JPanel {
		  /**
		   * Colors are indexed per dataset, or per series when there is one axis, so at most three
		   * can be colored.
		   */
		  private static final Color[] COLORS = new Color[]{ Color.blue, Color.green.darker().darker().darker(), Color.darkGray };

		/**
		 * @param model is the ChartModel to use for display and updates.
		 */
		GraphPanel( GraphModel model ) {
			super( new BorderLayout() );
			this.model = model;
			this.setName( this.model.getName() );

			XYPlot plot = new XYPlot();

			// Setup the Domain and Range axis
			DateAxis timeAxis = new DateAxis();
			plot.setDomainAxis( timeAxis );

			XYDataset[] data = model.getDatasets();

			/*
			 * Each dataset gets its own range axis; with a single dataset the
			 * axis is named after the model.
			 */
			boolean singleAxis = data.length < 2;
			for ( int i = 0; i < data.length; i++ ) {

				plot.setDataset( i, data[i] );
				NumberAxis axis = new NumberAxis( singleAxis ? this.model.getName() : data[i].getSeriesKey( 0 ).toString() );
				/*
				 * Change the label font size because the string can be
				 * very long.
				 */
				Font labelFont = axis.getLabelFont();
				axis.setLabel( singleAxis ? this.model.getName() : data[i].getSeriesKey( 0 ).toString() );
				axis.setLabelFont( new Font( labelFont.getFamily(), labelFont.getStyle(), 10 ) );

				plot.setRangeAxis( i, axis );
				plot.mapDatasetToRangeAxis( i, i );
				// All datasets share the one time axis 0, while dataset i uses range axis i.
				plot.mapDatasetToDomainAxis( i, 0 );

				// Lines on, shapes off.
				XYItemRenderer renderer = new XYLineAndShapeRenderer( true, false );

				renderer.setSeriesPaint( 0, COLORS[i] );

				renderer.setBaseStroke( new BasicStroke( 3.0f ) ); // default line width is 1
				plot.setRenderer( i, renderer );

				if ( singleAxis ) {
					/*
					 * This is a hack since there is only one axis. It assume the
					 * number of lines matches the number of plotted lines
					 */
					for ( int j = 0; j < plot.getSeriesCount(); j++ ) {
						plot.getRenderer().setSeriesPaint( j, COLORS[j] );
					}
				} else {
					// With several axes, each axis label and its ticks take the color of its
					// dataset's line, so the reader can pair axis and line.
					axis.setLabelPaint( COLORS[i] );
					axis.setTickLabelPaint( COLORS[i] );
				}
			}

			chart = new JFreeChart( plot );
			this.chartPanel = new ChartPanel( chart, true );
			add( this.chartPanel );

			// A non-empty dataset string overrides the label of the primary range axis.
			if ( data.length > 0 ) {
				String label = data[0].toString();
				if ( label.length() > 0 ) {
					plot.getRangeAxis().setLabel( label );
				}
			}
		}

		/**
		 * Passes the interval on to the model.
		 * 
		 * @param i is the interval to use.
		 */
		public void setInterval( int i ) {
			model.setInterval( i );
		}

		/**
		 * @return Returns the ChartModel used for this display.
		 */
		public GraphModel getModel() {
			return model;
		}

		/**
		 * @see javax.swing.JPanel#setEnabled(boolean)
		 */
		public void setEnabled( boolean enabled ) {
			super.setEnabled( enabled );
			// Disabling hides the chart but leaves the panel in its tab.
			chartPanel.setVisible( enabled );
		}

		private final GraphModel model;
		private final JFreeChart chart;
		private final ChartPanel chartPanel;
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Internal class used to ensure cached data is never used and that the
	 * updatable history always gets recreated.
	 * @see java.util.HashMap
	 */
	private static class AlwaysEmptyMap extends HashMap {
		/**
		 * @see java.util.HashMap#get(java.lang.Object)
		 */
		public Object get( Object arg0 ) {
			// never return a stored mapping
			return null;
		}

		/**
		 * @see java.util.HashMap#put(java.lang.Object, java.lang.Object)
		 */
		public Object put( Object key, Object value ) {
			// don't actually store any of the values
			return null;
		}
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Model value key under which the panels are cached between reconfigures.
	 */
	private static final String PROPERTY_GRAPH_PANELS = "cachedGraphPanels";
	private static final long serialVersionUID = 1L;
}
