package com.sybero.desktop.glg.widgets.graphs;

import com.sybero.desktop.config.AbstractGlgRecordProperty;
import com.sybero.desktop.glg.GlgRecord;
import com.sybero.desktop.glg.widgets.AbstractWidgetComponent;
import com.sybero.desktop.glg.widgets.SimpleComponent;
import com.sybero.desktop.logging.LoggingManager;

/**
 * Wraps one GLG record as a child component whose numeric value is held in a double property
 * registered as a resource; getValue and setValue both read and write through that property's
 * record.
 */
public class DataSample extends SimpleComponent {

	public DataSample(AbstractWidgetComponent glgParent, GlgRecord glgModel) {
        // Path and name are taken from the record itself, so the component mirrors the record it
        // wraps.
        super(glgModel.getResourcePath(), glgModel.getName(), glgParent, glgModel);
        LoggingManager.getDefault().standard();
        value = new AbstractGlgRecordProperty.GlgDoubleProperty(getRecord());
        addResource(value);
	}


    public final static String PROPERTY_VALUE = "Value";


    private final AbstractGlgRecordProperty.GlgDoubleProperty value;


    public Number getValue() {
    	return value.getRecord().getNumber();
    }


    public void setValue(Number valueVar) {
        this.value.getRecord().setValue(valueVar);
    }

}
