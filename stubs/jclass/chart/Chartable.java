// Stand-in for the JClass chart library (jclass.chart.Chartable): the data a chart draws.
package jclass.chart;

import java.util.Vector;

/**
 * Chart data as rows. The stand-in draws the layout the program uses (interpretation 0): row 0
 * holds the x values shared by all series, row s+1 the y values of series s. A source that is
 * also a {@link java.util.Observable} is watched, and each notification redraws the chart.
 */
public interface Chartable {

    int getDataInterpretation();

    Object getDataItem(int row, int column);

    Vector getRow(int row);

    int getNumRows();

    String[] getPointLabels();

    String getName();

    String getSeriesName(int series);

    String getSeriesLabel(int series);
}
