/*
 * Base panel for the log4j editors: commit does nothing unless a subclass overrides it to write
 * its fields into a model. The nested abstract class adds a typed getModel for editors bound to a
 * single node model.
 */
package com.sybero.desktop.logging.ui;

import com.sybero.util.ComponentUtils;

import java.awt.LayoutManager;

public class Log4jEditorPanel extends ComponentUtils.OpaquePanel
{
    public Log4jEditorPanel()
    {
        super();
    }
    public Log4jEditorPanel(LayoutManager mgr)
    {
        super(mgr);
    }

    public void commit()
    {
        ;
    }

    public static abstract class Log4ModelEditorPanel<T extends Log4jConfiguration.NodeModel> extends Log4jEditorPanel
    {
        public Log4ModelEditorPanel()
        {
            super();
        }
        public Log4ModelEditorPanel(LayoutManager mgr)
        {
            super(mgr);
        }

        public abstract T getModel();
    }
}
