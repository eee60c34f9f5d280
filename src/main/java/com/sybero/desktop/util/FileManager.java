/*
 * Works out, once, where the install, executable, user data, browser and config folders lie, using
 * environment variables and system properties when getDefault first builds the singleton. The
 * open, create and save methods show a Selector, a file chooser that logs the starting folder,
 * each folder or selection change and the final choice as one JSON record per dialog. The static
 * helpers write, create, copy, probe writability and zip files. Each helper wraps its work in a
 * LogMessageBuilder whose entry is emitted in a finally block, with success marked only when the
 * work completed.
 */
package com.sybero.desktop.util;

import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.serialization.SerializationHandler;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObjectBuilder;

import java.awt.Component;
import java.awt.HeadlessException;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileAttribute;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

public class FileManager
{
    /**
     * Matches Files::createFile and Files::createDirectory, so a caller can tell openOrCreate
     * whether to make a file or a folder.
     */
    @FunctionalInterface
    public interface Creator
    {
        Path create(Path path, FileAttribute<?>... attrs) throws IOException;
    }

    private static FileManager manager = null;

    public synchronized static FileManager getDefault()
    {
        if (null == manager) manager = new FileManager();
        return manager;
    }

    private final Path userDataPath;
    private final Path configPath;
    private final Path chromiumBinPath;
    /**
     * Read once at construction; it is also the fallback install path when no install folder is
     * configured.
     */
    private final Path userHome = Paths.get(System.getProperty("user.home")).normalize();
    private final Path executablePath;
    private final Path installPath;

    public File open(final Component parent,
                     final FileFilter filter,
                     final Path selectable,
                     final boolean showProtected
    )
    {
        // selectable.toFile() is called unconditionally, so this overload throws on a null Path,
        // while the File overload below accepts null.
        return open(parent, filter, selectable.toFile(), showProtected);
    }

    public File open(final Component parent,
                     final FileFilter filter,
                     final File selectable,
                     final boolean showProtected
    )
    {
        File ret = null;
        final JFileChooser fc = new Selector();
        if (null != filter)
        {
            fc.setFileFilter(filter);
        }
        if (null != selectable)
        {
            fc.setCurrentDirectory(selectable);
        }
        // Hidden files are shown only when showProtected is true.
        fc.setFileHidingEnabled(!showProtected);
        // Any result other than approve, such as cancelling or closing the dialog, returns null.
        if (JFileChooser.APPROVE_OPTION == fc.showOpenDialog(parent))
        {
            ret = fc.getSelectedFile();
        }
        return ret;
    }

    public File create(final Component parent,
                       final FileFilter filter,
                       final Path selectable
    )
    {
        return create(parent, filter, selectable.toFile());
    }

