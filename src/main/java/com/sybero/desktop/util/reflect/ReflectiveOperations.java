/*
 * Reflective cleanup for objects that belong to a loaded tool: stopping timers, polling supports
 * and executors, clearing listeners, focus owners and browser references, and disposing windows,
 * each step reported as JSON. Each operation wraps one target, given directly or as the value of a
 * Collector.ResolvedFieldStruct, and the caller calls run(), which calls the subclass's execute()
 * and turns what it recorded into a JsonObject. execute() finds fields and methods by name through
 * Discovery and records into two per-instance stores: a lazily created object builder and named
 * JSON arrays from action(). Loader-context subclasses act only when the target's class came from
 * their own loader. The static helpers access and safely make members reachable and swallow lookup
 * failures.
 */
package com.sybero.desktop.util.reflect;

import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.desktop.util.LIFOClassLoader;
import com.sybero.desktop.util.applet.AppletBridge;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Reflective cleanup operations that release resources held by loaded tools
 * and report what they did as JSON.
 */
public class ReflectiveOperations {

  /**
   * Log level descriptor used by ThreadKiller, which passes Level.SEVERE through it when reporting
   * a forced thread stop.
   */
  private static final LevelInfo COMPOST = LevelInfo.COMPOST;
  
  private ReflectiveOperations() {/* prevents instantiation */}

  /**
   * Base of all operations: holds one target and an optional struct, collects output while
   * execute() runs and assembles it in run(). T is the target type; when built from a struct, the
   * struct's value is cast to T without a check.
   */
  public static abstract class AbstractReflectiveOperation<T> {

    /**
     * Created on the first builder() call; while it stays null, run() returns an empty Optional,
     * so an operation that recorded nothing reports nothing.
     */
    private JsonUtils.SafeJsonObjectBuilder builder = null;

    /**
     * Named JSON arrays filled through action(), such as "invocation"; run() copies each one into
     * the result under its name.
     */
    private final Map<String, JsonArrayBuilder> actions = new HashMap<>();

    private final T target;
    
    /**
     * Present only for the struct constructor; run() then always adds the struct's JSON, so such
     * operations always return a report.
     */
    private final Optional<Collector.ResolvedFieldStruct> struct;
    
    public AbstractReflectiveOperation(Collector.ResolvedFieldStruct struct) {
      this.target = (T)struct.value();
      this.struct = Optional.ofNullable(struct);
    }
    
    public AbstractReflectiveOperation(T target) {
      this.target = target;
      this.struct = Optional.empty();
    }
    
    /**
     * Runs execute() once and builds the report. RuntimeException and ReflectiveOperationException
     * become "result":"failure" plus "error"; an Error propagates, though the finally block still
     * adds the struct. The action arrays are merged last, so a key in actions replaces an equal
     * key written earlier.
     */
    public final Optional<JsonObject> run() {
      // Read before execute(), so success is recorded only if actions existed beforehand or
      // execute() itself created the builder.
      final boolean hasActions = !actions.isEmpty();
      try {
        execute();
        if (hasActions || builder != null) {
          builder().add("result", "success");
        }
      } catch (final RuntimeException | ReflectiveOperationException rox) {
        builder()
            .add("result", "failure")
            .add("error", rox);
      } finally {
        struct().ifPresent((final Collector.ResolvedFieldStruct s) -> builder().add("struct", s.getJsonValue()));
      }
      for (Map.Entry<String, JsonArrayBuilder> entry : actions.entrySet()) {
        final String key = entry.getKey();
        final JsonArrayBuilder value = entry.getValue();
        builder().add(key, value);
      }
      
      // builder is tested directly rather than through builder(), which would always create it and
      // make the result non-empty.
      return Optional.ofNullable(builder == null ? null : builder.build());
    }

    protected abstract void execute() throws ReflectiveOperationException;
    
    public T target() {
      return target;
    }
    
    public Optional<Collector.ResolvedFieldStruct> struct() {
      return struct;
    }

    /**
     * Returns the array for this name, creating it on first use, so repeated calls with
     * "invocation" keep appending to the same array.
     */
    protected synchronized JsonArrayBuilder action(final String name) {
      return actions.computeIfAbsent(name, k -> Json.createArrayBuilder());
    }

