package com.sybero.desktop.util;

import com.sybero.CORBA.recovery.CORBARecovery;
import com.sybero.CORBA.recovery.Command;
import com.sybero.CORBA.recovery.JController;
import com.sybero.CORBA.recovery.SwingSerialExecutor;
import com.sybero.CORBA.util.CORBAUtils;
import com.sybero.CORBA.util.ORBDelegate;
import com.sybero.NAServer;
import com.sybero.SybeRo.NaURL;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.net.Authenticator;
import com.sybero.desktop.security.CertSelector;
import com.sybero.desktop.security.MVHostnameVerifier;
import com.sybero.desktop.ui.InternalAppletFrame;
import com.sybero.desktop.util.reflect.Composter;

import java.awt.EventQueue;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.AbstractOwnableSynchronizer;
import java.util.concurrent.locks.AbstractQueuedSynchronizer;
import java.util.concurrent.locks.LockSupport;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.stream.Collectors;

/**
 * 
 * Class to determine if a thread is experiencing a known deadlock,
 * and then take steps to correct the deadlock.
 * 
 */
public class DeadlockUtils
{
    // 
    // Singleton
    // 
    
    private static DeadlockUtils singleton = null;
    /**
     * Lazy creation under the class lock, so concurrent first callers share one instance.
     */
    public static synchronized DeadlockUtils getDefault(){
        if( singleton == null )
            singleton = new DeadlockUtils();
        return singleton;
    }
    
    // 
    // Activity
    // 
    
    
    private final List<ProblemInfo> knownDeadlocks = new LinkedList<>();
    private DeadlockUtils(){
        // Only Deadlock7411 is registered, so the one-argument isDeadlocking and resolveDeadlocks
        // check that problem alone. The other ProblemInfo types are used only when passed in
        // explicitly.
        knownDeadlocks.add(new Deadlock7411());
    }
    
    /** @see #isDeadlocking(java.lang.Thread, java.util.Collection) */
    public boolean isDeadlocking(Thread thread){ return isDeadlocking(thread,knownDeadlocks); }
    /**
     * @param thread
     * @param problemInfos
     * @return <code>true</code> iff <code>thread</code> is in a known deadlock state.
     * The likely form is {@code boolean deadlocked = isDeadlocking(thread,Collections.singletonList(new Deadlock7411())} 
     */
    public boolean isDeadlocking(Thread thread, Collection<ProblemInfo> problemInfos){
        boolean found = false;
        Iterator<ProblemInfo> infoIter = problemInfos.iterator();
        // Stops at the first problem that reports itself present; an empty collection yields
        // false.
        while( infoIter.hasNext() && !found )
        {
            ProblemInfo problem = infoIter.next();
            found = problem.exists(thread);
        }
        return found;
    }
    
    /** @see #resolveDeadlocks(java.lang.Thread, java.util.Collection) */
    public Collection<Object> resolveDeadlocks(Thread thread){
        return resolveDeadlocks(thread, knownDeadlocks);
    }
    /**
     * Resolve deadlock problems on {@code thread}, in the order encountered in {@code problemInfos}.
     * 
     * @param thread
     * @param problemInfos
     * @return Information about resolved problems
     */
    public Collection<Object> resolveDeadlocks(Thread thread, Collection<ProblemInfo> problemInfos){
        // Every problem is checked. resolve() is called on each one present, in iteration order,
        // and its info() is appended in the same order. The result is empty when none is present.
        List<Object> resolved = new ArrayList<>(problemInfos.size());
        boolean continueLooking = true;
        Iterator<ProblemInfo> infoIter = problemInfos.iterator();
        while( infoIter.hasNext() && continueLooking )
        {
            ProblemInfo problem = infoIter.next();
            if( isProblemPresent(problem,thread) ) 
            {
                problem.resolve(thread);
                resolved.add(problem.info());
            }
        }
        return resolved;
    }
    
    // Utility
    
    /**
     * Underscores the possibility that a particular {@code ProblemInfo} might be formulated in
     * in a different way to easy access to the formulation, recognition, and resolution steps
     * for a particular problem.
     */
    public boolean isProblemPresent(ProblemInfo problem, Thread thread){
        return problem.exists(thread);
    }
    
