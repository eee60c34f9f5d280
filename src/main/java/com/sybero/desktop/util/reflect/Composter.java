/*
 * Runs a three-phase reflective teardown of an applet hosted in an internal frame, recording what
 * each phase stopped or disposed as JSON. A Collector built over the applet is filled once by
 * preShutdown and then queried by shutdown and postShutdown, so the phases must be called in that
 * order; the stage field enforces it. The class loader suppression obtained in preShutdown is held
 * across phases and released in postShutdown. Each phase files its own JSON object in a shared
 * builder, which log() writes out and then resets.
 */
package com.sybero.desktop.util.reflect;

import com.sybero.CORBA.recovery.CORBARecovery;
import com.sybero.desktop.Application;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.desktop.util.LIFOClassLoader;
import com.sybero.desktop.util.TextUtils;
import com.sybero.util.AbstractPollingSupport;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObjectBuilder;

import java.awt.Container;
import java.awt.Window;
import java.util.Optional;
import java.util.Timer;
import java.util.concurrent.ExecutorService;

import javax.swing.JInternalFrame;

/**
 * Iterative composable dismantler of interred application contents
 */
public class Composter {

  /**
   * Collected objects found at depth 0, 1 or 2 count as shallow; timers use a deeper limit of 5
   * instead.
   */
  private static final int SHALLOW_DIVE = 3;

  /**
   * When true, shutdown skips the polling, timer, executor and CORBA recovery passes, and
   * CorbaHelper-derived objects are excluded from the collection.
   */
  private final boolean delegateApplet;

  private final String info;
  private final Container applet;
  private final Collector collector;
  private final JInternalFrame frame;

  enum Stage {
    Pre,
    Main,
    Post,
    Complete
  }

  /**
   * Advances one step per phase call, Pre to Main to Post to Complete, and is set before the
   * phase's work runs, so a phase that fails part-way cannot be repeated.
   */
  private Stage stage = Stage.Pre;
  /**
   * Created lazily by builder() and discarded by log(), so phases run after a log() land in a
   * fresh record.
   */
  private JsonObjectBuilder mainBuilder = null;
  /**
   * Non-null only if the applet's class loader was a LIFOClassLoader during preShutdown; closed in
   * postShutdown.
   */
  private DesktopUtils.SafeCloseable suppression = null;

  public Composter(JInternalFrame frame, Container applet, boolean delegateApplet, String info) {
    this.delegateApplet = delegateApplet;
    this.applet = applet;
    this.info = info;
    this.frame = frame;
    this.collector = new Collector(applet);
    //
    //  When we delegate, CorbaHelper instances are left out of the collection
    //
    if (delegateApplet) {
      collector.filter(o -> !Discovery.isParent(".*diagnostics.io.CorbaHelper", o));
    }
  }

  /**
   * Every phase does nothing while the whole application is shutting down, and leaves stage
   * unchanged in that case.
   */
  public void preShutdown() throws IllegalThreadStateException {
    if (Application.isShuttingDown()) {
      return;
    }
    if (!Stage.Pre.equals(stage)) {
      throw new IllegalStateException("PreShutdown already complete");
    }
    stage = Stage.Main;
    // The collection is gathered here only once; the later phases query this same snapshot rather
    // than collecting again.
    collector.collect();
    JsonObjectBuilder jobber = JsonUtils.createObjectBuilder();
    try {
      //
      //  Suppress the applet's LIFO class loader until post shutdown
      //
      DesktopUtils.forType(applet.getClass().getClassLoader(), LIFOClassLoader.class, l -> {
        suppression = l.suppress();
        jobber.add("classloader", "suppress");
      });
      //
      //  Stop polling support and executor services held by the applet
      //
      ClassLoader loader = applet.getClass().getClassLoader();
      new ReflectiveOperations.PollingSupportShutdown(loader, applet).run().ifPresent(new TextUtils.Jobber("polling", jobber));
      new ReflectiveOperations.ExecutorServiceShutdown(applet).run().ifPresent(new TextUtils.Jobber("schedulethreadpools", jobber));
      success(jobber);
    } catch (RuntimeException rte) {
      fail(jobber, rte);
      return;
    } finally {
      // Runs on success and failure alike, so the phase always appears in the log record, with
      // "result" set to "success" or "failure".
      builder().add("preshutdown", jobber.build());
    }
  }