    /**
     * Lazy creation seeds every report with "task" set to the runtime subclass's simple name, e.g.
     * "TimerShutdown".
     */
    protected synchronized JsonUtils.SafeJsonObjectBuilder builder() {
      if (builder == null) {
        builder = JsonUtils.createObjectBuilder().
          add("task", this.getClass().getSimpleName());        
      }
      return builder;
    }

    /**
     * Calls a method and logs the call under "invocation" with success or failure; any Exception
     * is caught, so one failing call does not stop the remaining cleanup steps.
     */
    protected void invoke(Object object, final Method method, Object... args) {
      // Method.invoke treats a null argument array as no arguments; an array holding a single
      // null, as passed by the setter calls, is kept and passes one null argument.
      if (args == null || args.length < 1) {
        args = null;
      }
      try {
        method.invoke(object, args);
        action("invocation").add(invocation(method, null));
      } catch (Exception e) {
        action("invocation").add(invocation(method, e));
      }
    }

    /**
     * Reused buffer for the method descriptor built by the descriptive invocation overload.
     */
    private StringBuilder sb = null;

    /**
     * Records a call that was made directly rather than through reflection, such as
     * Timer.cancel(), in the same "invocation" array format; uid is the identity hash of o, which
     * may differ from the target.
     */
    protected void invocation(Object o, Class<?> owner, String modifier, Class<?> returnType, String methodName, Class<?>... parameterTypes) {
      if (sb == null) {
        sb = new StringBuilder(modifier);
      } else {
        sb.setLength(0);
      }
      // The return type's name loses its java.lang. prefix, so Integer.class is written as
      // Integer.
      sb.append(' ').append(returnType.getName().replace("java.lang.", "")).append(' ').append(methodName).append('(');
      for (int i = 0; i < parameterTypes.length; i++) {
        Class<?> parameterType = parameterTypes[i];
        sb.append(parameterType);
        if (i + 1 < parameterTypes.length) {
          sb.append(", ");
        }
      }
      sb.append(')');
      
      JsonObjectBuilder b = JsonUtils.createObjectBuilder().
        add("method", sb.toString()).
        add("uid", System.identityHashCode(o)).
        add("result", "success");

      // With a struct, the entry also names the field the target was read from.
      struct().ifPresent((s) -> b.add("field", s.field().getName()));
      action("invocation").add(b.build());
    }

    /**
     * Builds one "invocation" entry; uid is always the target's identity hash, even when the
     * method was invoked on another object such as a polling support.
     */
    protected JsonObject invocation(Method method, Exception e) {
      final JsonObjectBuilder invocation = JsonUtils.createObjectBuilder().
        add("method", method.toGenericString()).
        add("uid", System.identityHashCode(target()));

      if (e == null) {
        invocation.add("result", "success");
      } else {
        // Falls back to the exception class name when the localized message is null.
        invocation.
          add("result", "failure").
          add("error", Optional.ofNullable(e.getLocalizedMessage()).
          orElse(e.getClass().getName()));
      }

      return invocation.build();
    }

    /**
     * Disposes a window and detaches it from its owner; disposeBrowsingPanel first clears the
     * target's browsable and browser references.
     */
    protected void dispose(final Window window,  final boolean disposeBrowsingPanel) {
      if (disposeBrowsingPanel) {
        cleanBrowsable();
      }                      

      Window owner = null;

      // The owner is read before dispose is scheduled so the window can still be removed from it
      // afterwards.
      owner = window.getOwner();

      try {
        // If scheduling throws, the exception is ignored and no "window" entry is written; owner
        // removal and listener removal still run.
        DesktopUtils.scheduleSwing(window::dispose);
        builder().add("window", "dispose");
      } catch (Exception x) {
        // nop
      }

      if (owner != null) {
        owner.remove(window);
        builder().add("owner", "remove");
      }

      // Each registered window listener is removed so the window keeps no references to listener
      // objects.
      final WindowListener[] windowListeners = window.getWindowListeners();
      for (WindowListener listener : windowListeners) {
        window.removeWindowListener(listener);
      }
    }

