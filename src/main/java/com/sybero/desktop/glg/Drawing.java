/*
 * Keeps a GLG drawing together with hints about it (name, preferred size, readonly flags), stored
 * as values in the hintable property support it extends. Loading and saving are done by Operation
 * futures, which do nothing until execute is called and then complete with this Drawing or with
 * the exception. A Loader fills the DrawingBase, the name, the size and the file-readonly hint. A
 * Writer needs that DrawingBase through get. getWriter returns a NoOp instead of a Writer when
 * either readonly hint is set.
 */
package com.sybero.desktop.glg;

import com.genlogic.GlgObject;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.FileManager;
import com.sybero.desktop.util.NaPathUtils;

import java.awt.Dimension;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;

public class Drawing extends ConfigurationUtilities.HintablePropertyChangeSupport {

    /**
     * Pairs the loaded drawing object with its viewport; the drawing is fixed at construction,
     * while glgHCallback can replace the viewport later.
     */
    public static class DrawingBase {
        private GlgObject viewport;
        private final GlgObject drawing;
        public DrawingBase( GlgObject viewport, GlgObject drawing ) {
            this.viewport = viewport;
            this.drawing = drawing;
        }
        public GlgObject getViewport() {
            return viewport;
        }
        public GlgObject getDrawing() {
            return drawing;
        }
        void setViewport(final GlgObject viewport) {
            this.viewport = viewport;
        }

    }

    /**
     * Constructing one starts no work; execute runs the step on the calling thread. The path is
     * captured at creation, so a later setPath does not affect an operation already made.
     */
    public static abstract class Operation extends CompletableFuture<Drawing> {
        private final URL path;
        private final Drawing drawing;
        public Operation( URL path, Drawing drawing ) {
            this.path = path;
            this.drawing = drawing;
        }
        public URL getPath() {
            return path;
        }
        public Drawing getDrawing() {
            return drawing;
        }
        /**
         * The subclasses here catch their exceptions and pass them to completeExceptionally, so
         * callers see failures through the future rather than from execute.
         */
        public abstract void execute();
    }

    public static class DrawingNotFoundException extends FileNotFoundException {

        public DrawingNotFoundException(Drawing drawing) {
            // The path is concatenated as it is, so a drawing with no path yields "Drawing not
            // loaded: null"; the "<no path found>" text appears only when the drawing argument is
            // null.
            super("Drawing not loaded: " + ((drawing == null) ? "<no path found>" : drawing.getPath()));
        }

