package com.sybero.desktop.util.applet;

import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.ui.AppletShimInternalFrame;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.util.Disposable;

import java.applet.Applet;
import java.awt.Container;
import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Handles the lifecycle transitions of an applet container hosted in an {@link AppletShimInternalFrame}. The container is placed in the frame's content
 * pane and is started either by calling it as a {@link Callable} or, for a {@code JApplet}, through {@code init} and {@code start}.
 * <p>
 * Shutdown is carried out as a series of asynchronous stages: the container is removed from the frame, then an {@code Applet} is stopped and destroyed, an
 * editor exposed by the container is stopped and destroyed, or a {@link Closeable} container is closed. The staged shutdown is failed if it has not
 * completed within ten seconds.
 */
public class AppletLifecycleShim extends AppletShim implements Disposable
{
    /**
     * The frame that owns the content pane and serves as the stub for a JApplet container.
     */
    private final AppletShimInternalFrame delegate;
    /**
     * Each flag only goes from false to true, so start and shutdown each run at most once, and
     * neither runs after dispose.
     */
    private boolean started = false;
    private boolean stopped = false;
    private boolean disposed = false;

    /**
     * Constructs a new {@code AppletLifecycleShim}.
     *
     * @param delegate The delegate frame providing everything not controlled by the lifecycle.
     * @param container The container applet. May be an instance of {@code JApplet}, {@code Applet} or {@link Callable}, or any other container.
     */
    public AppletLifecycleShim(AppletShimInternalFrame delegate, Container container)
    {
        super(container);
        this.delegate = delegate;
        // A null container is allowed: nothing is added to the frame, and every later lifecycle
        // step finds no container.
        Optional.ofNullable(container).ifPresent(c -> {
            Container frameContainer = this.delegate.getContentPane();
            AppletShimInternalFrame.forType(c, JApplet.class, j -> j.setStub(this.delegate));
            frameContainer.add("Center", c);
        });
    }

    /**
     * Commences any lifecycle methods that initiate the applet's first effective state. A container that is a {@link Callable} is called; otherwise a
     * {@code JApplet} container is initialized and started.
     */
    public void start()
    {
        if (!isDisposed() && !started)
        {
            // The JApplet path is tried only when the Callable path was not applied, so a
            // container that is both is only called.
            if (!AppletShimInternalFrame.forType(getContainer(), Callable.class, c -> {
                try
                {
                    c.call();
                }
                catch (Exception e)
                {
                    // call() may throw checked exceptions, which the lambda cannot; if the
                    // exception leaves start, started stays false and start may run again.
                    throw new RuntimeException(e);
                }
            }))
            {
                AppletShimInternalFrame.forType(getContainer(), JApplet.class, j -> {
                    j.init();
                    j.start();
                });
            }
            started = true;
        }
    }

    /**
     * Null yields false; true when the runtime class is clazz or a subtype of it.
     */
    public static <C> boolean is(Object o, Class<C> clazz)
    {
        return o == null ? false : clazz.isAssignableFrom(o.getClass());
    }

    /**
     * Provide a terminal lifecycle event to parallel the possible initialization methods in {@link #start()}. The content is removed from the frame and then
     * stopped and destroyed (or closed) in asynchronous stages.
     */
    public void shutdown()
    {
        if (!isDisposed() && !stopped)
        {
            container().ifPresent(c -> {
                List<StagedRunnableHelper.Stage> stages = new ArrayList<>();
                // Removal is always the first stage and runs on the event dispatch thread; stop
                // follows on that thread, then destroy.
                stages.add(new StagedRunnableHelper.Stage("remove-content", () -> remove(c), SwingUtilities::invokeLater));
                if (is(c, Applet.class))
                {
                    Applet a = (Applet) c;
                    stages.addAll(Arrays.asList(new StagedRunnableHelper.Stage("applet.stop", a::stop, SwingUtilities::invokeLater),
                            new StagedRunnableHelper.Stage("applet.destroy", a::destroy)));
                }
                else
                {
                    try
                    {
                        // Any container with a public no-argument editor() method returning an
                        // Optional is treated as hosting an editor; a missing editor, stop or
                        // destroy method falls into the catch below and adds no stages.
                        Optional<?> opt = (Optional<?>) c.getClass().getMethod("editor").invoke(c);
                        if (opt.isPresent())
                        {
                            JComponent content = (JComponent) opt.get();
                            Class<?> contentClass = content.getClass();
                            Method stop = contentClass.getMethod("stop");
                            Method destroy = contentClass.getMethod("destroy");
                            stages.addAll(Arrays.asList(new StagedRunnableHelper.Stage("content.stop", () -> {
                                // Set on the same event-thread stage just before stop is invoked,
                                // so it is visible while the editor stops.
                                content.putClientProperty("editorIsStopping", true);
                                invoke(stop, content);
                            }, SwingUtilities::invokeLater), new StagedRunnableHelper.Stage("content.destroy", () -> invoke(destroy, content))));
                        }
                    }
                    catch (ReflectiveOperationException e)
                    {
                        // it's okay - this is another type of component
                    }
                    if (stages.isEmpty() && is(c, Closeable.class))
                    {
                        stages.add(new StagedRunnableHelper.Stage("closeable.close", () -> invoke((Closeable) c)));
                    }
                }
                
                LogMessageBuilder builder = LogMessageBuilder.create(LevelInfo.COMPONENT_SHUTDOWN).debug().id(delegate).operation("shutdown-content");
                // The log entry is written only after every stage has completed normally.
                CompletableFuture<Void> future = StagedRunnableHelper.getDefault().runAsync(builder, stages).thenRun(builder::log);

                // fail the shutdown if it has not finished within ten seconds
                ExecutorServices.getDefault().getScheduledService().schedule(() -> {
                    // Only this dependent future is failed; stages already handed to their
                    // executors are not interrupted.
                    if (!future.isDone())
                    {
                        future.completeExceptionally(new TimeoutException("shutdown timed out"));
                    }
                }, 10, TimeUnit.SECONDS);
            });
            // Marked stopped even when there is no container, so a later call does nothing.
            stopped = true;
        }
    }

    @Override
    public String getParameter(String name)
    {
        // After dispose no parameters are served.
        return isDisposed() ? null : super.getParameter(name);
    }

    public boolean isDisposed()
    {
        return disposed;
    }

    @Override
    public void dispose()
    {
        if (!isDisposed())
        {
            // Shutdown must run before disposed is set, because shutdown does nothing once
            // disposed.
            if (!stopped)
            {
                shutdown();
            }
            this.disposed = true;
            container().ifPresent(c -> AppletShimInternalFrame.forType(c, JApplet.class, j -> j.setStub(delegate)));
        }
    }

    private void remove(Container container)
    {
        delegate.getContentPane().remove(container);
    }

    /**
     * Reflective failures are rethrown unchecked as CompletionException so they can leave a
     * Runnable stage and fail it.
     */
    private void invoke(Method m, Object on) throws CompletionException
    {
        try
        {
            m.invoke(on);
        }
        catch (IllegalArgumentException | ReflectiveOperationException e)
        {
            throw new CompletionException(e);
        }
    }

    /**
     * Same wrapping for close failures.
     */
    private void invoke(Closeable close) throws CompletionException
    {
        try
        {
            close.close();
        }
        catch (IOException e)
        {
            throw new CompletionException(e);
        }
    }
}