    /**
     * Clears the target's browsable and then its browser by calling each public setter with null;
     * the setter's parameter type is taken from the matching getter's return type. Each pair is
     * tried on its own, and a missing getter or setter only skips that pair.
     */
    protected void cleanBrowsable() {
      try {
        final Method getBrowsable = access(target.getClass().getMethod("getBrowsable"));
        final Method setBrowsable = access(target.getClass().getMethod("setBrowsable", getBrowsable.getReturnType()));
        // One-element array holding null, so the setter receives a null argument rather than being
        // called with no arguments.
        invoke(target, setBrowsable, new Object[] {null});
      } catch (final ReflectiveOperationException nsmx) {
        //nop
      }

      try {
        final Method getBrowser = access(target.getClass().getMethod("getBrowser"));
        final Method setBrowser = access(target.getClass().getMethod("setBrowser", getBrowser.getReturnType()));
        invoke(target, setBrowser, new Object[] {null});
      } catch (final ReflectiveOperationException nsmx) {
        //nop
      }
    }

  }

  /**
   * Base for operations tied to one class loader; subclasses put their work in executeImpl(),
   * which runs only for targets whose class was defined by that loader.
   */
  public static abstract class AbstractLoaderContextReflectiveOperation<T> extends AbstractReflectiveOperation<T> {
    
    private final ClassLoader loader;
    public AbstractLoaderContextReflectiveOperation(final ClassLoader loader, final Collector.ResolvedFieldStruct struct) {      
      super(struct);
      this.loader = loader;
    }
    
    public AbstractLoaderContextReflectiveOperation(final ClassLoader loader, final T target) {
      super(target);
      this.loader = loader;
    }
    
    // Only acts on targets that were loaded by this operation's loader.
    @Override
    protected final void execute() throws ReflectiveOperationException {
      final Class<?> contextClass = target().getClass();
      final ClassLoader contextLoader = contextClass.getClassLoader();      
      // On a mismatch nothing is recorded, so run() returns an empty Optional unless the operation
      // was built from a struct.
      if (contextLoader.equals(loader)) {
        executeImpl();
      }
    }
    
    protected abstract void executeImpl() throws ReflectiveOperationException;
  }
  
  /**
   * Stops the polling support returned by the target's getPollingSupport method, if it has one.
   */
  public static class PollingSupportShutdown extends AbstractLoaderContextReflectiveOperation<Object> {
        
    public PollingSupportShutdown(final ClassLoader loader, final Collector.ResolvedFieldStruct struct) {
      super(loader, struct);
    }
    
    public PollingSupportShutdown(final ClassLoader loader, final Object target) {
      super(loader, target);
    }
    
    @Override
    protected void executeImpl() {
      final Object target = target();
      // A failure inside the lambda, such as the getter throwing, is swallowed by safely and
      // leaves no entry.
      Discovery.getMethod("getPollingSupport", target.getClass()).
        ifPresent(gps -> safely(() -> {
          final Object polling = gps.invoke(target);
          // A null polling support is skipped; stop is called through invoke so the attempt is
          // recorded either way.
          if (polling != null) {
            Discovery.getMethod("stop", polling.getClass()).
              ifPresent((stop) -> invoke(polling, stop));
          }       
        }));
    }
  }
  
  /**
   * Stops java.util.Timer and javax.swing.Timer targets regardless of class loader; any other
   * target type is left unchanged and produces no entry.
   */
  public static class TimerShutdown extends AbstractReflectiveOperation<Object> {
        
    public TimerShutdown(Collector.ResolvedFieldStruct struct) {
      super(struct);
    }
    
    public TimerShutdown(Object target) {
      super(target);
    } 
    
    @Override
    protected void execute() {
      final Object target = target();
      if (target instanceof java.util.Timer) {
        final java.util.Timer timer = (java.util.Timer)target;
        timer.cancel();
        invocation(timer, java.util.Timer.class, "public", Void.class, "cancel");
        // Timer.cancel discards scheduled tasks and ends the timer thread; purge then drops the
        // cancelled tasks from the queue.
        timer.purge();
        invocation(timer, java.util.Timer.class, "public", Integer.class, "purge");
      } else if (target instanceof javax.swing.Timer) {
        final javax.swing.Timer timer = (javax.swing.Timer)target;
        timer.stop();
        invocation(timer, javax.swing.Timer.class, "public", Void.class, "stop");
        // getActionListeners returns an array, so removing listeners during the loop is allowed;
        // each removal gets its own entry whose uid is the listener's identity hash.
        for (ActionListener l : timer.getActionListeners()) {
          timer.removeActionListener(l);
          invocation(l, javax.swing.Timer.class, "public", Void.class, "removeActionListener", ActionListener.class);
        }
      }
    }
  }
  