    /**
     * Does {@code thread} match any of the known problems in {@code problems} ?
     */
    public boolean exists(Thread thread, ProblemInfo... problems){
        boolean result = false;
        // A null thread or an empty argument list yields false without calling any problem.
        for( int i = 0; thread != null && i < problems.length && !result; i++ ) 
            result = problems[i].exists(thread);
        return result;
    }
    
    // 
    // Models
    // 
    
    /**
     * Describes a specific deadlock information, and can tell if 
     * a thread is in the problematic state (recognition), and how to resolve the issue
     * by moving the thread into a non-problem state.
     */
    public static interface ProblemInfo {

        /** @return Stack traces that effectively lead to this problem */
        Collection<Collection<Call>> getCauses();
        /** @return Stack Traces that result from this problem */
        Collection<Collection<Call>> getSymptoms();
        /** Internal testing, to see if this problem exists on the specified thread */
        boolean exists(Thread thread);
        /** Execute recovery steps on the thread, if recovery is possible and not hurtful */
        void resolve(Thread thread);
        /** Information about this problem */
        Object info();
    }
    
    public static abstract class BasicProblemInfo implements ProblemInfo {
        
        @Override
        public boolean exists(Thread thread) {
            // A single symptom or cause matching within the top 30 frames makes the problem
            // present. Symptoms are tried first, and the cause loop does nothing once one has
            // matched. A null thread, or one whose stack is empty, yields false.
            boolean problem = false;
            if( thread != null )
            {
                StackTraceElement[] traces = thread.getStackTrace();
                for(Iterator<Collection<Call>> symptomIter = getSymptoms().iterator(); symptomIter.hasNext() && !problem;)
                {
                    Collection<Call> symptom = symptomIter.next();
                    problem = find(30,traces,symptom);
                }
                for(Iterator<Collection<Call>> causeIter = getCauses().iterator(); causeIter.hasNext() && !problem;)
                {
                    Collection<Call> cause = causeIter.next();
                    problem = find(30,traces,cause);
                }
            }
            return problem;
        }
    }
    
    
    public static class HttpsClientHostnameWrong extends BasicProblemInfo {
        /** 
         * A method on an inner class: 'void com.sun.net.ssl.internal.www.protocol.https.HttpsClient.afterConnect()
         * And appears on a stack trace like:
         * <br>
         * <pre>
         * #489 WAITING (on object monitor)
         *        com.sun.net.ssl.internal.www.protocol.https.HttpsClient.afterConnect(Native Method) @bci=0, line=Unknown
         *        com.sun.net.ssl.internal.www.protocol.https.HttpsClient.writeRequests(HttpsClient.java:644) @bci=30, line=1056
         *        com.sun.net.ssl.internal.www.protocol.https.HttpsClient.writeRequests(HttpsClient.java:653) @bci=2, line=1037
         *        sun.net.www.http.HttpClient.writeRequests(HttpClient.java:603) @bci=2, line=672
         *        sun.net.www.http.HttpClient.writeRequests(HttpClient.java:599) @bci=11, line=653
         *        sun.net.www.protocol.http.HttpURLConnection.writeRequests(HttpURLConnection.java:527) @bci=47, line=581
         *        sun.net.www.protocol.http.HttpURLConnection.getInputStream(HttpURLConnection.java:1010) @bci=156, line=887
         *        sun.net.www.protocol.https.HttpsURLConnectionImpl.getInputStream(HttpsURLConnectionImpl.java:105) @bci=4, line=138
         *        com.sybero.icomm.common.PageReader.initialize(PageReader.java:197) @bci=122, line=258
         *        com.sybero.icomm.common.PageReader.read(PageReader.java:365) @bci=21, line=358
         *        com.sybero.icomm.ui.download.DownloadCanceler.downloadResourceAsBytes(DownloadCanceler.java:471) @bci=43, line=520
         *        com.sybero.icomm.ui.download.DownloadCanceler.downloadCheck(DownloadCanceler.java:418) @bci=39, line=476
         * </pre>
         * <br>
         */
        public static final Call read = new Regex(".*PageReader.*","read.*"), 
                                 afterConnect = new Regex(".*HttpsClient.*","afterConnect"),
                                 checkURLSpoofing = new Regex(".*HttpsClient.*","checkURLSpoofing");
        
