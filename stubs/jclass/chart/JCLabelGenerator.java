// Stand-in for the JClass chart library (jclass.chart.JCLabelGenerator): makes the tick labels of an axis.
package jclass.chart;

public interface JCLabelGenerator {

    /**
     * @param value the tick value
     * @param index the position of the tick on the axis, from 0
     * @return the label; its toString() is drawn
     */
    Object makeLabel(double value, int index);
}
