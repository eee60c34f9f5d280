/*
 * Runs property tasks and getters while catching RuntimeException and PropertyIOException, logging
 * them to one fixed logger instead of letting them escape. run returns nothing on failure. get
 * returns an Optional that is empty both on failure and when the getter yields null. Each method
 * logs at the handler's level, SEVERE unless changed, or at a given level. The log text is either
 * the exception's localized message or a given message.
 */
package com.sybero.config2.properties;

import com.sybero.config2.AbstractConfigurationModel;
import com.sybero.config2.ConfigurationUtilities;

import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs property tasks and getters, logging any failure instead of
 * propagating it.
 */
public class PropertyTaskHandler {

    public PropertyTaskHandler(ConfigurationUtilities.Loggable loggable) {
        // The logger is taken once at construction and cannot be replaced.
        logger = loggable.getLogger();
    }

    public PropertyTaskHandler(AbstractConfigurationModel model) {
        logger = model.getLogger();
    }

    public PropertyTaskHandler(Logger logger) {
        this.logger = logger;
    }

    public Logger getLogger() { 
        return logger; 
    }

    public void run(PropertyInfo.PropertyTask task) {

        try {

            task.run();

        } catch (RuntimeException | Property.PropertyIOException ex) {
            // Throwables that are not RuntimeException or PropertyIOException, such as Errors, are
            // not caught.
            getLogger().log(getLevel(), ex.getLocalizedMessage(), ex);
        }
    }

    public void run(Level level, PropertyInfo.PropertyTask task) {

        try {

            task.run();

        } catch (RuntimeException | Property.PropertyIOException ex) {
            getLogger().log(level, ex.getLocalizedMessage(), ex);
        }
    }

    public void run(String message, PropertyInfo.PropertyTask task) {

        try {

            task.run();

        } catch (RuntimeException | Property.PropertyIOException ex) {
            getLogger().log(getLevel(), message, ex);
        }
    }

    public <T> Optional<T> get(PropertyInfo.PropertyGetter<T> getter) {

        try {

            // ofNullable makes a null result indistinguishable from a logged failure.
            return Optional.ofNullable(getter.get());

        } catch (RuntimeException | Property.PropertyIOException ex) {
            getLogger().log(getLevel(), ex.getLocalizedMessage(), ex);
        }

        return Optional.empty();
    }

    public <T> Optional<T> get(String message, PropertyInfo.PropertyGetter<T> getter) {

        try {

            return Optional.ofNullable(getter.get());

        } catch (RuntimeException | Property.PropertyIOException ex) {
            getLogger().log(getLevel(), message, ex);
        }

        return Optional.empty();
    }

    public <T> Optional<T> get(Level level, PropertyInfo.PropertyGetter<T> getter) {

        try {

            return Optional.ofNullable(getter.get());

        } catch (RuntimeException | Property.PropertyIOException ex) {
            getLogger().log(level, ex.getLocalizedMessage(), ex);
        }

        return Optional.empty();
    }

    public Level getLevel() { 
        return level; 
    }

    public void setLevel(Level level) {
        // Null is rejected, so getLevel() never returns null.
        this.level = Objects.requireNonNull(level, "Level cannot be null");
    }

    private final Logger logger;
    private Level level = Level.SEVERE;
}
