package com.sybero.config2;

import com.sybero.util.UncUtil;

/**
 * <p>A file-system like access interface to the Config Registry.</p>
 */
public interface Registry extends ConfigurationUtilities.Hintable {

    public boolean isPersistent() throws RegistryException;

    public int getAccessMode() throws RegistryException;

    public boolean hasRHELVersion() throws RegistryException;

    /**
     * Answers whether performing bulk ops is enabled
     */
    public static final String HINT_BULK_OPERATIONS_ENABLED = "bulkOperationsEnabled";

    /**
     * Lets lambdas that throw RegistryException be passed as readers.
     */
    @FunctionalInterface
    public static interface RegistrySupplier<T> {

        public T read() throws RegistryException;
    }

    @FunctionalInterface
    public static interface RegistryValue<T> {

        public T get() throws RegistryException;
    }

    public void open() throws RegistryException;

    public void close() throws RegistryException;

    public void create(String key, Object val) throws RegistryException;

    public void delete(String key) throws RegistryException;

    public String read(String key) throws RegistryException;

    public void write(String key, Object val) throws RegistryException;

    public boolean exists(String key) throws RegistryException;

    public String[] list(String key) throws RegistryException;

    /**
     * Reads multiple values from the registry.
     *
     * @param keys keys to read
     * @param fetch fetch values if true
     * @param accumulate accumulate known exceptions if true
     * @return array of keys and values if fetch is true
     * @throws RegistryException if an error occurs
     */
    public Registry.KeyValue[] read(String[] keys, boolean fetch, boolean accumulate) throws RegistryException;

    /**
     * Write multiple values to the registry.
     *
     * @param keys keys to write to
     * @param create create them if they do not already exist
     * @param accumulate accumulate known exceptions if true
     * @throws RegistryException if an error occurs
     */
    public void write(Registry.KeyValue[] keys, boolean create, boolean accumulate) throws RegistryException;

    /**
     * Create directories and write values in the registry.
     *
     * @param keys keys to create and write
     * @param nonexisting only create keys which do not already exist
     * @param accumulate accumulate known exceptions if true
     * @throws RegistryException if an error occurs
     */
    public void create(Registry.KeyValue[] keys, boolean nonexisting, boolean accumulate) throws RegistryException;

    @Override
    public void setValue(String key, Object value);

    @Override
    public Object getValue(String key);

    /**
     * A registry path. Two keys are equal when their UncUtil.cleanUnc forms match ignoring case.
     */
    public static class Key {

        private final String path;

        public Key(String path) {
            // Rejected here so that getPath never returns null.
            if (path == null) {
                throw new IllegalArgumentException("path cannot be null");
            }
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        @Override
        public int hashCode() {
            int hash = 3;
            String p = UncUtil.cleanUnc(getPath());
            for (int i = 0; i < p.length(); i++) {
                hash = 97 * hash + Character.toLowerCase(Character.toUpperCase(p.charAt(i)));
            }
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Registry.Key) {
                return UncUtil.cleanUnc(this.getPath()).equalsIgnoreCase(UncUtil.cleanUnc(((Registry.Key) obj).getPath()));
            }
            return false;
        }

        @Override
        public String toString() {
            return getPath();
        }

        /**
         * Joins with "/". For example, "a/b" with "c" gives "a/b/c", and "a/" with "c" gives
         * "a//c".
         */
        public Registry.Key subdirectory(String subdirname) {
            return new Registry.Key(this.getPath() + "/" + subdirname);
        }
    }

    /**
     * A path paired with a non-null value.
     */
    public static class KeyValue extends Registry.Key {

        private final Object value;

        public KeyValue(String path, Object value) {
            super(path);
            if (value == null) {
                throw new IllegalArgumentException("value cannot be null");
            }
            this.value = value;
        }

        public Object getValue() {
            return value;
        }

        @Override
        public int hashCode() {
            int hash = 5;
            hash = 59 * hash + getValue().hashCode();
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            // Two KeyValues match only if both path and value are equal. Compared with a plain
            // Key, only the path counts.
            if (obj instanceof Registry.KeyValue) {
                return super.equals(obj) && this.getValue().equals(((Registry.KeyValue) obj).getValue());
            }
            return super.equals(obj);
        }

        @Override
        public String toString() {
            // For example, path "a/b" with value 5 prints "a/b:5".
            return getPath() + ':' + getValue();
        }
    }
}