        /**
         * Wraps the exception in an {@link IllegalStateException}, which is thrown
         * rather than returned.
         *
         * @param ex the original exception
         */
        public static IllegalStateException wrap(DrawingNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Key string for the metadata map defining a hint for the canonical drawing viewport size
     */
    public static final String HINT_PREFERRED_SIZE = "preferredSize";

    /**
     * Key string for the metadata map defining the preferred/primary name of the asset
     */
    public static final String HINT_NAME = "hintName";

    /**
     * Key string for the metadata map defining proposed {@link Path} representation of this
     * asset if loaded as a local file.
     */
    public static final String HINT_PATH = "hintPath";

    /**
     * Key string for the metadata map defining a filesystem state hint of the drawing being
     * defined as readonly by the hosting filesystem. A {@link Boolean} is expected.
     */
    public static final String HINT_FILE_READONLY = "hintFileReadonly";

    /**
     * Key string for the metadata map defining a resource tag state hint that marks this
     * drawing as readonly without altering filesystem state. A {@link Boolean} is expected.
     */
    public static final String HINT_TAGGED_READONLY = "hintTaggedReadonly";

    private final Dimension size;
    private URL path;
    /**
     * Set only by the Loader through set; while it is null, get throws and glgHCallback does
     * nothing.
     */
    private DrawingBase result;
    private String drawingName;

    {
        size = new Dimension(-1, -1);
        path = null;
        result = null;
        drawingName = "<no drawing>";
    }
    /**
     * Constructor
     */
    public Drawing() {
        super(Drawing.class);
    }

    /**
     * Constructor
     * @param name
     */
    public Drawing(final String name) {
        this();
        setDrawingName(name);
    }
    /**
     * Before a load has finished, the viewport passed in is ignored, not kept for later.
     */
    public void glgHCallback(final GlgObject viewport) {
        if(result != null) {
            result.setViewport(viewport);
        }
    }

    /**
     * @return the size
     */
    public Dimension getPreferredSize() {
        return size.getSize();
    }

    /**
     * @param size the size to set
     */
    public void setPreferredSize(final Dimension size) {
        // The field takes a copy of the width and height, but the hint value is the caller's own
        // Dimension object.
        this.size.setSize(size);
        setValue(HINT_PREFERRED_SIZE, size);
    }

    /**
     * @return the name
     */
    public String getDrawingName() {
        return drawingName;
    }

    /**
     * @param name the name to set
     */
    private void setDrawingName(final String name) {
        this.drawingName = name;
        setValue(HINT_NAME, name);
    }
    @Override
    public String toString() {
        return getDrawingName();
    }

    public URL getPath() {
        return path;
    }

    public void setPath(URL url) {
        // Setting the same URL again, or null when the path is already null, changes nothing and
        // logs nothing.
        if(Objects.equals(this.path, url)) {
            // nothing to see here, move along
        } else {
            this.path = url;
            // Assigned directly rather than through setDrawingName, so the HINT_NAME value is left
            // unchanged here.
            this.drawingName = NaPathUtils.dir(url.toString());
            LogMessageBuilder.create(LevelInfo.DATA)
                .id(this)
                .add("initialize", "drawing")
                .add("path", url)
                .log();
        }

    }

    public boolean isReadonly() {
        final boolean fileReadOnly = DesktopUtils.is((Boolean) getValue(HINT_FILE_READONLY));
        final boolean taggedReadOnly = DesktopUtils.is((Boolean) getValue(HINT_TAGGED_READONLY));

        // Either hint is enough to block writes: a file the Loader found not writable, or a
        // drawing tagged readonly by a caller.
        return fileReadOnly || taggedReadOnly;
    }

    public boolean isLoaded() {
        return result != null;
    }

    /**
     *
     * @return
     * @throws DrawingNotFoundException
     */
    public DrawingBase get() throws DrawingNotFoundException {
        if(result == null) {
            throw new DrawingNotFoundException(this);
        } else {
            return result;
        }
    }

    private void set(DrawingBase result) {
        this.result = result;
    }

    public Operation getLoader(Dimension maximum) {
        // The maximum is used only when the loaded drawing reports an empty size, as the base for
        // the fallback preferred size.
        return new Loader(getPath(), this, maximum);
    }

    public Operation getWriter() {
        if(!isReadonly()) {
            final Writer w = new Writer(getPath(), this);
            // When the write fails, the error is logged at SEVERE; the returned writer still
            // completes exceptionally.
            w.exceptionally((ex) -> {
                LoggingManager.getDefault().standard().log(Level.SEVERE, ex.getLocalizedMessage(), ex);
                return null;
            });
            return w;
        } else {
            // NoOp.execute writes nothing and only completes the future with the drawing, so a
            // future obtained for a readonly drawing is completed by execute.
            return new NoOp(getPath(), this);
        }
    }

    private static class Writer extends Operation {


        /**
         * Constructor.
         *
         */
        public Writer(URL url, Drawing drawing) {
            super(url, drawing);
        }

        @Override
        public void execute() {
            final URL url = getPath();
            try {
                // Only local files are saved: a null URL or any protocol other than file fails
                // before anything is written.
                if(url == null) {
                    throw new IOException("Drawing path cannot be null");
                } else if(!"file".equals(url.getProtocol())) {
                    throw new IOException("Drawing path must be a resolveable file path");
                } else {
                    final Path p = Paths.get(url.toURI());
                    if(p == null) {
                        throw new IOException("filename cannot be null");
                    } else if(Files.isDirectory(p)) {
                        throw new IOException("filename cannot be a directory");
                    } else {
                        final Drawing drawing = getDrawing();
                        final LogMessageBuilder stmt = LogMessageBuilder.create(LevelInfo.FILE)
                            .id(drawing)
                            .add("file", p.toAbsolutePath())
                            .operation("write");
                        try(final LogMessageBuilder.ResultHelper r = stmt.open()) {
                            // When nothing is loaded this throws DrawingNotFoundException, an
                            // IOException, so it goes through stmt.process like any other save
                            // failure.
                            DrawingBase result = drawing.get();
                            // The name is taken from the target file before saving, so it changes
                            // even if the save then fails.
                            drawing.setDrawingName(p.getFileName().toString());
                            final Path drawingFile = FileManager.getDefault().getDrawingFile(p);
                            LoggingManager.getDefault()
                                .standard().log(Level.INFO, "Saving drawing {0}", drawingFile);
                            // A true return is not enough on its own; the file must also exist
                            // afterwards. The save goes to the file that
                            // FileManager.getDrawingFile returns for p.
                            if(!result.getDrawing().SaveObject(drawingFile.toString())) {
                                throw new IOException("Unable to save " + drawingFile);
                            } else if(!Files.exists(drawingFile)) {
                                throw new IOException("Unable to save " + drawingFile);
                            }
                            r.succeeded();
                        } catch (IOException ex) {
                            throw stmt.process(ex);
                        } finally {
                            stmt.log();
                        }
                        complete(drawing);
                    }
                }
            } catch(Exception x) {
                completeExceptionally(x);
            }
        }
    }

    private static class Loader extends Operation {

        private final Dimension maximum;
        private GlgObject drawing;
        private GlgObject viewport;

        /**
         * Constructor.
         *
         * @param url
         * @param drawing
         * @param max
         */
        public Loader(final URL url, final Drawing drawing, final Dimension max) {
            super(url, drawing);
            this.maximum = max;
        }

        @Override
        public void execute() {
            final URL url = getPath();
            try {
                if(url == null) {
                    throw new IOException("Drawing path cannot be null");
                }
                final Drawing drawing = getDrawing();
                final LogMessageBuilder stmt = LogMessageBuilder.create(LevelInfo.FILE)
                    .user()
                    .id(drawing)
                    .add("url", url)
                    .operation("read");
                try(final LogMessageBuilder.ResultHelper r = stmt.open()) {
                    switch(url.getProtocol()) {
                        // A resource inside a jar is read from a stream, and its name comes from
                        // the URL text because there is no file name.
                        case "jar": {
                            try(InputStream stream = url.openStream()) {
                                drawing.setDrawingName(NaPathUtils.dir(url.toString()));
                                this.drawing = GlgObject.LoadObject(stream, 2);
                            }
                        } break;
                        // Any other protocol is treated as a file path. A URI that the default
                        // file system cannot map makes Paths.get throw, and the catch below
                        // handles that together with the IO errors.
                        default: {
                            final Path p = Paths.get(url.toURI());
                            if(!Files.exists(p)) {
                                throw new FileNotFoundException("Could not find drawing file: " + p);
                            } else if(Files.isDirectory(p)) {
                                throw new IOException("Drawing path cannot be a directory");
                            } else {
                                final Path resolved = p.toAbsolutePath().normalize();
                                final boolean writable = FileManager.isWritable(resolved);
                                final boolean readable = Files.isReadable(resolved);

                                if(!readable) {
                                    throw new IOException("Permission denied");
                                } else {
                                    // readable is true at this point, so this is simply not
                                    // writable; isReadonly later reads it back as
                                    // HINT_FILE_READONLY.
                                    final boolean readonly = readable && !writable;
                                    drawing.setValue(HINT_FILE_READONLY, readonly);
                                }
                                drawing.setDrawingName(resolved.getFileName().toString());
                                this.drawing = GlgObject.LoadObject(resolved.toString(), 0);
                            }
                        } break;
                    }
                    // A null from either LoadObject call becomes an IOException, so it is logged
                    // as a failed read.
                    if(this.drawing == null) {
                        throw new IOException("Failed to load drawing file. File possibly corrupt.");
                    }
                    r.succeeded();
                } catch (IOException | RuntimeException ex) {
                    throw stmt.process(ex);
                } finally {
                    stmt.log();
                }
                // LoadWidget and the steps after it run outside the logged statement; their
                // failures reach only the outer catch.
                viewport = GlgObject.LoadWidget(this.drawing);
                if(viewport == null) {
                    throw new IOException("Failed to load drawing contents. File possibly corrupt.");
                }
                Dimension rect = GlgUtils.getDrawingSize(viewport);
                // Stored before the preferred size is set, so isLoaded is already true when the
                // size hint is written.
                drawing.set(new DrawingBase(viewport, this.drawing));
                // The fallback is three quarters of the maximum on each side, with a floor of 400.
                // A maximum of 1200 by 800 gives 900 by 600; 400 by 300 gives 400 by 400.
                if(GlgUtils.isEmpty(rect)) {
                    rect = new Dimension(
                        Math.max((int) (maximum.width * 0.75), 400),
                        Math.max((int) (maximum.height * 0.75), 400));
                }
                drawing.setPreferredSize(rect);
                complete(drawing);
            } catch(Exception x) {
                // When the load fails, the Drawing keeps whatever name and readonly hint were set
                // before the failure.
                completeExceptionally(x);
            }
        }
    }

    /**
     * Used for readonly drawings. execute does no path checks and completes with the drawing.
     */
    private static class NoOp extends Operation {

        /**
         * Constructor
         *
         * @param url
         * @param drawing
         */
        public NoOp(URL url, Drawing drawing) {
            super(url, drawing);
        }

        @Override
        public void execute() {
            // nothing to write; complete with the drawing
            complete(getDrawing());
        }
    }
}