        /**
         * Each list names the innermost call first: afterConnect running under a PageReader read
         * method. The second list also accepts checkURLSpoofing inside afterConnect. A new list is
         * built on every call.
         */
        @Override public Collection<Collection<Call>> getCauses() { return Arrays.asList(Arrays.asList(afterConnect,read),Arrays.asList(checkURLSpoofing,afterConnect,read)); }
        @Override public Collection<Collection<Call>> getSymptoms() { return Collections.emptyList(); }

        /** Resolution is not known yet */
        @Override public void resolve(Thread thread) {}

        /**
         * Because resolve does nothing, resolveDeadlocks still reports this problem with info 0
         * when it is present, although no recovery was done.
         */
        @Override public Object info() { return 0; }
    }
        
    public static class HostnameVerifierUIActive extends BasicProblemInfo {
        /** A page read held up while the hostname verifier waits on the event queue. */
        public static final Call read = new Regex(".*PageReader.*","read.*"), 
                                 verify = new Explicit(MVHostnameVerifier.class,"verify"),
                                 invokeAndWait = new Explicit(EventQueue.class,"invokeAndWait");
        
        /**
         * verify running under a PageReader read method; the longer list also requires
         * EventQueue.invokeAndWait inside verify.
         */
        @Override public Collection<Collection<Call>> getCauses() { return Arrays.asList(Arrays.asList(verify,read), Arrays.asList(invokeAndWait, verify, read)); }
        @Override public Collection<Collection<Call>> getSymptoms() { return Collections.emptyList(); }

        /** Resolution is not known yet */
        @Override public void resolve(Thread thread) {}

        @Override public Object info() { return 0; }
    }
        
    public static class CertificateAcceptanceUIActive extends BasicProblemInfo {
        /** 
         * Appears on a stack trace like:
         * <br>
         * <pre>
         * Name: Thread-96
         * State: WAITING on java.lang.UNIXProcess@20232b48
         * Total blocked: 614  Total waited: 77,684
         * 
         * Stack trace: 
         *  java.lang.Object.wait(Native Method)
         *  java.lang.Object.wait(Object.java:502)
         *  java.lang.UNIXProcess.waitFor(UNIXProcess.java:256)
         *  com.sybero.icomm.util.Remote.waitFor(Remote.java:220)
         *  com.sybero.icomm.util.Remote.run(Remote.java:208)
         *  com.sybero.icomm.util.Remote.sshExec(Remote.java:155)
         *  com.sybero.icomm.util.NetworkConfig$1.returnDataObject(NetworkConfig.java:279)
         *  com.sybero.icomm.util.HostCallable.getDataObject(HostCallable.java:224)
         *  com.sybero.icomm.util.HostCallable.doInBackground(HostCallable.java:195)
         *  com.sybero.icomm.util.HostCallable.doInBackground(HostCallable.java:42)
         *  com.sybero.util.concurrent.SwingWorker$SwingWorkerTask.run(SwingWorker.java:296)
         *  java.lang.Thread.run(Thread.java:722)
         *  
         * Name: AWT-EventQueue-0
         * State: BLOCKED on com.sybero.icomm.security.SSLManager@45af91b8 owned by: Thread-96
         * Total blocked: 20  Total waited: 0
         * 
         * Stack trace: 
         *  com.sybero.icomm.security.SSLManager.configure(SSLManager.java:136)
         *  com.sybero.icomm.security.SSLManager.setupSSL(SSLManager.java:109)
         *  com.sybero.SybeRo.NaURL.connect(NaURL.java:132)
         *  com.sybero.icomm.ui.download.DownloadCanceler.downloadResourceAsBytes(DownloadCanceler.java:469)
         *  com.sybero.icomm.ui.download.DownloadCanceler.downloadResource(DownloadCanceler.java:514)
         *  com.sybero.icomm.ui.download.DownloadCanceler.downloadCheck(DownloadCanceler.java:415)
         *  com.sybero.icomm.ui.download.DownloadCanceler.check(DownloadCanceler.java:383)
         *  com.sybero.icomm.ui.download.DownloadCanceler.formResourcePaths(DownloadCanceler.java:347)
         *  com.sybero.icomm.ui.download.DownloadCanceler.selectSource(DownloadCanceler.java:315)
         *  com.sybero.icomm.ui.download.DownloadCanceler.check(DownloadCanceler.java:283)
         * </pre>
         * <br>
         * 
         * Is it a deadlock? Both are waiting on different object monitors,
         * and the commonality is only that they wait. SO, both must be somehow
         * made to complete to resolve the deadlock.
         * 
         */
        public static final Call connect = new Explicit(NaURL.class,"connect"), 
                                 configureSSL = new Regex(".*SSLManager.*",".*configure.*"),
                                 invokeAndWait = new Explicit(EventQueue.class,"invokeAndWait");
        
