/*
 * Stand-in for the configuration applets the real NA server ships (and its pages load into the
 * program's InternalAppletFrame): a short instance editor on the project's AbstractInstanceApplet.
 * Each instance is a numbered key under /netacq/server/example with two values, "name" and
 * "rate" (and "inactive", 0 while it is in use), read and written through the applet's registry (CorbaRegistry); StandInWeb serves the
 * page whose applet tag names its container (ExampleApplet$Host) at /config/example.htm.
 */
package com.sybero.standin;

import javax.swing.JComponent;

import com.sybero.config2.AbstractConfigurationManager;
import com.sybero.config2.AbstractConfigurationModel;
import com.sybero.config2.AbstractInstanceApplet;
import com.sybero.config2.ConfigurationManager;
import com.sybero.config2.ConfigurationModel;
import com.sybero.config2.ConfigurationModelFactory;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.InstanceDiscovery;
import com.sybero.config2.NumericInstanceDiscovery;
import com.sybero.config2.RegistryException;
import com.sybero.config2.RemotingException;
import com.sybero.config2.properties.PropertyCategory;
import com.sybero.config2.properties.PropertyModel;
import com.sybero.config2.properties.PropertySubcategory;
import com.sybero.config2.properties.PropertyView;
import com.sybero.shim.AppletContainer;
import com.sybero.shim.EditorType;

public class ExampleApplet extends AbstractInstanceApplet {

	private static final long serialVersionUID = 1L;

	static final String BASE = "/netacq/server/example";

	@Override
	protected ConfigurationManager createManager() {
		return new Manager(this, this);
	}

	@Override
	protected JComponent createInstanceView() {
		return new PropertyView<ConfigurationModel>();
	}

	@Override
	protected String getSelectionListText() {
		return "Examples";
	}

	/** The applet the page names: it hosts the editor and hands it the applet's parameters. */
	@EditorType(type = ExampleApplet.class)
	public static class Host extends AppletContainer<ExampleApplet> {

		private static final long serialVersionUID = 1L;
	}

	/** The instances under BASE; New and Delete add and remove them. */
	static class Manager extends AbstractConfigurationManager<Model> {

		private static final long serialVersionUID = 1L;

		Manager(ExampleApplet applet, ConfigurationUtilities.Loggable logging) {
			super(applet, logging, applet.getPollingSupport());
		}

		@Override
		public InstanceDiscovery<Model> getDiscovery() {
			return new NumericInstanceDiscovery<Model>(remote.getRegistry(), BASE, Model.class);
		}

		@Override
		public String getBasePath() {
			return BASE;
		}

		@Override
		public ConfigurationModelFactory<Model> getModelFactory() {
			return new ConfigurationModelFactory<Model>() {
				@Override
				public Model createInstance(String key) {
					return new Model(key, remote, loggerProvider, true);
				}

				@Override
				public Model loadInstance(String key) {
					return new Model(key, remote, loggerProvider, false);
				}
			};
		}

		@Override
		public boolean isMutable() {
			return true;
		}

		@Override
		public boolean isDefaultSupported() {
			return true;
		}
	}

	/** One instance: its name and rate. */
	static class Model extends AbstractConfigurationModel.Leaf {

		Model(String id, ConfigurationUtilities.Remotable remote, ConfigurationUtilities.Loggable logging, boolean pending) {
			super(id, BASE + "/" + id, remote, logging, pending);
			PropertySubcategory values = new PropertySubcategory("Example " + id);
			values.add(createStringProperty("name", "Name", "example " + id));
			values.add(createIntegerProperty("rate", "Rate", 1, 100000, "ms", 1000));
			PropertyCategory general = new PropertyCategory("General");
			general.add(values);
			PropertyModel model = new PropertyModel("Example " + id);
			model.addCategory(general);
			setValue(HINT_MODEL_PROPERTY_BASIC, model);
		}

		@Override
		public String getName() {
			return "Example " + getId();
		}
	}
}
