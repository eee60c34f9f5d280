// Stand-in for the JClass chart library (jclass.chart.EventTrigger): a mouse modifier mask and the
// interactive action it starts. The stand-in keeps triggers on the chart but maps no action to them;
// user changes (zoom) are governed by JCChart.setAllowUserChanges.
package jclass.chart;

public class EventTrigger {

    private final int modifiers;
    private final int action;

    public EventTrigger(int modifiers, int action) {
        this.modifiers = modifiers;
        this.action = action;
    }

    @Override
    public String toString() {
        return "EventTrigger[modifiers=" + modifiers + ", action=" + action + "]";
    }
}