  /**
   * Calls stop and then clearListeners directly on the target, each only when Discovery finds a
   * method of that name.
   */
  public static class AbstractPollingSupportShutdown extends AbstractLoaderContextReflectiveOperation<Object> {
    
    public AbstractPollingSupportShutdown(final ClassLoader loader, final Collector.ResolvedFieldStruct struct) {
      super(loader, struct);
    }
    
    public AbstractPollingSupportShutdown(final ClassLoader loader, final Object target) {
      super(loader, target);
    }
    
    @Override
    protected void executeImpl() {
      final Object target = target();
      final Class<?> type = target.getClass();
      Discovery.getMethod("stop", type).
        ifPresent((stop) -> invoke(target, stop));
      Discovery.getMethod("clearListeners", type).
        ifPresent((clear) -> invoke(target, clear));
    }
  }
  
  /**
   * Shuts down the executor that is either the target itself or held by the target's polling
   * support. Only shutdown() is called, so already running tasks are allowed to finish and nothing
   * waits for them.
   */
  public static class ExecutorServiceShutdown extends AbstractReflectiveOperation<Object> { 
    
    public ExecutorServiceShutdown(final Collector.ResolvedFieldStruct struct) {
      super(struct);      
    }
    
    public ExecutorServiceShutdown(final Object target) {
      super(target);
    }
    
    @Override
    protected void execute() throws ReflectiveOperationException {
      find(target()).ifPresent((service) -> {
        // For a ScheduledThreadPoolExecutor, delayed and periodic tasks are set to be discarded on
        // shutdown and cancelled tasks removed from the queue at once, so scheduled work does not
        // keep its threads alive.
        DesktopUtils.forType(service, ScheduledThreadPoolExecutor.class, (stpe) -> {
          stpe.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
          stpe.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
          stpe.setRemoveOnCancelPolicy(true);
          builder().add("ScheduledThreadPoolExecutor", "pre-shutdown");
        });
        service.shutdown();
        builder().add("ExecutorService", JsonUtils.createObjectBuilder().
          add("operation", "shutdown").
          add("name", service));
      });            
    }
    
    /**
     * A target that is not an ExecutorService must have a public getPollingSupport method;
     * otherwise the ReflectiveOperationException reaches run() and is reported as a failure.
     */
    Optional<ExecutorService> find(Object target) throws ReflectiveOperationException {
      Optional<ExecutorService> e = Optional.empty();
      if (target instanceof ExecutorService) {
        e = Optional.of((ExecutorService)target);
      } else {
        final Method getPollingSupport = access(target.getClass().getMethod("getPollingSupport"));
        final Object polling = getPollingSupport.invoke(target);
        e = find(target, polling.getClass(), polling);
      }
      return e;
    }
    
    /**
     * Looks for an "executor" field and then a "processor" field on the polling support's type and
     * reads it from that polling object; lookup failures yield an empty result.
     */
    Optional<ExecutorService> find(Object target, Class<? extends Object> pollingType, Object polling) throws ReflectiveOperationException {
      ExecutorService es = null;
      try {
        Optional<Field> execField = Discovery.getField("executor", pollingType);
        if (!execField.isPresent()) {
          execField = Discovery.getField("processor", pollingType);
        }
        
        // Only for targets passing the SourceSelector test, the fields are searched on a class
        // loaded by name through the target's own loader, without running its static initializers.
        if (!execField.isPresent() && AppletBridge.TypeOf.SourceSelector.test(target.getClass())) {
          try {
            final Class<?> clazz = Class.forName("com.sybero.util.GeneralPollingSupport", false, target.getClass().getClassLoader());
            execField = Discovery.getField("executor", clazz);
            if (!execField.isPresent()) {
              execField = Discovery.getField("processor", clazz);
            }
          } catch (final ClassNotFoundException cnfx) {
            //nop
          }
        }

        if (execField.isPresent()) {        
          es = (ExecutorService)execField.get().get(polling);
        }

      } catch (final ReflectiveOperationException roex) {
        // nop
      }
      return Optional.ofNullable(es);
    }
  }
  
