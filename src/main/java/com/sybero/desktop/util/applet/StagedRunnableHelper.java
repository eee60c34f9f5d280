/*
 * Runs an ordered collection of named runnables one after another on background threads and
 * records the outcome in a supplied log message. getDefault lazily creates the single shared
 * instance. runAsync chains each stage after the previous one, on the stage's own executor or the
 * shared daemon pool, and gathers the stage names into a JSON array as the stages start. dispose
 * stops the pool and makes later runAsync calls throw, but getDefault keeps returning the disposed
 * instance.
 */
package com.sybero.desktop.util.applet;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.util.Disposable;
import com.sybero.util.concurrent.DaemonThreadFactory;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;

import java.util.Collection;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class StagedRunnableHelper implements Disposable{

    /**
     * Core size 0, no upper bound, a 15 second keep-alive and a hand-off queue: each stage goes to
     * an idle thread or a new one, and idle threads end after 15 seconds.
     */
    private final ThreadPoolExecutor executor = new ConfigurationUtilities.ThreadPoolExecutorEx(
            0,
            Integer.MAX_VALUE,
            15L,
            TimeUnit.SECONDS,
            new SynchronousQueue<>(),
            new DaemonThreadFactory("missionview-stagehelper"));

    private boolean disposed = false;

    private StagedRunnableHelper(){ }

    private static StagedRunnableHelper singleton = null;

    public static synchronized StagedRunnableHelper getDefault(){
        if(singleton == null){
            singleton = new StagedRunnableHelper();
        }
        return singleton;
    }

    public static synchronized Optional<StagedRunnableHelper> getCurrent(){
        return Optional.ofNullable(singleton);
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        disposed = true;
        executor.shutdownNow();
    }

    public static class Stage {

        final String name;
        final Runnable stage;
        final Optional<Executor> executor;

        /**
         * Optional.of throws NullPointerException for a null executor; use the two-argument
         * constructor to run on the shared pool.
         */
        public Stage(String name, Runnable stage, Executor executor){
            this.stage = stage;
            this.name = name;
            this.executor = Optional.of(executor);
        }

        public Stage(String name, Runnable stage){
            this.stage = stage;
            this.name = name;
            this.executor = Optional.empty();
        }
    }

    public CompletableFuture<Void> runAsync(LogMessageBuilder builder, Collection<Stage> stages) throws ObjectDisposedException {

        if(isDisposed()) {
            throw new ObjectDisposedException(this.getClass().toString() + " already disposed");
        }

        // An empty collection completes at once and logs nothing to the builder.
        if(stages.isEmpty()){
            return CompletableFuture.completedFuture(null);
        }

        builder.operation("shutdown");
        Stage[] stageArray = stages.toArray(new Stage[0]);

        JsonArrayBuilder arrayBuilder = Json.createArrayBuilder();
        // The first stage starts the chain and each later stage is attached with thenRunAsync, so
        // it starts only after the previous one completes normally. Because of this ordering the
        // single arrayBuilder is touched by one stage at a time.
        CompletableFuture<Void> run = CompletableFuture.runAsync(() -> {
                                                                    arrayBuilder.add(stageArray[0].name);
                                                                    stageArray[0].stage.run();
                                                                },
                                                                stageArray[0].executor.orElse(executor));

        for(int i = 1; i <stageArray.length; i++){
            final Stage s = stageArray[i];
            run = run.thenRunAsync(() -> { arrayBuilder.add(s.name);
                                            s.stage.run();
                                          },
                                   stageArray[i].executor.orElse(executor));
        }

        // If a stage throws, the remaining stages are skipped. The builder records the failure and
        // the names of the stages started so far, including the failing one, and the returned
        // future still completes normally with null.
        return run.thenRun(() -> { builder.success();
                                   builder.add("stages", arrayBuilder.build());
                                })
                  .exceptionally(t -> { builder.error(t).failure();
                                        builder.add("stages", arrayBuilder.build());
                                        return null;
                                });
    }

}
