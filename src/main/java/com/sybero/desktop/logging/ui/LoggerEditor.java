/*
 * Shows one check box for each visible appender that a logger can send to. The list holds the refs
 * the logger already has, plus new refs made for every other configured appender, sorted by name
 * with case ignored. Ticking a box adds its ref to the logger model, and unticking removes it;
 * both fire propertyValue so listeners know the configuration changed.
 */
package com.sybero.desktop.logging.ui;

import com.sybero.util.ComponentUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LoggerEditor extends Log4jEditorPanel.Log4ModelEditorPanel<Log4jConfiguration.LoggerModel>
{
    private final Log4jConfiguration.LoggerModel model;

    public LoggerEditor(Log4jConfiguration.LoggerModel mdl, Log4jConfiguration config)
    {
        super();
        setLayout(new BorderLayout(7, 7));
        model = mdl;

        JPanel body = new ComponentUtils.OpaquePanel(new GridLayout(0, 1));

        List<Log4jConfiguration.AppenderModel> models = new LinkedList<>(config.getAppenders());

        Map<String, Log4jConfiguration.AppenderModel> appenderModels = new LinkedHashMap<>();

        // Keyed by appender name. A second appender with the same name replaces the first but
        // keeps its place in the order.
        for(Log4jConfiguration.AppenderModel m : models)
        {
            appenderModels.put(m.getName(), m);
        }

        List<Log4jConfiguration.AppenderRefModel> appenders = new LinkedList<>(model.getAppenders());

        // Dropping the names the logger already references leaves only the appenders it lacks, so
        // none is offered twice.
        for(Log4jConfiguration.AppenderRefModel ref : model.getAppenders())
        {
            appenderModels.remove(ref.getRef());
        }

        for(Map.Entry<String,Log4jConfiguration.AppenderModel> e : appenderModels.entrySet())
        {
            appenders.add(e.getValue().create(config.getDocument()));
        }

        // Case-insensitive, so refs "b", "A" and "c" come out as A, b, c.
        Collections.sort(appenders, (Log4jConfiguration.AppenderRefModel o1, Log4jConfiguration.AppenderRefModel o2) -> o1.getRef().compareToIgnoreCase(o2.getRef()));

        for(Log4jConfiguration.AppenderRefModel ref : appenders)
        {
            if(ref.isVisible())
            {
                String text = ref.toString();

                JCheckBox cb = new ComponentUtils.OpaqueCheckBox(text);
                // The listener captures this ref, so each box always adds or removes its own ref.
                cb.addActionListener(e -> {
                    if(cb.isSelected())
                    {
                        model.add(ref);
                    }
                    else
                    {
                        ref.remove();
                    }
                    firePropertyChange("propertyValue", false, true);
                });
                // A box starts ticked when the ref's root node has a parent. setSelected fires no
                // action event, so this initial state does not change the model.
                cb.setSelected(ref.getRoot().getParentNode() != null);

                appenderModels.remove(ref.getRef());

                // Stores the ref on the box so code that walks the check boxes can get back to it.
                cb.putClientProperty("AppenderRefModel", ref);
                body.add(cb);
            }
        }

        JLabel head = new JLabel("Log to:");
        head.setToolTipText("Appenders the logger sends to.");
        add(head, BorderLayout.NORTH);
        add(body, BorderLayout.CENTER);
    }

    @Override
    public Log4jConfiguration.LoggerModel getModel()
    {
        return model;
    }
}