  /**
   * Clears a frame's remembered last focus owner, both by writing null to the lastFocusOwner field
   * and by calling setLastFocusOwner(null).
   */
  public static class LastFocusOwnerNullifier extends AbstractReflectiveOperation<JInternalFrame> {
    
    public LastFocusOwnerNullifier(final JInternalFrame frame) {
      super(frame);
    }
    
    @Override
    protected void execute() {
      clearFocusOwner(target());
    }
    
    private void clearFocusOwner(final Object target) {
      final Class<?> type = target.getClass();
      // A failed field write is swallowed by safely; the setter call below still runs and is
      // recorded separately.
      Discovery.getField("lastFocusOwner", type).
        ifPresent((lastFocusOwner) -> safely(() -> {
          lastFocusOwner.set(target, null);
          builder().add("lastFocusOwner", "null");
        }));
      Discovery.getMethod("setLastFocusOwner", type).
        ifPresent((setter) -> invoke(target, setter, new Object[] {null}));      
    }
  }
  
  /**
   * Clears browser references on any target and additionally disposes it when it is a Window.
   */
  public static class WindowAndBrowsableDisposer extends AbstractReflectiveOperation<Object> {
       
    public WindowAndBrowsableDisposer(Collector.ResolvedFieldStruct struct) {
      super(struct);
    }
    
    public WindowAndBrowsableDisposer(final Object target) {
      super(target);
    }
    
    @Override
    protected void execute() {
      Object target = target();
      cleanBrowsable();
      if (target instanceof Window) {
        // false because cleanBrowsable already ran above; true would clear the same references
        // twice.
        dispose((Window)target, false);
      }
    }
  }
  
  /**
   * Disposes particular dialogs that were opened on behalf of a source object, chosen by dialog
   * title or class name.
   */
  public static class SpecializedWindowDisposer extends AbstractReflectiveOperation<Window> {
            
    /**
     * asPredicate matches anywhere in the text, ignoring case, so a title such as "Web Server
     * Reconfiguration Required" matches.
     */
    private final Predicate<String> httpsRedirectDialogTitle = Pattern.compile("web server reconfiguration", Pattern.CASE_INSENSITIVE).asPredicate();
    private final Predicate<String> jSimpleAuthenticatorPasswordDialog = Pattern.compile("enter.*password", Pattern.CASE_INSENSITIVE).asPredicate();
    /**
     * Applied to the window's class name, not its title: "a.css.ui.LoginDialog" matches because
     * ".css." is followed later by "Dialog".
     */
    private final Predicate<String> cssDialog = Pattern.compile(".*\\.css\\..*dialog", Pattern.CASE_INSENSITIVE).asPredicate();
    private final Object source;

    public SpecializedWindowDisposer(final Object source, final Window window) {
      super(window);
      this.source = source;
    }

    @Override
    protected void execute() {
      final Window window = target();
      final Class<?> clazz = source.getClass();

      // Only dialogs raised for a source whose class passes the SecurityManager or SourceSelector
      // test are considered; other windows are left open.
      if ((AppletBridge.TypeOf.SecurityManager.test(clazz) || AppletBridge.TypeOf.SourceSelector.test(clazz)) &&
          window instanceof JDialog) {

        final String title = ((JDialog) window).getTitle();
        final String className = window.getClass().getName();

        // The branches are tried in order and only the first match disposes; each dispose also
        // clears the window's browsable and browser references.
        if (httpsRedirectDialogTitle.test(title)) {
          dispose(window, true);
          builder().add("https-redirect-dialog", "dispose");
        } else if (jSimpleAuthenticatorPasswordDialog.test(title)) {
          dispose(window, true);
          builder().add("JSimpleAuthenticator", "dispose");
        } else if (cssDialog.test(className)) {
          dispose(window, true);
          builder().add(className, "dispose");
        }
      }
    }
  }
  