        @Override public Collection<Collection<Call>> getCauses() { return Arrays.asList(Arrays.asList(configureSSL,connect), Arrays.asList(invokeAndWait, configureSSL, connect)); }
        @Override public Collection<Collection<Call>> getSymptoms() { return Collections.emptyList(); }

        /** Resolution is not known yet */
        @Override public void resolve(Thread thread) {}

        @Override public Object info() { return 0; }
    }
        
    public static class ProxyAuthUIActive extends BasicProblemInfo {
        /** 
         * Appears on a stack trace like:
         * <br>
         * <pre>
         * com.sybero.desktop.net.Authenticator.getPasswordAuthentication()
         * sun.net.www.protocol.http.HttpURLConnection.promptPasswordAuthentication(HttpURLConnection.java:1166)
         * sun.net.www.protocol.http.HttpURLConnection.getServerAuthentication(HttpURLConnection.java:1042)
         * sun.net.www.protocol.http.HttpURLConnection.getInputStream(HttpURLConnection.java:963)
         * java.net.URL.openStream(URL.java:997)
         * com.bradmcevoy.http.webdav.VarBindingUpdateService.loadVariableSource(VarBindingUpdateService.java:288)
         * com.bradmcevoy.http.webdav.VarBindingUpdateService.reload(VarBindingUpdateService.java:189)
         * com.bradmcevoy.http.webdav.VarBindingUpdateService.add(VarBindingUpdateService.java:74)
         * com.bradmcevoy.http.webdav.VarBindingUpdateService.setLocation(VarBindingUpdateService.java:62)
         * com.sybero.desktop.variables.UpdateServer.setLocation(UpdateServer.java:141)
         * com.sybero.desktop.variables.UpdateServer.setLocation(UpdateServer.java:130)
         * com.sybero.desktop.variables.SourceUpdateServer.setLocation(SourceUpdateServer.java:82)
         * com.sybero.desktop.variables.SourceUpdateServer.bind(SourceUpdateServer.java:60)
         * com.sybero.desktop.variables.SourceUpdateServer.access$700(SourceUpdateServer.java:49)
         * com.sybero.desktop.variables.SourceUpdateServer$3.execute(SourceUpdateServer.java:286)
         * com.sybero.desktop.util.DesktopUtils.safeUse(DesktopUtils.java:144)
         * com.sybero.desktop.variables.SourceUpdateServer$3.run(SourceUpdateServer.java:282)
         * java.lang.Thread.run(Thread.java:722)
         * </pre>
         */
        public static final Call getPasswordAuthentication = new Explicit(Authenticator.class,"getPasswordAuthentication"), 
                                 requestPasswordAuthentication = new Explicit(java.net.Authenticator.class,"requestPasswordAuthentication"),
                                 park = new Explicit(LockSupport.class,"park");
        
        /**
         * park innermost, then the desktop Authenticator, then
         * java.net.Authenticator.requestPasswordAuthentication further out.
         */
        @Override public Collection<Collection<Call>> getCauses() { return Arrays.asList(Arrays.asList(park,getPasswordAuthentication,requestPasswordAuthentication)); }
        @Override public Collection<Collection<Call>> getSymptoms() { return Collections.emptyList(); }

        /** Resolution is not known yet */
        @Override public void resolve(Thread thread) {}

        @Override public Object info() { return 0; }
    }
        
    public static class CertificateSelectUIActive extends BasicProblemInfo {
        /** A connection held up while the certificate selector waits on the event queue. */
        public static final Call connect = new Explicit(NaURL.class,"connect"), 
                                 selectAlias = new Explicit(CertSelector.class,"selectAlias"),
                                 invokeAndWait = new Explicit(EventQueue.class,"invokeAndWait");
        
        @Override public Collection<Collection<Call>> getCauses() { return Arrays.asList(Arrays.asList(selectAlias, connect), Arrays.asList(invokeAndWait, selectAlias, connect)); }
        @Override public Collection<Collection<Call>> getSymptoms() { return Collections.emptyList(); }

        /** Resolution is not known yet */
        @Override public void resolve(Thread thread) {}

