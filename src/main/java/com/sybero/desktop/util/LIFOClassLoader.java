/*
 * Class loader for one server connection that searches its own URLs before the parent for most
 * class names, while a fixed set of name patterns still goes parent-first. URLs are added only in
 * batches through addURLs, which records them in current so repeats are skipped, and a
 * hintProtocol change from the server adds the http or https twin of every known URL. loadClass
 * routes each name, falls back to the parent on a miss under the conditions it checks, and patches
 * one editor class the first time it loads. findClass and addURLs set the two flags that
 * isProbablyLoaded reads.
 */
package com.sybero.desktop.util;

import com.sybero.desktop.Application;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.logging.Formatters;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.net.UrlUtils;
import com.sybero.desktop.security.MVSecurityManager;
import com.sybero.util.Disposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.swing.AbstractListModel;

/**
 *
 * This class loads a class in a different order.
 *
 */
public final class LIFOClassLoader extends URLClassLoader implements PropertyChangeListener
{

    /**
     * Chooses the names that skip the child-first search and go straight to the inherited
     * parent-first loadClass; built once in the constructor.
     */
    private final Predicate<String> sendToSuperLoadClass;
    private boolean classesProbablyLoaded = false;
    private boolean urlsLoaded = false;
    private final GenesisServer server;
    /**
     * Transaction id taken from the security manager at construction; it appears in log entries
     * and in toString.
     */
    private final Object id;
    /**
     * URLs already passed to super.addURL, in insertion order; addURLs uses it to drop repeats and
     * propertyChange walks it to derive alternate-protocol URLs.
     */
    private final Set<URL> current = new LinkedHashSet<>();

