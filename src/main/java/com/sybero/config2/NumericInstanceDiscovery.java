/*
 * Loads configuration models for the numbered instances found under a registry path and returns
 * them sorted in an array of the model type. discover asks discoverInstances for the numbers, has
 * the factory load each one by its decimal string, sorts the loaded models by natural order and
 * copies them into an array typed by modelType. The nested subclass replaces the number lookup
 * with a search for sub-instances, optionally only active ones, and logs lookup failures instead
 * of throwing them.
 */
package com.sybero.config2;

import java.lang.reflect.Array;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NumericInstanceDiscovery<ModelType extends ConfigurationModel> implements InstanceDiscovery<ModelType> {

    protected final Registry registry;
    protected final String basePath;
    protected final Class<ModelType> modelType;

    public NumericInstanceDiscovery(Registry registry, String basePath, Class<ModelType> modelType) {
        this.registry = registry;
        this.basePath = basePath;
        this.modelType = modelType;
    }
        
    @Override
    public ModelType[] discover(ConfigurationModelFactory factory) throws RegistryException, RemotingException {
        int[] instances = this.discoverInstances();

        List list = new LinkedList();
        for (int i = 0; i < instances.length; i++) {
            list.add(factory.loadInstance(String.valueOf(instances[i])));
        }

        // Sorting uses natural order, so each loaded model must be Comparable to the others,
        // otherwise Collections.sort throws ClassCastException.
        Collections.sort(list);

        // Array.newInstance builds an array of the runtime modelType, so the cast to ModelType[]
        // holds, and sizing it to the list lets toArray fill it in place.
        return (ModelType[])list.toArray((ModelType[]) Array.newInstance(modelType, list.size()));
    }

    protected int[] discoverInstances() throws RegistryException {
        return ConfigurationUtilities.findInstances(registry, basePath);
    }

    public static class NumericSubinstanceDiscovery extends NumericInstanceDiscovery {

        private final Logger logger;
        private final boolean includeInactive;

        public NumericSubinstanceDiscovery(boolean includeInactive, Registry registry, String basePath, Logger logger) {
            super(registry, basePath, ConfigurationModel.class);
            this.logger = logger;
            this.includeInactive = includeInactive;
        }

        public Logger getLogger() {
            return logger;
        }

        @Override
        protected int[] discoverInstances() {
            try {
                return this.includeInactive ? ConfigurationUtilities.findSubInstances(registry, basePath, 0) : ConfigurationUtilities.findActiveSubInstances(registry, basePath, 0);
            } catch (RegistryException e) {
                logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
            }
            // Reached only after a RegistryException was logged, so discover then returns an empty
            // array instead of failing.
            return new int[0];
        }
    }
}
