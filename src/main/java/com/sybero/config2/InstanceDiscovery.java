package com.sybero.config2;

import java.lang.reflect.Array;

/**
 * This interface is a callback catalyst to discover a set of models of a given
 * type.
 * 
 * @param <ModelType> Type of model to be returned.
 */
public interface InstanceDiscovery<ModelType extends ConfigurationModel> {

    /**
     * Constructs and returns a set of models which will be used by a selection
     * model. The selection model is the one issuing the callback and begging
     * for this list.
     * 
     * @param factory Factory used to spawn ConfigurationModel's.
     * @return Array of models discovered by the registry.
     * @throws RegistryException If there is a problem reading the registry.
     * @throws RemotingException If there is a problem communicating with a
     *  device remotely.
     */
    public ModelType[] discover( ConfigurationModelFactory<ModelType> factory ) throws RegistryException, RemotingException;

    /**
     * This class is a void instance discovery and will always return an empty
     * array.
     * 
     * @param <ModelType> The type of requested model.
     */
    public static class VoidDiscovery<ModelType extends ConfigurationModel> implements InstanceDiscovery<ModelType> {

        /**
         * Array.newInstance creates an array whose runtime component type is modelType, so callers
         * can hold it as ModelType[] without a ClassCastException.
         */
        public VoidDiscovery( Class<ModelType> modelType ) {
            none = (ModelType[]) Array.newInstance(modelType, 0);
        }

        @Override
        public ModelType[] discover( ConfigurationModelFactory<ModelType> factory ) throws RegistryException,
            RemotingException {
            // The same zero-length array is returned on every call. Being empty, it cannot be
            // altered.
            return none;
        }

        private final ModelType[] none;
    }
}