    public LIFOClassLoader(ClassLoader parent, GenesisServer server)
    {
        super(new URL[0], parent);
        this.server = server;
        this.id = MVSecurityManager.getDefault().getTransactionId(this);
        // The loader listens on the server until it reports serverDispose, when propertyChange
        // removes both registrations.
        server.addPropertyChangeListener("serverDispose", this);
        server.addPropertyChangeListener("hintProtocol", this);
        // strings to match on which classes to send to the parent that we don't want to have to search URLClassLoader for
        final Predicate<String> syberoSslMatcher = Pattern.compile("com.sybero.net.ssl.*", Pattern.CASE_INSENSITIVE).asPredicate();
        final Predicate<String> shellMatcher = Pattern.compile("com.sybero.security.ShellConfiguration", Pattern.CASE_INSENSITIVE).asPredicate();
        final Predicate<String> loggingMatcher = Pattern.compile("com.sybero.desktop.logging.*", Pattern.CASE_INSENSITIVE).asPredicate();
        final Predicate<String> securityMatcher = Pattern.compile("com.sybero.security.*", Pattern.CASE_INSENSITIVE).asPredicate();
        // asPredicate matches anywhere in the name, an unescaped dot matches any character, and
        // matching ignores case. For example com.sybero.security.Foo goes parent-first, while
        // com.sybero.security.ShellConfiguration matches the security pattern but is excluded by
        // the negated shell pattern, so it is searched in this loader's URLs first.
        sendToSuperLoadClass = syberoSslMatcher
                    .or(Pattern.compile("com.sybero.CORBA.util.SecurityClientInterceptor", Pattern.CASE_INSENSITIVE).asPredicate())
                    .or(loggingMatcher)
                    .or((securityMatcher.and(shellMatcher.negate())));
    }


    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        switch (evt.getPropertyName())
        {
            case "serverDispose":
                server.removePropertyChangeListener("serverDispose", this);
                server.removePropertyChangeListener("hintProtocol", this);
                break;
            case "hintProtocol":
            {
                // For each known URL whose lowercased protocol differs from the hint, adds the
                // other form: https when UrlUtils.isHttp accepts the protocol, otherwise http.
                // Existing URLs stay in place, so both forms end up searchable.
                final String hint = (String)evt.getNewValue();
                final Set<URL> toAdd = new LinkedHashSet<>();
                for (URL url : current)
                {
                    final String proto = url.getProtocol().toLowerCase();
                    if (!hint.equals(proto))
                    {
                        try
                        {
                            toAdd.add(UrlUtils.isHttp(proto) ? UrlUtils.toHttps(url) : UrlUtils.toHttp(url));
                        } catch (MalformedURLException ex)
                        {
                            // the URL is skipped
                        }
                    }
                }
                // Goes through addURLs so the new URLs are also recorded in current and are not
                // added again later.
                addURLs(toAdd);
                break;
            }
        }
    }


    @Override
    public void close()
    {
        LogMessageBuilder.create(LevelInfo.LIBRARY).debug().add("close", getClass()).id(this).log();
        // A failure to close the underlying jar files is logged rather than rethrown, so this
        // close never throws IOException to callers.
        try
        {
            super.close();
        }
        catch (IOException ex)
        {
            LogMessageBuilder.create(Level.SEVERE).debug().error(ex).log();
        }
    }

    /**
     * Return true if a class could have been loaded and urls added to it, false
     * if not. Can be used for an early load feedback test on whether there is
     * anything even loaded.
     *
     * @return true if classes were probably loaded and urls were added
     */
    public boolean isProbablyLoaded()
    {
        return classesProbablyLoaded && urlsLoaded;
    }

    /**
     * Blocks single-URL additions so every URL passes through addURLs and is recorded in current.
     */
    @Override
    protected final void addURL(URL url) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException("Not supported. Use one of the multi-URL add methods.");
    }

    public synchronized void addURLs(URL... urls)
    {
        addURLs(Arrays.asList(urls));
    }

    public synchronized void addURLs(Collection<URL> urls)
    {
        // Set before any filtering, so even an empty or all-duplicate batch makes the URL half of
        // isProbablyLoaded true.
        this.urlsLoaded = true;
        List<URL> filtered = new LinkedList<>(urls);
        // Drops URLs added by earlier calls; duplicates inside this batch are removed by the set
        // below.
        filtered.removeAll(current);
        Set<URL> pool = new LinkedHashSet<>(filtered.size());
        final Predicate<String> najtMatch = Pattern.compile(".*/najt.*", Pattern.CASE_INSENSITIVE).asPredicate();
        filtered.forEach(url -> {
            pool.add(url);
            if (najtMatch.test(url.toString()))
            {
                // also add the matching .naps URL as an alternate class source
                final String alt = url.toString().toLowerCase().replace("najt", "naps");
                try
                {
                    final URL altUrl = new URL(alt);
                    if (!current.contains(altUrl))
                    {
                        pool.add(altUrl);
                    }
                } catch (MalformedURLException ignored)
                {
                }
            }
        });
        // Pool order becomes the search order for these URLs, with each original just before its
        // naps alternate.
        for( URL url : pool )
        {
            super.addURL( url ); // bypassing the blocker addURL(...) method.
        }
        current.addAll(pool);
        if (!pool.isEmpty())
        {
            // Logs only when something new was added; for the message the URLs are sorted
            // case-insensitively by their string form.
            final URL[] urlArray = pool.toArray(new URL[pool.size()]);
            Comparator comparator = (Comparator<URL>)(URL o1, URL o2) -> o1.toString().compareToIgnoreCase(o2.toString());
            final Formatters.JsonArrayMessage msg = new Formatters.JsonArrayMessage<>(urlArray, comparator);
            LogMessageBuilder.create(LevelInfo.LIBRARY).debug().id(this).operation("addURLs").add("component", "classloader").add("urls", msg).log();
        }
    }


    public GenesisServer getServer()
    {
        return server;
    }


    public Object getId()
    {
        return id;
    }


    @Override
    protected final Class<?> findClass(final String name) throws ClassNotFoundException
    {
        // A miss is rethrown with this loader's id and host appended to the message, keeping the
        // original as cause and its stack trace. The flag is set in finally, so any lookup
        // attempt, successful or not, counts toward isProbablyLoaded.
        try
        {
            return super.findClass(name);
        }
        catch (java.lang.ClassNotFoundException ex)
        {
            ClassNotFoundException wrap = new ClassNotFoundException(ex.toString() + " in " + toString(), ex);
            wrap.setStackTrace( ex.getStackTrace() );
            throw wrap;
        }
        finally
        {
            classesProbablyLoaded = true;
        }
    }


    /**
     * Thrown by loadClass in place of the parent fallback while suppress() is active; it is a
     * ClassNotFoundException that also names the loader that declined the lookup.
     */
    public static class ClassloaderPromotionException extends ClassNotFoundException
    {

        private final LIFOClassLoader loader;


        public ClassloaderPromotionException(LIFOClassLoader loader, String msg)
        {
            super(msg);
            this.loader = loader;
        }


        public LIFOClassLoader getClassLoader()
        {
            return loader;
        }
    }

    /**
     * Per-thread flag behind suppress(); each thread starts unsuppressed.
     */
    private final ThreadLocal<Boolean> suppression = new ThreadLocal<Boolean>()
    {

        @Override
        protected Boolean initialValue()
        {
            return false;
        }
    };

    /**
     * Thread-transactional suppressed lookup.
     *
     * @return a closeable that is used to release the suppression
     */
    public DesktopUtils.SafeCloseable suppress()
        {
        // Affects only the calling thread. Closing the returned object sets the flag to false
        // rather than restoring its earlier value, so after nested calls the first close ends
        // suppression.
        suppression.set(true);
        return () ->
        {
            suppression.set(false);
        };
    }

    /**
     * Problem key passed to DeadlockUtils.exists; when the current thread is reported under it, a
     * miss is rethrown without the warning or the parent fallback.
     */
    private final DeadlockUtils.BasicProblemInfo composting = new DeadlockUtils.Composting();

    /**
     * Child-first under the per-name lock: parent-first names use super.loadClass, all others
     * findClass. A miss then falls back to the parent unless its cause is an IOException,
     * suppress() is active for a com.sybero name, or DeadlockUtils reports the thread.
     */
    @Override
    protected Class<?> loadClass(final String name, final boolean resolve) throws ClassNotFoundException
    {
        synchronized (getClassLoadingLock(name))
        {
            // A class this loader already defined is returned without another search or patch.
            Class result = findLoadedClass(name);
            if(result == null)
            {
                // True only while replaced is false, so the patch below runs at most once per
                // loader.
                final boolean enumDummy = !replaced && (name.matches("com\\.sybero\\.config2\\.properties\\.EnumPropertyEditor"));
                try
                {
                    if(sendToSuperLoadClass.test(name))
                    {
                        // Inherited delegation: asks the parent first and only then this loader's
                        // findClass.
                        result = super.loadClass(name, resolve);
                    }
                    else
                    {
                        // Child-first: only this loader's URLs are searched here.
                        result = findClass(name);
                    }
                }
                catch (ClassNotFoundException ex)
                {
                    final Throwable cause = ex.getCause();
                    // An IOException cause means a jar could not be read, so the miss is rethrown
                    // instead of being covered by a parent class.
                    if(cause instanceof IOException)
                    {
                        LogMessageBuilder.create().debug().message("Communications issue during JAR stream read/load").add("thrown", ex.getLocalizedMessage()).add("cause", cause.getLocalizedMessage()).log();
                        throw ex;
                    }
                    else if(suppression.get() && name.matches("com\\.netacquire\\..*"))
                    {
                        throw new ClassloaderPromotionException(this, "Suppressing parent search for "+name);
                    }
                    else
                    {
                        // Warnings cover only com.sybero classes and are skipped during
                        // shutdown; other misses go straight to the parent.
                        if(!Application.isShuttingDown() && name.matches("com\\.netacquire\\..*")) // only log NA classes as problematic
                        {
                            final Thread currentThread = Thread.currentThread();
                            if( DeadlockUtils.getDefault().exists(currentThread, composting ) )
                            {
                                throw ex;
                            }
                            LogMessageBuilder.create(LevelInfo.LIBRARY.level(Level.WARNING)).id(this).add("server", server).error(ex).add("urls", new Formatters.JsonArrayMessage(getURLs())).log();
                        }
                        // The inherited loadClass asks the parent and, if that also misses, calls
                        // findClass here again; that ClassNotFoundException then reaches the
                        // caller.
                        result = super.loadClass(name, resolve);
                    }
                }
                if (enumDummy)
                {
                    try
                    {
                        // replace the listener list of the EnumPropertyEditor's EMPTY_LIST with an empty event listener list
                        final Object dummy = result.newInstance();
                        final Field emptyListField = result.getDeclaredField("EMPTY_LIST");
                        emptyListField.setAccessible(true);
                        final Object emptyList = emptyListField.get(dummy);
                        // listenerList is declared on AbstractListModel, so it is looked up there;
                        // EMPTY_LIST must hold an AbstractListModel for the set to succeed.
                        final Field listenerList = AbstractListModel.class.getDeclaredField("listenerList");
                        listenerList.setAccessible(true);
                        listenerList.set(emptyList, new EmptyEventListenerList());
                    }
                    catch (Disposable.ObjectDisposedException ex)
                    {
                        // Disposal is passed on to the caller; other failures are only logged and
                        // the loaded class is still returned.
                        throw ex;
                    }
                    catch (NoSuchFieldException ignorable)
                    {
                        // field not present; leave the list as it is
                    }
                    catch (Exception ex)
                    {
                        LogMessageBuilder.create(Level.SEVERE).debug().error(ex).log();
                    }
                    finally
                    {
                        // Set even on failure, so the patch is never retried by this loader.
                        replaced = true;
                    }
                }
            }

            // loadClass ends by returning a class or throwing; it never returns null.
            if (result == null)
            {
                throw new java.lang.ClassNotFoundException(name);
            }

            if (resolve)
            {
                resolveClass(result);
            }
            return result;
        }
    }


    /**
     * Becomes true after the first EnumPropertyEditor patch attempt.
     */
    boolean replaced = false;

    @Override
    public String toString()
    {
        // findClass appends this text to its messages, which is how a wrapped miss identifies the
        // loader and server host.
        return "LIFOClassLoader, id=" + id + ", host=" + server.getHostname();
    }
}