    public File create(final Component parent,
                       final FileFilter filter,
                       final File selectable
    )
    {
        File ret = null;
        final JFileChooser fc = new Selector();
        if (null != filter)
        {
            fc.setFileFilter(filter);
        }
        if (null != selectable)
        {
            fc.setCurrentDirectory(selectable);
        }
        // The approve button reads Create Layout, and unlike save, an existing file must be
        // confirmed before it is returned.
        if (JFileChooser.APPROVE_OPTION == fc.showDialog(parent, "Create Layout"))
        {
            ret = fc.getSelectedFile();
            if ((null != ret) && ret.exists())
            {
                // JOptionPane's OK_OPTION and YES_OPTION share the value 0, so pressing OK keeps
                // the file; Cancel or closing the prompt returns null.
                if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(parent,
                                                                      "File already exists, do you want to overwrite?",
                                                                      "File Exists",
                                                                      JOptionPane.OK_CANCEL_OPTION,
                                                                      JOptionPane.QUESTION_MESSAGE
                ))
                {
                    ret = null;
                }
            }
        }
        return ret;
    }

    public File save(final Component parent,
                     final FileFilter filter,
                     final Path selectable
    )
    {
        return save(parent, filter, selectable.toFile());
    }

    public File save(final Component parent,
                     final FileFilter filter,
                     final File selectable
    )
    {
        File ret = null;
        final JFileChooser fc = new Selector();
        if (null != filter)
        {
            fc.setFileFilter(filter);
        }
        if (null != selectable)
        {
            fc.setCurrentDirectory(selectable);
        }
        // No overwrite check is made here; an existing selection is returned as is.
        if (JFileChooser.APPROVE_OPTION == fc.showSaveDialog(parent))
        {
            ret = fc.getSelectedFile();
        }
        return ret;
    }


    public Path write(
        final Path path,
        final String content,
        final OpenOption... options
    ) throws IOException
    {
        final LogMessageBuilder
            log = LogMessageBuilder
            .create(LevelInfo.FILE)
            .user()
            .add("file", path)
            .operation("write")
        ;
        Path ret;
        try (LogMessageBuilder.ResultHelper helper = log.open())
        {
            // getBytes uses the platform default charset; with no options, Files.write creates the
            // file or truncates an existing one.
            ret = Files.write(path, content.getBytes(), options);
            helper.succeeded();
        }
        catch (IOException e)
        {
            // The exception returned by log.process is thrown, and the finally block still logs
            // the attempt.
            throw log.process(e);
        }
        finally
        {
            log.log();
        }
        return ret;
    }

    public static Path openOrCreate(final Path path, final Creator create) throws IOException
    {
        // A relative path is resolved against the current working directory before any check.
        final Path ret = path.isAbsolute() ? path : path.toAbsolutePath();
        // An existing path is returned without calling the creator, even if it is a folder when a
        // file was wanted.
        if (!Files.exists(ret))
        {
            final Path parent = ret.getParent();
            final LogMessageBuilder
                log = LogMessageBuilder
                .create(LevelInfo.FILE)
                .add("file", ret)
                .operation("create")
            ;
            try (LogMessageBuilder.ResultHelper helper = log.open())
            {
                // Missing parent folders are created first, so the creator only has to make the
                // last element. For example, openOrCreate(Paths.get("cfg/a.json"),
                // Files::createFile) creates cfg under the working directory and then the empty
                // a.json.
                Files.createDirectories(parent);
                if (!Files.exists(create.create(ret)))
                {
                    throw new IOException("Could not create " + ret);
                }
                helper.succeeded();
            }
            catch (IOException e)
            {
                throw log.process(e);
            }
            finally
            {
                log.log();
            }
        }
        return ret;
    }

    public static void copy(final Path src, final Path dst) throws IOException
    {
        // A missing source is skipped silently: no log entry and no exception.
        if (Files.exists(src))
        {
            final LogMessageBuilder
                log = LogMessageBuilder
                .create(LevelInfo.FILE)
                .add("source", src)
                .add("destination", dst)
                .operation("copy")
            ;
            try (LogMessageBuilder.ResultHelper helper = log.open())
            {
                Files.createDirectories(dst.getParent());
                // An existing destination is replaced, and the source's attributes, such as its
                // modified time, are copied as well.
                final Path copy = Files.copy(
                    src, dst,
                    StandardCopyOption.COPY_ATTRIBUTES,
                    StandardCopyOption.REPLACE_EXISTING
                );
                if (!Files.exists(copy))
                {
                    throw new IOException("Could not create " + copy);
                }
                helper.succeeded();
            }
            catch (IOException e)
            {
                throw log.process(e);
            }
            finally
            {
                log.log();
            }
        }
    }

    public static boolean isWritable(final Path path)
    {
        return isWritable(path.toFile());
    }

    /**
     * An existing regular file is judged by canWrite, and an existing folder by actually creating
     * a temp file in it. A missing path is judged by its parent folder, because isFile is false
     * for anything that does not exist.
     */
    public static boolean isWritable(final File file)
    {
        boolean ret = false;
        if (file.exists())
        {
            if (file.isFile())
            {
                ret = file.canWrite();
            }
            else if (isDirectoryWritable(file.toPath()))
            {
                ret = true;
            }
        }
        else
        {
            if (file.isFile())
            {
                ret = file.canWrite();
            }
            else if (isDirectoryWritable(file.toPath().getParent()))
            {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Any IOException, from creating the folder or the temp file, means the folder is not writable
     * and is swallowed. The attempt is logged either way but marked successful only when the temp
     * file was created and deleted.
     */
    private static boolean isDirectoryWritable(final Path directory)
    {
        boolean ret = false;

        LogMessageBuilder
            log = LogMessageBuilder
            .create(LevelInfo.FILE)
            .operation("testFilePermission")
            .message("test permissions of path by creating and deleting temp file")
            .add("directory", directory)
        ;
        try (LogMessageBuilder.ResultHelper helper = log.open())
        {
            // createDirectories runs first, so probing a missing folder creates it and its parents
            // on disk; asking about /a/b/new.txt can leave /a/b behind.
            final Path temp = Files.createTempFile(
                Files.createDirectories(directory),
                "temp",
                ".tmp"
            );
            log.add(temp);
            // The temp file is removed at once, so the probe leaves only the folders it may have
            // created.
            Files.deleteIfExists(temp);
            helper.succeeded();
            ret = true;
        }
        catch (IOException e)
        {
            // not writable
        }
        finally
        {
            log.log();
        }
        return ret;
    }

    public static boolean isWritable(final String path)
    {
        return isWritable(Paths.get(path));
    }

    private FileManager()
    {
        // The display-specific variable wins over the general one, and either is only a fallback
        // for the install4j.appDir property.
        String installDir = System.getenv("MISSIONVIEW_DISPLAY_INSTALL_DIR");
        if (null == installDir)
        {
            installDir = System.getenv("MISSIONVIEW_INSTALL_DIR");
        }
        String path = System.getProperty("install4j.appDir", installDir);
        // Example: with no install4j properties and MISSIONVIEW_INSTALL_DIR=/opt/mv, installPath
        // is /opt/mv and executablePath below becomes /opt/mv/Display; with none of these set,
        // both fall back to the user home.
        this.installPath = (null == path) ? this.userHome : Paths.get(path);

        path = System.getProperty("install4j.exeDir");
        if (null == path)
        {
            // Only an install folder taken from the environment gets the Display subfolder; a
            // folder taken from install4j.appDir is used directly.
            this.executablePath = (null == installDir) ? this.installPath : Paths.get(installDir, "Display");
        }
        else
        {
            this.executablePath = Paths.get(path);
        }

        final File defaultDirectory = FileSystemView.getFileSystemView().getDefaultDirectory();
        // On Windows, MissionView goes straight under the chooser's default folder; elsewhere it
        // goes under that folder's Documents subfolder.
        if (DesktopUtils.isWindows())
        {
            this.userDataPath = Paths.get(defaultDirectory.getAbsolutePath(), "MissionView").normalize();
        }
        else
        {
            this.userDataPath = Paths.get(defaultDirectory.getAbsolutePath(),"Documents","MissionView").normalize();
        }

        final String jxBrowserPersistentUserDir = System.getProperty("jxb.userdir", Boolean.FALSE.toString());
        // parseBoolean is true only for "true" in any letter case. So a missing property keeps the
        // browser files beside the executable, and jxb.userdir=true moves them into the user data
        // folder.
        this.chromiumBinPath = (null != jxBrowserPersistentUserDir && Boolean.parseBoolean(jxBrowserPersistentUserDir))
            ? this.userDataPath.resolve("JxBrowser")
            : this.executablePath.resolve("JxBrowser")
        ;

        path = System.getProperty("mv.user.dir");
        if (null == path)
        {
            // Without mv.user.dir, configuration lives in .missionview under the user home.
            this.configPath = this.userHome.resolve(".missionview");
        }
        else
        {
            this.configPath = Paths.get(path).normalize();
        }
    }

    public Path getUserDir()
    {
        return this.userHome;
    }

    public Path getUserDataPath()
    {
        return this.userDataPath;
    }

    public Path getUserAppDataPath()
    {
        // Only resolved; the folder is not created here.
        return this.userDataPath.resolve("app.data");
    }

    public Path getConfigPath()
    {
        return this.configPath;
    }

    public Path getChromiumBinPath()
    {
        return this.chromiumBinPath;
    }

    public Path getExecutablePath()
    {
        return this.executablePath;
    }

    public Path getMvVmOptions()
    {
        // On macOS the options file sits inside the app bundle's Contents folder; elsewhere it is
        // MissionViewDisplay.vmoptions beside the executable.
        return DesktopUtils.isMac()
            ? this.executablePath.resolve("MissionViewDisplay.app").resolve("Contents").resolve("vmoptions.txt")
            : this.executablePath.resolve("MissionViewDisplay.vmoptions")
        ;
    }

    public Path getInstallPath()
    {
        return this.installPath;
    }


    public Path getDefaultLayoutPath()
    {
        return SerializationHandler.getDefault().getDefaultLayoutPath();
    }

    public Path resolveDefaultLayoutPath(final Path path)
    {
        return SerializationHandler.getDefault().resolveDefaultLayoutPath(path);
    }

    public boolean isDefaultLayoutPath(final File file)
    {
        return SerializationHandler.getDefault().isDefaultLayoutPath(file);
    }

    public boolean isDefaultLayoutPath(final Path path)
    {
        // Path.equals compares paths as given, without normalizing them or making them absolute,
        // so a relative or unnormalized path to the same file returns false.
        return SerializationHandler.getDefault().getDefaultLayoutPath().equals(path);
    }

    public Path getDrawingFile(final Path path)
    {
        return this.getDrawingFile(path.toFile()).toPath();
    }

    /**
     * Example: "layout" relative to /home/u becomes /home/u/layout.g, while "a.g" keeps its name.
     * The check is case-sensitive, so "a.G" becomes "a.G.g".
     */
    public File getDrawingFile(final File file)
    {
        File ret = new File(file.getAbsolutePath());
        if (!ret.getAbsolutePath().endsWith(".g"))
        {
            ret = new File(ret.getAbsolutePath()+".g");
        }
        return ret;
    }

    public static Path zipFolder(final Path path) throws IOException
    {
        // The archive sits beside the folder: zipping /data/logs writes /data/logs.zip, truncating
        // any existing file, with every entry name starting logs/.
        final Path ret = path.getParent().resolve(path.getFileName() + ".zip");
        final LogMessageBuilder
            log = LogMessageBuilder
            .create(LevelInfo.FILE)
            .add("path", path)
            .operation("zip")
        ;
        try (LogMessageBuilder.ResultHelper helper = log.open())
        {
            try (
                OutputStream fos = new FileOutputStream(ret.toFile());
                ZipOutputStream zipOutputStream = new ZipOutputStream(fos)
            )
            {
                // File::isFile limits data entries to regular files; folders still recurse through
                // the isDirectory branch.
                zipFile(
                    path.toFile(),
                    path.getFileName().toString(),
                    zipOutputStream,
                    log,
                    File::isFile
                );
            }
            helper.succeeded();
        }
        catch (IOException e)
        {
            // Unlike the other helpers, the exception is logged at SEVERE and rethrown unchanged.
            log.error(e).level(Level.SEVERE);
            throw e;
        }
        finally
        {
            log.log();
        }
        return ret;
    }

    private static void zipFile(
        final File fileToZip,
        final String fileName,
        final ZipOutputStream zipOutputStream,
        final LogMessageBuilder log,
        final Predicate<File> predicate
    ) throws IOException
    {
        // Hidden entries, and everything below a hidden folder, are left out of the archive.
        if (fileToZip.isHidden())
        {
            return;
        }
        if (predicate.test(fileToZip))
        {
            try (final FileInputStream fis = new FileInputStream(fileToZip))
            {
                final ZipEntry zipEntry = new ZipEntry(fileName);
                log.add("entry", fileToZip);
                // putNextEntry closes the previous entry, and closing the stream in zipFolder
                // finishes the archive, so this branch does not call closeEntry.
                zipOutputStream.putNextEntry(zipEntry);
                final byte[] bytes = new byte[1024];
                int length;
                // Copies in 1 KB chunks until read returns -1 at end of file.
                while ((length = fis.read(bytes)) >= 0)
                {
                    zipOutputStream.write(bytes, 0, length);
                }
            }
            return;
        }
        else if (fileToZip.isDirectory())
        {
            // Zip marks folder entries with a trailing slash, so one is added unless the name
            // already has it; empty folders thereby still appear in the archive.
            if (fileName.endsWith("/"))
            {
                zipOutputStream.putNextEntry(new ZipEntry(fileName));
                zipOutputStream.closeEntry();
            }
            else
            {
                zipOutputStream.putNextEntry(new ZipEntry(fileName + "/"));
                zipOutputStream.closeEntry();
            }
            final File[] children = fileToZip.listFiles();
            for (final File childFile : children)
            {
                // Child names are joined with a forward slash, the separator zip entry names use
                // on every platform.
                zipFile(
                    childFile,
                    fileName + "/" + childFile.getName(),
                    zipOutputStream,
                    log,
                    predicate
                );
            }
        }
    }

    /**
     * Records one navigation history per dialog. start attaches the listener and notes the
     * starting folder and file, and the listener appends each folder or selection change. result
     * then logs the whole record with the user's choice and clears it.
     */
    public static class Selector extends JFileChooser
    {
        /**
         * Both builders are created lazily for each dialog and set back to null by result, so a
         * record never carries over into the next dialog.
         */
        private JsonObjectBuilder job = null;
        private JsonArrayBuilder jab  = null;
        /**
         * True while a dialog shown through this class is open; it keeps start from attaching the
         * listener and writing the starting entries a second time.
         */
        private boolean tracking = false;

        private final PropertyChangeListener listener = (event) -> {
            // The two names are the values of JFileChooser's DIRECTORY_CHANGED_PROPERTY and
            // SELECTED_FILE_CHANGED_PROPERTY; a change to null, such as a cleared selection, is
            // not recorded.
            if (null != event.getPropertyName())
            {
                switch (event.getPropertyName())
                {
                    case "directoryChanged":
                    case "SelectedFileChangedProperty":
                         if (null != (File) event.getNewValue())
                         {
                             current();
                         }
                         break;
                    default:
                         break;
                }
            }
        };

        public Selector()
        {
        }

        public Selector(final String path)
        {
            super(path);
        }

        public Selector(final File file)
        {
            super(file);
        }


        public Selector(final FileSystemView fileSystemView)
        {
            super(fileSystemView);
        }

        public Selector(final File file, final FileSystemView fileSystemView)
        {
            super(file, fileSystemView);
        }

        public Selector(final String path, final FileSystemView fileSystemView)
        {
            super(path, fileSystemView);
        }

        private JsonObjectBuilder object()
        {
            if (null == this.job)
            {
                this.job = JsonUtils.createObjectBuilder();
            }
            return this.job;
        }

        private JsonArrayBuilder array()
        {
            if (null == this.jab)
            {
                this.jab = Json.createArrayBuilder();
            }
            return this.jab;
        }
        private int result(final int option)
        {
            // Removed before anything else, so changes made after the dialog closes are not
            // recorded.
            removePropertyChangeListener(this.listener);
            if (this.tracking)
            {
                // Any option other than approve or cancel, such as ERROR_OPTION, is logged as
                // error.
                switch (option)
                {
                    case JFileChooser.APPROVE_OPTION:
                        object().add("option", "approve")
                                .add("selection", String.valueOf(getSelectedFile()));
                        break;
                    case JFileChooser.CANCEL_OPTION:
                        object().add("option", "cancel");
                        break;
                    default:
                        object().add("option", "error");
                        break;
                }
            }
            this.tracking = false;
            // start always creates the object builder, so each dialog shown through the overrides
            // logs one record; navigations is added only if at least one change was recorded.
            if (null != this.job)
            {
                Optional.ofNullable(this.jab).ifPresent(builder -> this.job.add("navigations", builder));
                LogMessageBuilder
                    .create(LevelInfo.FILE)
                    .id()
                    .operation("fileSystemNavigation")
                    .add("history", object())
                    .log();
            }
            this.job = null;
            this.jab = null;
            return option;
        }

        private void start()
        {
            if (!this.tracking)
            {
                // Removing first keeps the listener registered only once, even if it was left
                // attached.
                removePropertyChangeListener(this.listener);
                addPropertyChangeListener(this.listener);
                object().add("startingDirectory", String.valueOf(getCurrentDirectory()))
                        .add("startingFile", String.valueOf(getSelectedFile()));
            }
            this.tracking = true;
        }

        private void current()
        {
            final File directory = getCurrentDirectory();
            final File file = getSelectedFile();
            // An entry is added only when the folder or the file is non-null.
            if ((null != directory) || (null != file))
            {
                final JsonUtils.SafeJsonObjectBuilder job = JsonUtils.createObjectBuilder();
                job.add("directory", directory);
                job.add("file", file);
                array().add(job);
            }
        }

        @Override
        public int showDialog(final Component parent, final String approveButtonText) throws HeadlessException
        {
            // start must run before the dialog opens and result after it returns, so the record
            // covers exactly the time the dialog was open.
            start();
            return result(super.showDialog(parent, approveButtonText));
        }

        @Override
        public int showSaveDialog(final Component parent) throws HeadlessException
        {
            start();
            return result(super.showSaveDialog(parent));
        }

        @Override
        public int showOpenDialog(final Component parent) throws HeadlessException
        {
            start();
            return result(super.showOpenDialog(parent));
        }
    }

}
