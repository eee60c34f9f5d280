/*
 * Holds at most one configuration model as the selection. Adding replaces the held model and
 * removing clears it whatever instance is passed, and each change fires an event whose lead
 * selection reads the held model at the moment it is asked.
 */
package com.sybero.config2;

import java.util.Arrays;
import java.util.Iterator;

public class SingletonSelectionModel extends AbstractSelectionModel {

    private ConfigurationModel singleton = null;

    @Override
    protected void addInstance(ConfigurationModel instance) throws RegistryException, RemotingException {
        singleton = instance;
        fireConfigurationListEvent(new SingletonConfigurationListEvent());
    }

    @Override
    protected void addInstances(ConfigurationModel[] instances) throws RegistryException, RemotingException {
        // Each add replaces the previous one, so only the last instance remains, with one event
        // fired per element.
        for (int i = 0; i < instances.length; i++) {
            this.addInstance(instances[i]);
        }
    }

    @Override
    protected void removeInstance(ConfigurationModel instance) throws RegistryException, RemotingException {
        singleton = null;
        fireConfigurationListEvent(new SingletonConfigurationListEvent());
    }

    @Override
    public ConfigurationModel getSelectedModel() {
        return singleton;
    }

    @Override
    public void setSelectedModel(ConfigurationModel model) {
        // The given model is not stored; listeners get an event that still reports the current
        // singleton.
        fireConfigurationListEvent(new SingletonConfigurationListEvent());
    }

    @Override
    public int getSelectionMode() {
        return 0;
    }

    @Override
    public void setSelectedIndex(int index) {
    }

    @Override
    public int getSelectedIndex() {
        return 0;
    }

    @Override
    public Iterator elements() {
        // Empty iterator when nothing is held, otherwise one element.
        return Arrays.asList(singleton == null ? new Object[0] : new Object[]{singleton}).iterator();
    }
    
    private class SingletonConfigurationListEvent implements ConfigurationListEvent {

        @Override
        public ConfigurationModel getLeadSelection() {
            return SingletonSelectionModel.this.singleton;
        }

        @Override
        public boolean getValueIsAdjusting() {
            return false;
        }
    }
}
