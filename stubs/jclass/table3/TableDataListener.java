// Stand-in for the JClass table library (jclass.table3.TableDataListener): told when TableData changes.
package jclass.table3;

import java.util.EventListener;

public interface TableDataListener extends EventListener {

    void dataChanged(TableDataEvent event);
}
