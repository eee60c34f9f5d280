/*
 * Models a GLG data group whose child count lives in the numeric "Factor" resource. Adding or
 * removing a component changes that count, then calls setupHierarchy and syncToGlgModel, and size
 * reads it back. Incoming values are written to the "EntryPoint" resource record, one write per
 * value, in order. The nested DataSampleGroup keeps its own list of DataSample wrappers, filled in
 * start from child resources whose names match a subclass pattern, and trims that list from the
 * end before lowering the count.
 */
package com.sybero.desktop.glg.widgets.graphs;

import com.genlogic.GlgObject;
import com.sybero.desktop.glg.GlgList;
import com.sybero.desktop.glg.GlgRecord;
import com.sybero.desktop.glg.widgets.AbstractWidgetComponent;
import com.sybero.desktop.glg.widgets.SimpleComponent;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.util.NaPathUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

public abstract class DataGroup<Contained extends SimpleComponent> extends SimpleComponent {

	public DataGroup(String resourcePath, AbstractWidgetComponent glgParent, GlgObject glgModel) {
        // The second argument is what NaPathUtils.dir derives from the same resource path.
        super(resourcePath, NaPathUtils.dir(resourcePath), glgParent, glgModel);
        LoggingManager.getDefault().standard();
	}

	static public abstract class DataSampleGroup extends DataGroup<DataSample> {

		public DataSampleGroup(String resourcePathVar, AbstractWidgetComponent glgParentVar, GlgObject glgModelVar) {
			super(resourcePathVar, glgParentVar, glgModelVar);
		}
		
		@Override public void start() {
			super.start();
			// collect the child resources whose names match the sample pattern
			String regex = getRegEx();
			GlgRecord record = getRecord();
            // Scans every child resource of this group's record and skips resources with a null
            // name; the list is not cleared first, so each call to start appends the matches it
            // finds.
            for (GlgObject glgResource : new GlgList(record)) {
            	String rname = glgResource.GetObjectName();
                if (rname != null && rname.matches(regex)) {
                	GlgRecord value = new GlgRecord(glgResource);
                	dataSamples.add(new DataSample(this, value));
                }
            }
		}
		
		@Override public void addComponent() {
			super.addComponent();
			// here we need to create a model from the component prototype(s)
			GlgList list = new GlgList(getRecord());
		}
		
		@Override public void removeComponent() {
			// With no samples tracked this returns before the Factor count is touched, even if
			// that count is above zero.
			if (dataSamples.isEmpty()) return;
			DataSample sample = dataSamples.removeLast();
			sample.dispose();
			// we still have to remove the actual record
			super.removeComponent();
		}

		@Override public Collection<DataSample> getComponents() {
			return Collections.unmodifiableCollection(dataSamples);
		}
		
		
        protected abstract String getRegEx();
        
        private final LinkedList<DataSample> dataSamples = new LinkedList<DataSample>();
        
	}

	// properties that we edit

    public final static String PROPERTY_FACTOR = "Factor";
    public final static String PROPERTY_ENTRY_POINT = "EntryPoint";


	// Public methods

	public void addData(Number value) {
		// when adding a data point, we really add it to the data group itself
		GlgRecord glgRecord = getResourceProperty(PROPERTY_ENTRY_POINT).getRecord();
		glgRecord.setValue(value);
	}

	public void addData(Number[] values) {
		for (Number value : values) {
			addData(value);
		}
	}

	public void addData(Collection<Number> values) {
		for (Number value : values) {
			addData(value);
		}
	}


	abstract public Collection<Contained> getComponents();
	
	public void addComponent() {
		GlgRecord _record = getResourceProperty(PROPERTY_FACTOR).getRecord();
		// Reads the count as a Number and stores it plus one, so a Factor of 3 becomes 4 before
		// the hierarchy is rebuilt and pushed to the model.
		_record.setValue(_record.getNumber().intValue() + 1);
		
		setupHierarchy();
		syncToGlgModel();
	}

	public void removeComponent() {
		GlgRecord _record = getResourceProperty(PROPERTY_FACTOR).getRecord();
		int factor = _record.intValue();
		// The count never goes below zero: at 0 nothing is written or rebuilt, and at 1 it becomes
		// 0.
		if (factor > 0) {
			_record.setValue(factor - 1);
			setupHierarchy();
			syncToGlgModel();
		}
	}


	public int size() {
		GlgRecord _record = getResourceProperty(PROPERTY_FACTOR).getRecord();
		return _record.intValue();
	}

}
