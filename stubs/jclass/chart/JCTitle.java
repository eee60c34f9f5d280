// Stand-in for the JClass chart library (jclass.chart title, as returned by JCChart.getHeader()): a
// label above the chart, shown only while it has text.
package jclass.chart;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class JCTitle extends JLabel {

    private static final long serialVersionUID = 1L;

    private int borderType;
    private int borderWidth;

    JCTitle() {
        setOpaque(true);
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        setVisible(text != null && !text.isEmpty());
    }

    public void setBorderType(int type) {
        borderType = type;
        setBorder(JCChart.border(borderType, borderWidth));
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        setBorder(JCChart.border(borderType, borderWidth));
    }
}