  /**
   * Detaches data-flow extension installers from their drawing surface, using classes loaded
   * through the given loader.
   */
  public static class DataFlowExtensionDisposer extends AbstractReflectiveOperation<LIFOClassLoader> {
    
    public DataFlowExtensionDisposer(final LIFOClassLoader loader) {
      super(loader);
    }        
    
    @Override
    protected void execute() throws ReflectiveOperationException {     
      LIFOClassLoader loader = target();      
      JsonArrayBuilder disposed = Json.createArrayBuilder();
      // Returns before touching the builder, so a null or not yet loaded loader yields an empty
      // report.
      if (loader == null || !loader.isProbablyLoaded()) {
        return;
      }
      try {
        // Loading with initialization may run static initializers of these classes; a missing
        // class throws ClassNotFoundException, which run() reports as a failure.
        Class<?> dfs = Class.forName("com.sybero.config.dfd.DrawingSurface", true, loader);
        Class<?> dfei = Class.forName("com.sybero.config.dfd.ExtensionInstaller", true, loader);
        Class<?> rutil = Class.forName("com.sybero.config.dfd.RegistrationUtils", true, loader);

        final Method setDrawingSurface = dfei.getMethod("setDrawingSurface", dfs);
        final Field extensionParsers = access(rutil.getDeclaredField("extensionParsers"));

        // The field is read with a null instance, so it must be static; the map's values are the
        // registered parsers.
        final Map<?,?> parsers = (Map<?,?>)extensionParsers.get(null);
        for (Object o : parsers.values()) {
          for (Field f : Discovery.getFields(o)) {
            final Optional<?> instance = Discovery.getValue(o, f);
            // Every field value of every parser that is an installer instance gets
            // setDrawingSurface(null), and its class name is added to the disposed list.
            if (instance.isPresent() && dfei.isAssignableFrom(instance.get().getClass())) {
              setDrawingSurface.invoke(instance.get(), new Object[] {null});
              disposed.add(instance.get().getClass().getName());
            }
          }
        }
      } finally {
        // Added in finally, so a failure partway still reports the installers already detached
        // before it.
        builder().add("dfdextensions", disposed);
      }      
    }
  }
  
  /**
   * Shuts down a recovery component: resets its state flags, blocks its executor, calls its
   * teardown methods, ends its worker threads and removes all of its listeners and probes. Each
   * step is guarded on its own, so a missing member or a failure only skips that step.
   */
  public static class CorbaRecoveryShutdown extends AbstractLoaderContextReflectiveOperation<Object> {
    
    public CorbaRecoveryShutdown(final ClassLoader loader, final Collector.ResolvedFieldStruct struct) {
      super(loader, struct);
    }
    
    public CorbaRecoveryShutdown(final ClassLoader loader, final Object target) {
      super(loader, target);
    }