        @Override public Object info() { return 0; }
    }
        
    public static class Composting extends BasicProblemInfo {
        /** 
         * 
         * <pre>
         * "DestroyJavaVM" daemon prio=6 tid=10b6d000 nid=0x1400 waiting on condition [00000000..00000000]
         *  java.lang.Thread.State: RUNNABLE
         * 
         *  at java.lang.Object.wait(Native Method)
         *  at java.lang.Object.wait(Object.java:485)
         *  at java.lang.UNIXProcess.waitFor(UNIXProcess.java:255)
         *  at com.sybero.desktop.util.reflect.Composter$Composting.execute(Composter.java:216)
         *  at com.sybero.desktop.util.DesktopUtils.safeUse(DesktopUtils.java:67)
         *  at com.sybero.desktop.util.reflect.Composter.processQueue(Composter.java:180)
         *  at com.sybero.desktop.util.reflect.Composter.shutdown(Composter.java:148)
         *  at com.sybero.desktop.ui.InternalAppletFrame.shutdown(InternalAppletFrame.java:1875)
         *  at com.sybero.SybeRo.LaunchApplication$1.run(LaunchApplication.java:229)
         *
         * -----------------------------------------------------------------------------------
         *
         * 
         * "Compost Pile 0" prio=6 tid=15c5c000 nid=0x1a50 waiting on condition [00000000..00000000]
         *  java.lang.Thread.State: TIMED_WAITING (sleeping)
         * 
         *  at java.lang.Thread.sleep(Native Method)
         *  at java.lang.Thread.sleep(Thread.java:986)
         *  at java.net.InetAddressCachePolicy$1.run(InetAddressCachePolicy.java:180)
         *  at java.lang.Thread.run(Thread.java:655)
         * </pre>
         * 
         * Is it a deadlock? Not sure, maybe this is normal. Force this as a potential deadlock,
         * if the recovery method does not appear to cause difficulty and app shutdown
         * is hanging at this point.
         * 
         */
        public static final Call shutdown = new Explicit(Composter.class,"shutdown");
        
        /**
         * Explicit needs the exact binary class name, so only frames of Composter itself match.
         * Composter$Composting.execute in the trace above does not.
         */
        @Override public Collection<Collection<Call>> getCauses() { return Arrays.asList(Arrays.asList(shutdown)); }
        @Override public Collection<Collection<Call>> getSymptoms() { return Collections.emptyList(); }

        /** Resolution is not known yet */
        @Override public void resolve(Thread thread) {}

        @Override public Object info() { return 0; }
    }
        
    /** JController/CommLock thread conflict. */
    static class Deadlock7411 extends BasicProblemInfo {
        /** 
         *
         * 
         * <pre>
         * void com.sybero.CORBA.recovery.JController.lock()
         * void com.sybero.CORBA.util.CORBAUtils.flushRootObjects()
         * com.sybero.NAServer com.sybero.CORBA.util.CORBAUtils.findTunnel(java.lang.Object)
         * com.sybero.CORBA.recovery.JController com.sybero.desktop.ui.classic.GenesisDesktop.getServer()
         * void com.sybero.CORBA.util.CORBAUtils.initORB(java.util.Properties,java.lang.String,java.lang.String,java.lang.String)
         * void com.sybero.desktop.ui.classic.GenesisDesktop.start()
         * 
         * 
         * WAITING/BLOCKED
         * void java.lang.Object.wait(long)
         * java.awt.AWTEvent java.awt.EventQueue.getNextEvent()
         * void com.sybero.util.concurrent.SwingSerialExecutor$Command.waitForCompletion()
         * void com.sybero.util.concurrent.SwingSerialExecutor.executeCommand(com.sybero.util.concurrent.SwingSerialExecutor$Command)
         * void com.sybero.CORBA.recovery.JController.closeTunnels(boolean)
         * void java.lang.Object.wait(long)
         * boolean com.sybero.CORBA.util.CORBAUtils.isTunnelling(com.sybero.NAServer)
         * com.sybero.CORBA.recovery.JController com.sybero.desktop.ui.classic.GenesisDesktop.getServer()
         * void com.sybero.CORBA.util.CORBAUtils.initORB(java.util.Properties,java.lang.String,java.lang.String,java.lang.String)
         * void com.sybero.desktop.ui.classic.GenesisDesktop.start()
         * </pre>
         */
        