  public void shutdown() throws IllegalStateException {
    if (Application.isShuttingDown()) {
      return;
    }
    if (!Stage.Main.equals(stage)) {
      throw new IllegalStateException("Shutdown already complete");
    }
    stage = Stage.Post;
    JsonObjectBuilder jobber = JsonUtils.createObjectBuilder();
    try {
      ClassLoader loader = applet.getClass().getClassLoader();
      if (!delegateApplet) {
        try (TextUtils.Jabber pollingJabber = new TextUtils.Jabber("polling", jobber)) {
          collector
              .collection(s -> s.typeOf(AbstractPollingSupport.class))
              .forEach(s -> new ReflectiveOperations.PollingSupportShutdown(loader, s).run().ifPresent(pollingJabber));
        }
        //
        //  Timers are searched deeper than the other collected types
        //
        try (TextUtils.Jabber timerJabber = new TextUtils.Jabber("timers", jobber)) {
          // depthOf(s, 5) admits depths 0 to 4, so a timer at depth 4 is stopped while an executor
          // at that depth is left alone.
          collector
              .collection(s -> depthOf(s, 5) && s.typeOf(Timer.class, javax.swing.Timer.class))
              .forEach(s -> new ReflectiveOperations.TimerShutdown(s).run().ifPresent(timerJabber));
        }
        //
        //  Shut down shallow executor services
        //
        try (TextUtils.Jabber executorJabber = new TextUtils.Jabber("executors", jobber)) {
          collector
              .collection(s -> shallow(s) && s.typeOf(ExecutorService.class))
              .forEach(s -> new ReflectiveOperations.ExecutorServiceShutdown(s).run().ifPresent(executorJabber));
        }
      }
      new ReflectiveOperations.TelemetryMapShutdown(loader, applet).run().ifPresent(new TextUtils.Jobber("telemetrymap", jobber));
      try (TextUtils.Jabber windowJabber = new TextUtils.Jabber("windows", jobber)) {
        collector
            .collection(s -> shallow(s) && s.typeOf(Window.class))
            .forEach(s -> new ReflectiveOperations.WindowAndBrowsableDisposer(s).run().ifPresent(windowJabber));
      }
      if (!delegateApplet) {
        try (TextUtils.Jabber recoveredJabber = new TextUtils.Jabber("recovery", jobber)) {
          collector
              .collection(s -> s.typeOf(CORBARecovery.class))
              .forEach(s -> new ReflectiveOperations.CorbaRecoveryShutdown(loader, s).run().ifPresent(recoveredJabber));
        }
      }
      //
      //  Do so after disposing of windows, clear user's focus bridged link to JInternalFrame
      //
      new ReflectiveOperations.LastFocusOwnerNullifier(frame).run().ifPresent(new TextUtils.Jobber("lastfocusowner", jobber));
      // A snapshot of every window the runtime knows about, not only collected ones, taken after
      // the disposals above.
      Window[] windows = Window.getWindows();
      //
      //  Let each open window be checked for applet-specific disposal
      //
      try (TextUtils.Jabber bridgeJabber = new TextUtils.Jabber("specialty-windows", jobber)) {
        for (Window window : windows) {
          new ReflectiveOperations.SpecializedWindowDisposer(applet, window).run().ifPresent(bridgeJabber);
        }
      }
      success(jobber);
    } catch (RuntimeException rte) {
      fail(jobber, rte);
      return;
    } finally {
      builder().add("shutdown", jobber.build());
    }
  }

  public void postShutdown() throws IllegalStateException {
    if (Application.isShuttingDown()) {
      return;
    }
    if (!Stage.Post.equals(stage)) {
      throw new IllegalStateException("PostShutdown already complete");
    }
    stage = Stage.Complete;
    JsonObjectBuilder jobber = JsonUtils.createObjectBuilder();
    try {
      //
      //  Dispose of the applet itself, then any remaining collected windows
      //
      new ReflectiveOperations.WindowAndBrowsableDisposer(applet).run().ifPresent(new TextUtils.Jobber("browsable", jobber));
      // Unlike shutdown's window pass, this one has no depth limit, so it catches collected
      // windows at any depth.
      try (TextUtils.Jabber windowJabber = new TextUtils.Jabber("windows", jobber)) {
        collector
            .collection(s -> s.value() instanceof Window)
            .forEach(s -> new ReflectiveOperations.WindowAndBrowsableDisposer(s).run().ifPresent(windowJabber));
      }
      //
      //  Shut down shallow executor services
      //
      JsonArrayBuilder executors = Json.createArrayBuilder();
      collector
          .collection(s -> shallow(s) && s.typeOf(ExecutorService.class))
          .forEach(s -> new ReflectiveOperations.ExecutorServiceShutdown(s).run().ifPresent(executors::add));
      jobber.add("executors", executors);
      jobber.add("result", "success");
    } catch (RuntimeException rte) {
      fail(jobber, rte);
      return;
    } finally {
      // Closes the class loader suppression even when this phase fails, since nothing else
      // releases it.
      Optional.ofNullable(suppression).ifPresent(DesktopUtils.SafeCloseable::close);
      builder().add("postshutdown", jobber.build());
    }
  }

  /**
   * Emits the accumulated phase records as one debug entry, then clears them so the next call to
   * builder() starts over with info and frame title.
   */
  public synchronized void log() {
    LogMessageBuilder.create(LevelInfo.COMPOST).debug().add("details", builder().build()).log();
    this.mainBuilder = null;
  }

  //
  //  State assistance
  //
  private synchronized JsonObjectBuilder builder() {
    if (mainBuilder == null) {
      mainBuilder = JsonUtils.createObjectBuilder().add("info", info).add("frame", frame.getTitle());
    }
    return mainBuilder;
  }

  //
  //  Reflective assistance
  //
  private boolean shallow(Collector.ResolvedFieldStruct s) {
    return s.depth() < SHALLOW_DIVE;
  }

  private boolean depthOf(Collector.ResolvedFieldStruct s, int depth) {
    return s.depth() < depth;
  }

  //
  //  Generic static assists
  //
  static void success(JsonObjectBuilder jobber) {
    jobber.add("result", "success");
  }

  /**
   * A null exception adds nothing; otherwise the error text is the localized message, falling back
   * to the exception's class name when that message is null.
   */
  static void fail(JsonObjectBuilder jobber, Exception e) {
    Optional.ofNullable(e).ifPresent(t -> jobber.add("result", "failure").add("error", Optional.ofNullable(e.getLocalizedMessage()).orElse(e.getClass().getName())));
  }

}