    @Override
    protected void executeImpl() {
      final Object target = target();
      final Class<?> type = target.getClass();

      // Each of the three flags is cleared independently, so a missing or unwritable field does
      // not prevent the others from being reset.
      Discovery.getField("probesComplete", type).
        ifPresent((probesComplete) -> safely(() -> {
          probesComplete.set(target, false);
          builder().add("set-probesComplete", false);
        }));
      
      Discovery.getField("recoveryInProgress", type).
        ifPresent((recoveryInProgress) -> safely(() -> {
          recoveryInProgress.set(target, false);
          builder().add("set-recoveryInProgress", false);
        }));
      Discovery.getField("recoveryRequested", type).
        ifPresent((recoveryRequested) -> safely(() -> {
          recoveryRequested.set(target, false);
          builder().add("set-recoveryRequested", false);
          }));      

      // Any task submitted after shutdown kills the submitting thread.
      Discovery.getField("recoveryExecutor", type).
        ifPresent((recoveryExecutor) -> safely(() -> {
          // Reads the executor field and replaces the rejection handler; a value that is not a
          // ThreadPoolExecutor throws ClassCastException, which safely swallows.
          ThreadPoolExecutor executor = (ThreadPoolExecutor)recoveryExecutor.get(target);
          executor.setRejectedExecutionHandler((r, e) -> {throw new ThreadDeath();});          
          builder().add("recoveryExecutor", "setRejectedExecutionHandler(ThreadDeath, 6958)");
          }));
            
      // dispose, stop and abandon are tried in that order, each only if present, and every call is
      // recorded through invoke.
      Consumer<Method> cleaner = (m) -> invoke(target, m);
      Discovery.getMethod("dispose", type).ifPresent(cleaner);
      Discovery.getMethod("stop", type).ifPresent(cleaner);
      Discovery.getMethod("abandon", type).ifPresent(cleaner);
      // The thread fields are read through Discovery.getValue, and a present value is cast to
      // Thread and handed to endThread.
      Discovery.getField("workerThread", type).
        ifPresent((worker) -> Discovery.getValue(target, worker).
        ifPresent((thread) -> endThread((Thread)thread)));          
      Discovery.getField("watchdogThread", type).
        ifPresent((worker) -> Discovery.getValue(target, worker).
        ifPresent((thread) -> endThread((Thread)thread)));
 
      Discovery.getMethod("getPropertyChangeListeners", type).
        ifPresent((getter) -> safely(() -> {
          // The listener array is fetched before the remover is resolved; a missing
          // removePropertyChangeListener method throws inside this safely block and skips the
          // removal.
          final Object[] listeners = (Object[])getter.invoke(target);          
          Optional.of(access(type.getMethod("removePropertyChangeListener", PropertyChangeListener.class))).
          ifPresent((removeListener) -> safely(() -> {
            for (Object o : listeners) {
              removeListener.invoke(target, o);
            }
            builder().add("removePropertyChangeListeners", "listeners.length=" + listeners.length);
          }));
      }));
      
      Discovery.getMethod("getRecoveryListeners", type).
        ifPresent((getter) -> safely(() -> {
          final Object[] listeners = (Object[])getter.invoke(target);
          // The listener type is loaded through the target's loader because removeRecoveryListener
          // is declared with that type, and getMethod needs the exact parameter class. With three
          // listeners the entry reads "listeners.length=3".
          final Class<?> listenerType = Class.forName("com.sybero.CORBA.recovery.RecoveryListener", true, type.getClassLoader());
          Optional.of(access(type.getMethod("removeRecoveryListener", listenerType))).
          ifPresent((removeListener) -> safely(() -> {
            for (Object o : listeners) {
              removeListener.invoke(target, o);
            }
            builder().add("removeRecoveryListeners", "listeners.length=" + listeners.length);
          }));
      }));
      
      Discovery.getMethod("getCommandListeners", type).
        ifPresent((getter) -> safely(() -> {
          final Object[] listeners = (Object[])getter.invoke(target);
          final Class<?> listenerType = Class.forName("com.sybero.CORBA.recovery.CommandListener", true, type.getClassLoader());
          Optional.of(access(type.getMethod("removeCommandListener", listenerType))).
          ifPresent((removeListener) -> safely(() -> {
            for (Object o : listeners) {
              removeListener.invoke(target, o);
            }
            builder().add("removeCommandListeners", "listeners.length=" + listeners.length);
          }));
      }));
     
      Discovery.getMethod("getRecoveryProbes", type).
        ifPresent((getter) -> safely(() -> {
          final Object[] listeners = (Object[])getter.invoke(target);
          final Class<?> listenerType = Class.forName("com.sybero.CORBA.recovery.RecoveryProbe", true, type.getClassLoader());
          Optional.of(access(type.getMethod("removeRecoveryProbe", listenerType))).
          ifPresent((removeListener) -> safely(() -> {
            for (Object o : listeners) {
              removeListener.invoke(target, o);
            }
            builder().add("removeRecoveryProbes", "listeners.length=" + listeners.length);
          }));
      }));
      
      
    }

    // Interrupts a waiting thread now and schedules a forced stop shortly after.
    protected void endThread(Thread thread) {
      // Only a thread that is waiting, blocked or timed-waiting is interrupted; a running or
      // terminated thread is left alone at this point.
      final Thread.State state = thread.getState();
      switch (state) {
        case WAITING:
        case BLOCKED:
        case TIMED_WAITING:
          thread.interrupt();
          builder().add(thread.getName(), "interrupt");
          break;
        default:
          break;
      }
      // A forced stop is scheduled 500 ms later for every thread, whatever its state now;
      // ThreadKiller checks the state again before acting.
      ExecutorServices.getDefault().getScheduledService().
          schedule(new ThreadKiller(thread), 500, TimeUnit.MILLISECONDS);
    }
    