        @Override
        public void resolve(final Thread thread) {
            jControllerResolver.execute(o->{
                // The thread argument is not consulted; every live thread is sampled. The stacks
                // returned by getAllStackTraces are discarded and each one is read again below, so
                // a thread can change state between this filter and the stack read.
                List<Thread> blocks = Thread.getAllStackTraces().keySet().stream().filter((t) ->{ 
                    // TIMED_WAITING is excluded, so a thread in a timed wait or a sleep is never
                    // interrupted by this resolver.
                    return (t.getState() == Thread.State.BLOCKED || t.getState() == Thread.State.WAITING);
                }).collect(Collectors.toList());
                
                Collection<Collection<Call>> causes = getCauses();
                List<Thread> preventative = new LinkedList<>();
                // prevent JController.lock() waiting
                for( Thread t : blocks ) {
                    StackTraceElement[] traces = t.getStackTrace();
                    boolean found = false;
                    for(Iterator<Collection<Call>> causeIter = causes.iterator(); causeIter.hasNext() && !found;)
                    {
                        Collection<Call> cause = causeIter.next();
                        // Only causes are matched here, not symptoms, so a thread matching a
                        // symptom alone is not interrupted.
                        found = find(30,traces,cause);
                    }
                    if( found )
                    {
                        preventative.add(t);
                    }
                }

                if( !preventative.isEmpty() )
                {
                    LoggingManager.getDefault().standard().log(LevelInfo.APPLICATION.level(Level.WARNING),"Resolving {0}",info());
                    for( Thread target : preventative ){
                        // Each interrupt is guarded separately, so an exception on one thread,
                        // such as a SecurityException, does not stop the rest.
                        try {
                            LogMessageBuilder.create(Level.WARNING).operation("interrupt").add("issue",7411).add("thread", target).log();
                            // Interrupting helps only a thread in an interruptible wait. A thread
                            // BLOCKED on a monitor keeps waiting and just has its interrupt flag
                            // set.
                            target.interrupt();

                        } catch(Exception ignored){}
                    }
                }
            });
        }
        
        private final DesktopUtils.CyclePreventer jControllerResolver = new DesktopUtils.CyclePreventer();
        
        @Override
        public Collection<Collection<Call>> getCauses() {
            // Innermost first: closeTunnels under InternalAppletFrame.shutdown, or a JController
            // lock under flushRootObjects.
            return Arrays.asList(Arrays.asList(closeTunnels,shutdown),Arrays.asList(lock,flushRootObjects));
        }

        @Override
        public Collection<Collection<Call>> getSymptoms() {
            // findTunnel under JController.getServer, or initORB under InternalAppletFrame.start.
            // Either one alone makes exists() true.
            return Arrays.asList(Arrays.asList(findTunnel,getServer),Arrays.asList(initORB,start));
        }

        @Override
        public Object info()
        {
            return "7411 JController/CommLock thread conflict";
        }
    }
    
    /** CORBAUtils/ORBDelegate thread conflict, resolved by forcing release of the CORBAUtils vault lock. */
    public static class Deadlock7481 extends BasicProblemInfo {
        
        public Deadlock7481(Supplier<ClassLoader> loaderSupplier){
            this.loaderSupplier = loaderSupplier;
        }
        
        private final DesktopUtils.CyclePreventer resolver = new DesktopUtils.CyclePreventer();
        private final Supplier<ClassLoader> loaderSupplier;
        
