/*
 * Reads and writes a settings file in INI format through Apache Commons Configuration, turning
 * each section into an object through loader and serialize callbacks supplied by subclasses. Every
 * load or save first goes through loadConfiguration. On the first call it creates the file if it
 * is missing, and on later calls it re-reads the file, so changes made on disk are picked up. A
 * save replaces the whole content: it backs the current file up to a temporary copy, clears the
 * configuration, writes one section per object, and restores the backup if committing fails.
 */
package com.sybero.desktop.util;

import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.configuration2.INIConfiguration;
import org.apache.commons.configuration2.SubnodeConfiguration;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Configurations;
import org.apache.commons.configuration2.ex.ConfigurationException;

public abstract class AbstractIniSettings
{
    /**
     * Contract for objects stored as one INI section: deserialize reads fields from the section
     * and serialize writes them into it.
     */
    public interface IniSerialized
    {
        void deserialize(SubnodeConfiguration section);
        void serialize(SubnodeConfiguration section);
    }

    /**
     * Objects with a non-null, non-empty name are saved under that name instead of a generated
     * numbered section name.
     */
    public interface IniNamedSerialized extends IniSerialized
    {
        String getName();
    }

    /**
     * Both stay null until the first loadConfiguration call creates them; later calls reuse the
     * same builder.
     */
    private FileBasedConfigurationBuilder<INIConfiguration> builder = null;
    private INIConfiguration config = null;

    protected AbstractIniSettings() { }

    public abstract Path getPath();
    /**
     * Receives each section's name and contents; returning null skips that section on load.
     */
    protected abstract BiFunction<String, SubnodeConfiguration, IniSerialized> getLoader();
    /**
     * Prefix for numbered section names on save; null yields bare numbers such as "1".
     */
    protected abstract String getDefaultPrefix();

    public Collection<IniSerialized> load() throws ConfigurationException
    {
        loadConfiguration();
        Set<String> sections = config.getSections();
        List<IniSerialized> collection = new LinkedList<>();
        IniSerialized serialized;

        BiFunction<String, SubnodeConfiguration, IniSerialized> loader = getLoader();
        for(String section : sections)
            if((serialized = loader.apply(section, config.getSection(section))) != null)
                collection.add(serialized);
        return collection;
    }

    public void save(Collection<IniSerialized> settings) throws ConfigurationException
    {
        loadConfiguration();

        final Logger logger = LoggingManager.getDefault().standard();
        final File file = getPath().toFile();
        try
        {
            // The backup goes into the config directory. If creating or copying it fails, the
            // outer catch logs and the method returns before the configuration is cleared, so
            // nothing is written.
            File temp = File.createTempFile(file.getName(), "tmp", FileManager.getDefault().getConfigPath().toFile());
            Files.copy(file.toPath(), temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            LogMessageBuilder.create(LevelInfo.FILE).add("file", temp).operation("create").log();

            config.clear();

            // The index counts every object, named or not. For prefix "srv" and three objects with
            // the second named "main", the sections become srv1, main and srv3. Two objects with
            // the same name serialize into the same section.
            int index = 1;
            String section, prefix = getDefaultPrefix();
            for(IniSerialized serialized : settings)
            {
                section = (prefix == null ? "" : prefix) + String.valueOf(index);
                if(serialized instanceof IniNamedSerialized)
                {
                    String name = ((IniNamedSerialized)serialized).getName();
                    section = name == null || name.isEmpty() ? section : name;
                }
                serialized.serialize(config.getSection(section));
                ++index;
            }

            try
            {
                builder.save();
                LogMessageBuilder.create().add("file", file).operation("write").log();
            }
            catch(ConfigurationException confex)
            {
                logger.log(Level.SEVERE, "unable to commit settings file {0} during save: {1}", new Object[] { file, confex.getLocalizedMessage(), confex});
                try { Files.copy(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING); }
                catch(IOException cioex) { logger.log(Level.SEVERE, "unable to restore settings file {0} from {1} during save: {2}", new Object[] { file, temp, cioex.getLocalizedMessage(), cioex}); }
            }
            finally
            {
                // Removes the backup after either outcome of the commit; a failed delete is only
                // logged.
                try { Files.deleteIfExists(temp.toPath()); }
                catch(IOException dioex) { logger.log(Level.SEVERE, "unable to delete temporary settings file {0} during save: {1}", new Object[] { temp, dioex.getLocalizedMessage(), dioex}); }
            }
        }
        catch (IOException ioex) { logger.log(Level.SEVERE, "unable to create temporary settings file during save: {0}", new Object[] { ioex.getLocalizedMessage(), ioex }); }
    }

    /**
     * Synchronized so that concurrent load and save calls share one builder instead of creating it
     * twice.
     */
    private synchronized void loadConfiguration() throws ConfigurationException
    {
        final File file = getPath().toFile();
        LogMessageBuilder msg = LogMessageBuilder.create(LevelInfo.FILE).add("file", file).operation("read");
        try(LogMessageBuilder.ResultHelper msghelp = msg.open())
        {
            if(config == null)
            {
                Configurations configs = new Configurations();
                if(!file.exists())
                {
                    LogMessageBuilder write = LogMessageBuilder.create(LevelInfo.FILE).add("file", file).operation("write");
                    try(LogMessageBuilder.ResultHelper help = write.open())
                    {
                        file.createNewFile();
                        help.succeeded();
                    }
                    catch (IOException e)
                    {
                        // Failure to create the file raises the message to SEVERE, but loading
                        // continues with the builder creation below.
                        msg.error(e).level(LevelInfo.FILE.level(Level.SEVERE)).add("message", "Unable to create initial settings file");
                    }
                    finally { msg.log(); }
                }

                builder = configs.iniBuilder(file);
                config = builder.getConfiguration();
            }
            else
            {
                // resetResult discards the cached configuration, so the next getConfiguration
                // reads the file again.
                builder.resetResult();
                config = builder.getConfiguration();
            }
            msghelp.succeeded();
        }
        catch (ConfigurationException e)
        {
            // The exception is passed through the log message, and the exception it returns is
            // rethrown to the caller.
            throw msg.process(e);
        }
        finally { msg.log(); }
    }

    /**
     * Joins parts with "..": ini("a", "b", "c") gives "a..b..c", a single part is returned
     * unchanged and no parts give an empty string.
     */
    public static String ini(String... parts)
    {
        StringBuilder string = new StringBuilder();
        final Iterator<String> i = Arrays.asList(parts).iterator();
        for(; i.hasNext();)
        {
            string.append(i.next());
            if(i.hasNext()) string.append("..");
        }
        return string.toString();
    }
}