    /**
     * Delayed second stage of endThread, run on the default scheduled service.
     */
    private class ThreadKiller implements Runnable {

      private final Thread thread;
      public ThreadKiller(final Thread thread) {
        this.thread = thread;
      }

      @Override
      @SuppressWarnings("deprecation")
      public void run() {
        // The state is read again because the interrupt may have let the thread continue or finish
        // during the delay.
        final Thread.State state = thread.getState();

        final LogMessageBuilder log = LogMessageBuilder.create(COMPOST.level(Level.SEVERE)).
          operation("stop").
          add("thread", thread.getName()).
          add("state", state);
        try (LogMessageBuilder.ResultHelper rh = log.open()) {
          switch (state) {
            case WAITING:
            case BLOCKED:
            case TIMED_WAITING:
              // Thread.stop is used only if the thread is still waiting, blocked or timed-waiting
              // after the delay; a thread in any other state is not stopped.
              thread.stop();
              break;
            default:
              log.enabled(() -> false);
              break;
          }
          rh.succeeded();
        } catch (final Error err) {
          // An Error raised while stopping is logged with the entry rather than propagated to the
          // scheduler thread.
          log.error(err);
        } finally {
          log.log();
        }

      }
    }
  }

  
  /**
   * Detaches the header renderer of the first column of a telemetry editor's measurand table from
   * its parent container.
   */
  public static class TelemetryMapShutdown extends AbstractLoaderContextReflectiveOperation<Object> {                            
    
    public TelemetryMapShutdown(final ClassLoader loader, final Collector.ResolvedFieldStruct struct) {
      super(loader, struct);      
    }

    public TelemetryMapShutdown(final ClassLoader loader, final Object target) {
      super(loader, target);
    }
        
    @Override
    protected void executeImpl() {
      final Object target = target();
      // String.matches requires the whole class name to match, so only classes in that package
      // whose simple name starts with Telemetry qualify.
      if (target.getClass().getName().matches(Discovery.pkg("com", "sybero","tools", "decom") + "Telemetry.*")) {
        Discovery.getField("editor", target.getClass()).
          ifPresent((ed) -> Discovery.getValue(target, ed).
            ifPresent((editor) -> Discovery.getField("measurandTable", editor.getClass()).
              ifPresent((mt) -> Discovery.getValue(editor, mt).
                ifPresent((table) -> DesktopUtils.forType(table, JTable.class, (jtable) -> {  
                    final TableColumnModel columnModel = jtable.getColumnModel();
                    // A table with no columns is skipped; otherwise the path is editor field,
                    // measurandTable field, a JTable, the first column's hdrRenderer field, then a
                    // JComponent removed from its parent. A missing link at any step ends the
                    // chain silently.
                    if (columnModel.getColumnCount() > 0) {
                      TableColumn firstColumn = columnModel.getColumn(0);
                      Discovery.getField("hdrRenderer", firstColumn.getClass()).
                      ifPresent((hrd) -> Discovery.getValue(firstColumn, hrd).
                        ifPresent((hr) -> DesktopUtils.forType(hr, JComponent.class, (component) -> {
                          // Nothing is recorded here, so the report of this operation holds only
                          // its task name and struct.
                          Optional.ofNullable(component.getParent()).ifPresent((parent) -> parent.remove(component));
                        })));                      
                    }
                 })))));
       }
    }
  }

  /**
   * Makes a field or method reflectively accessible and returns the same object, so it can wrap a
   * lookup inline.
   */
  static <T extends AccessibleObject> T access(final T object) {
    object.setAccessible(true);
    return object;
  }

  /**
   * Runs a step and ignores any Exception it throws; Errors are not caught.
   */
  static void safely(final Call call) {
    try {
      call.call();
    } catch (final Exception unknown) {
      // failures are ignored
    }
  }

  /**
   * Like Runnable but allowed to throw checked exceptions, so reflective calls can be written as
   * lambdas for safely.
   */
  @FunctionalInterface interface Call {
    void call() throws Exception;
  }
}