        @Override
        public void resolve(final Thread thread) {
            resolver.execute(o->{
                // As in Deadlock7411, the thread argument is ignored and all live threads are
                // sampled.
                List<Thread> blocks = Thread.getAllStackTraces().keySet().stream().filter((t) ->{ 
                    return (t.getState() == Thread.State.BLOCKED || t.getState() == Thread.State.WAITING);
                }).collect(Collectors.toList());
                
                Collection<Collection<Call>> causes = getCauses();
                List<Thread> preventative = new LinkedList<>();
                // collect blocked or waiting threads matching a cause
                for( Thread t : blocks ) {
                    StackTraceElement[] traces = t.getStackTrace();
                    boolean found = false;
                    for(Iterator<Collection<Call>> causeIter = causes.iterator(); causeIter.hasNext() && !found;)
                    {
                        Collection<Call> cause = causeIter.next();
                        // Depth 35 here, while BasicProblemInfo.exists scans 30. A cause whose
                        // frames reach indices 30 to 34 triggers the release here but is not
                        // reported by exists().
                        found = find(35,traces,cause);
                    }
                    if( found )
                    {
                        preventative.add(t);
                    }
                }

                // The matched threads only gate the release; none of them is interrupted or
                // otherwise touched.
                if( !preventative.isEmpty() )
                {
                    LoggingManager.getDefault().standard().log(LevelInfo.APPLICATION.level(Level.WARNING),"Resolving {0}",info());
                    // A null loader skips the release entirely, even though matching threads were
                    // found and the warning was already logged.
                    ClassLoader loader = loaderSupplier.get();
                    if( loader != null ){
                        try
                        {
                            // Loading by name through the supplied loader reaches the static vault
                            // of that loader's CORBAUtils. When that loader defines its own copy,
                            // it is a different class, with its own statics, from CORBAUtils.class
                            // here.
                            Class cu = loader.loadClass(CORBAUtils.class.getName());
                            Field f = cu.getDeclaredField("vault");
                            f.setAccessible(true);
                            // Get the private 'vault'
                            Object vault = f.get(null);
                            // Get the vault's get()
                            Method get = vault.getClass().getDeclaredMethod("get");
                            get.setAccessible(true);
                            // Invoke get, to get the ReentrantLock
                            ReentrantLock lock = (ReentrantLock) get.invoke(vault);
                            force(lock);
                        } catch( ReflectiveOperationException ignored){
                        } catch( Exception e){
                            LogMessageBuilder.create(Level.WARNING).add("issue",7481).add("result","fail").message("could not operate on vault").error(e).log();
                        }
                    }
                }
            });
        }
        
        @Override
        public Collection<Collection<Call>> getCauses() {
            // All three must appear in this order within the depth: getCurrent innermost, then
            // isTunnelling, then handleCommand further out.
            return Arrays.asList(Arrays.asList(getCurrent,isTunnelling,handleCommand));
        }
        @Override
        public Collection<Collection<Call>> getSymptoms() {
            // exists() reports the problem on a symptom match even when no thread matches a cause.
            // In that case resolve releases nothing.
            return Arrays.asList(Arrays.asList(park,closeTunnels,shutdown,poll));
        }
        
        @Override
        public Object info(){
            return "7481 CORBAUtils/ORBDelegate thread conflict";
        }
        
        /**
         * Releases the <code>lock</code> if it is held, regardless of which thread holds it.
         */
        static void force(ReentrantLock lock) throws ReflectiveOperationException {
            if( !lock.isLocked() ) return;
            // ReentrantLock's release checks that the calling thread is the recorded owner.
            // Ownership is therefore moved to the current thread first, so the release below does
            // not throw IllegalMonitorStateException. Reflection failures propagate to the caller.
            Field sync = ReentrantLock.class.getDeclaredField("sync");
            sync.setAccessible(true);
            AbstractQueuedSynchronizer synchronizer = (AbstractQueuedSynchronizer) sync.get(lock);

            Method setExclusiveOwnerThread = AbstractOwnableSynchronizer.class.getDeclaredMethod("setExclusiveOwnerThread", Thread.class);
            setExclusiveOwnerThread.setAccessible(true);
            // The owner becomes the thread running force, not the thread that held the lock.
            setExclusiveOwnerThread.invoke(synchronizer, Thread.currentThread());

            // Releases one hold only. If the lock was held reentrantly with a hold count of 2, the
            // count drops to 1, the lock stays held (now by the current thread) and released is
            // false.
            boolean released = synchronizer.release(1);
            LogMessageBuilder.create().operation("AbstractQueuedSynchronizer-release-locking").add("issue",7481).add("result",released?"success":"fail").log();
        }
    }

    // 
    // Internal Calls
    // 
    
    public static final Call park           = new Explicit(LockSupport.class,"park"),
                             destroy        = new Explicit(ORBDelegate.class,"destroy"),
                             poll           = new Explicit(GenesisServer.class,"poll"),
                             handleCommand  = new Explicit(CORBARecovery.class,"handleCommand"),
                             getCurrent     = new Explicit(ORBDelegate.class,"getCurrent"),
                             isTunnelling   = new Explicit(CORBAUtils.class,"isTunnelling"),
                             closeTunnels   = new Explicit(CORBAUtils.class,"closeTunnels"),
                             shutdown       = new Explicit(InternalAppletFrame.class,"shutdown"),
                             lock           = new Regex(".*JController.*","lock"),
                             
                             flushRootObjects = new Explicit(CORBAUtils.class,"flushRootObjects"),
                             close = new Explicit(com.sybero.NAServer.class,"close"),
                             
                             findTunnel = new Explicit(CORBAUtils.class,"findTunnel"),
                             
                             stubCall = new Regex(".*recovery.*Stub.*",".*"),
                             
                             getServer = new Explicit(JController.class,"getServer"),
                             initORB = new Explicit(CORBAUtils.class,"initORB");
                             
    public static final Call start       = new Explicit(InternalAppletFrame.class,"start"),
                             
                             wait                   = new Explicit(Object.class,"wait"),
                             getNextEvent           = new Explicit(EventQueue.class,"getNextEvent"),
                             waitForCompletion      = new Explicit(Command.class,"waitForCompletion"),
                             executeCommand         = new Explicit(SwingSerialExecutor.class,"executeCommand");
    
    /**
     * Type is a class name and Method a method name, both tested against each stack frame.
     * Explicit compares them exactly; Regex treats them as patterns.
     */
    public static abstract class Call {
        
        public final String Type, Method;
        public Call(String type, String method){
            this.Method = method;
            this.Type = type;
        }
        /**
         * Class.getName gives the binary name, with "$" for nested classes, which is the form
         * StackTraceElement reports.
         */
        public Call(Class type, String method){
            this(type.getName(),method);
        }
        
        public abstract boolean matches(StackTraceElement elem);
        
        @Override
        public String toString(){ return Type + "." + Method; }
    }
    
    public static class Explicit extends Call {
        
        public Explicit(String type, String method){
            super(type,method);
        }
        
        public Explicit(Class type, String method){
            super(type,method);
        }
        
        @Override
        public boolean matches(StackTraceElement elem){
            // Exact comparison, so a nested class matches only under its "$" name.
            return elem.getClassName().equals(Type) && elem.getMethodName().equals(Method);
        }
        
    }
    
    public static class Regex extends Call {
        public Regex(String type, String method){
            super(type,method);
        }
        @Override
        public boolean matches(StackTraceElement elem){
            // String.matches must match the whole name, which is why the patterns are wrapped in
            // ".*". The patterns are recompiled for every frame tested.
            return elem.getClassName().matches(Type) && elem.getMethodName().matches(Method);
        }
    }
    
    // 
    // Utility
    // 
        
    public static boolean findAny(int depth, StackTraceElement[] traces, Collection<Collection<Call>> callLists){
        boolean found = false;
        for(Iterator<Collection<Call>> iter = callLists.iterator(); iter.hasNext() && !found;)
        {
            Collection<Call> calls = iter.next();
            // True as soon as any one list matches within depth; an empty collection yields false.
            found = find(depth, traces, calls);
        }
        return found;
    }
        
    public static boolean find(int depth, StackTraceElement[] traces, Collection<Call> callList){
        // The collection's iteration order sets the order in which the calls must appear.
        return find(depth,traces,callList.toArray(new Call[callList.size()]));
    }
        
    /**
     * @return <code>true</code> iff the calls in <code>reference</code> appear
     * in order within the first <code>depth</code> frames of the current call stack. 
     */
    public static boolean find(int depth, Call... reference){
        // The trace is taken on the calling thread, so this method's own frame sits at the top and
        // uses part of depth.
        return find(depth,Thread.currentThread().getStackTrace(),reference);
    }
        
    /**
     * Matches reference as an ordered subsequence of the trace, not a contiguous run: a frame
     * matching the next expected call advances r, and other frames are skipped. Index 0 is the
     * innermost frame, so reference lists the deepest call first. Only the first depth frames are
     * scanned. For the HttpsClient trace above, afterConnect matches at index 0 and read at index
     * 9, so find(30, …) is true but find(9, …) is false. An empty reference never enters the loop
     * and yields false.
     */
    public static boolean find(int depth, StackTraceElement[] traces, Call... reference){
        boolean found = false;
        for( int i = 0, r = 0; !found && i < traces.length && i < depth && r < reference.length; i++ ){
            StackTraceElement current = traces[i];
            if( reference[r].matches(current) ) r++;
            if( r >= reference.length ) found = true;
        }
        return found;
    }
    
}
