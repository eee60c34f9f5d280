// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.browser.Browser): a browser
// tab. Loads run one at a time on the browser's own thread ("browser thread N"): the StartNavigationCallback
// is asked first, the engine fetches the page, and the page is shown in a JEditorPane (HTML through Swing's
// HTML kit, text as text, images in an img tag); then NavigationFinished, FrameLoadFinished (or
// FrameLoadFailed), TitleChanged and LoadFinished are sent. A new load ends any wait of the one before
// (for a certificate decision or credentials) as ABORTED. Links load in the same browser; links to a new
// window (target="_blank") go to the CreatePopupCallback; forms are submitted with GET or POST; a
// right-click asks the ShowContextMenuCallback.
package com.teamdev.jxbrowser.browser;

import com.teamdev.jxbrowser.browser.callback.CreatePopupCallback;
import com.teamdev.jxbrowser.browser.callback.ShowContextMenuCallback;
import com.teamdev.jxbrowser.browser.event.TitleChanged;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.LoadException;
import com.teamdev.jxbrowser.engine.Page;
import com.teamdev.jxbrowser.engine.Profile;
import com.teamdev.jxbrowser.event.Callbacks;
import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.event.Observers;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.media.MediaType;
import com.teamdev.jxbrowser.navigation.Navigation;
import com.teamdev.jxbrowser.navigation.callback.StartNavigationCallback;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFailed;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.navigation.event.LoadFinished;
import com.teamdev.jxbrowser.navigation.event.NavigationFinished;
import com.teamdev.jxbrowser.net.NetError;
import com.teamdev.jxbrowser.search.TextFinder;
import com.teamdev.jxbrowser.ui.Point;
import com.teamdev.jxbrowser.view.swing.BrowserView;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.FormSubmitEvent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public final class Browser {

    private static final AtomicInteger THREADS = new AtomicInteger();

    private final Engine engine;
    private final Profile profile;
    private final Callbacks callbacks = new Callbacks();
    private final Observers observers = new Observers();
    private final Navigation navigation = new Navigation(this::load);
    private final Frame mainFrame = new Frame(true);
    private final JEditorPane pane = new JEditorPane();
    private final TextFinder textFinder = new TextFinder(pane);
    private final BrowserSettings settings = new BrowserSettings();
    private final Set<CompletableFuture<?>> waits = ConcurrentHashMap.newKeySet();
    private final AtomicInteger loads = new AtomicInteger();
    private final ExecutorService loader = Executors.newSingleThreadExecutor(r -> {
        final Thread t = new Thread(r, "browser thread " + THREADS.incrementAndGet());
        t.setDaemon(true);
        return t;
    });
    private volatile Page page;
    private volatile String title = "";
    private volatile BrowserView view;
    private volatile boolean closed;

    /** Made by Profile.newBrowser(). */
    public Browser(Engine engine, Profile profile) {
        this.engine = engine;
        this.profile = profile;
        pane.setEditable(false);
        pane.addHyperlinkListener(this::link);
        pane.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                menu(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                menu(e);
            }
        });
    }

    public Engine engine() {
        return engine;
    }

    public Profile profile() {
        return profile;
    }

    public Navigation navigation() {
        return navigation;
    }

    public BrowserSettings settings() {
        return settings;
    }

    public String userAgent() {
        // This stub builds the user agent from Java system properties, whereas JxBrowser by
        // default reports Chromium's own user agent, which names Chrome and its version.
        return "Mozilla/5.0 (" + System.getProperty("os.name") + ") Java/" + System.getProperty("java.version");
    }

    public TextFinder textFinder() {
        return textFinder;
    }

    /** The URL of the shown page; "about:blank" before the first. */
    public String url() {
        final Page p = page;
        return p == null ? "about:blank" : p.url();
    }

    public String title() {
        return title;
    }

    public Optional<Frame> mainFrame() {
        return page == null ? Optional.empty() : Optional.of(mainFrame);
    }

    public <C> void set(Class<C> type, C callback) {
        callbacks.set(type, callback);
    }

    public <C> Optional<C> get(Class<C> type) {
        return callbacks.get(type);
    }

    public <C> void remove(Class<C> type) {
        callbacks.remove(type);
    }

    public <E> Subscription on(Class<E> type, Observer<E> observer) {
        return observers.on(type, observer);
    }

    public void close() {
        if (!closed) {
            closed = true;
            cancelWaits();
            loader.shutdownNow();
            observers.clear();
            navigation.clear();
            engine.closed(this);
        }
    }

    /**
     * Saves the shown page to the file; with COMPLETE_HTML also the images it shows to the asset
     * directory (the page's links are kept as they are).
     *
     * @return false when there is no page or writing fails
     */
    public boolean saveWebPage(Path file, Path assetDir, SavePageType type) {
        final Page p = page;
        if (p == null) {
            return false;
        }
        try {
            // The page is written byte for byte as it was fetched, and COMPLETE_HTML adds only IMG
            // sources, saved by file name, whereas Chromium's complete save also stores style
            // sheets and scripts and points the saved page at the local copies.
            Files.write(file, p.data());
            final Document doc = pane.getDocument();
            if (type == SavePageType.COMPLETE_HTML && doc instanceof HTMLDocument) {
                for (HTMLDocument.Iterator it = ((HTMLDocument) doc).getIterator(HTML.Tag.IMG); it.isValid(); it.next()) {
                    final Object src = it.getAttributes().getAttribute(HTML.Attribute.SRC);
                    if (src != null) {
                        final String url = new URL(((HTMLDocument) doc).getBase(), src.toString()).toString();
                        final Page image = engine.fetch(this, url, null, false);
                        final String name = Path.of(new URI(url).getPath()).getFileName().toString();
                        Files.createDirectories(assetDir);
                        Files.write(assetDir.resolve(name), image.data());
                    }
                }
            }
            return true;
        } catch (IOException | java.net.URISyntaxException | RuntimeException e) {
            return false;
        }
    }

    /** The component that shows the page (wrapped by BrowserView). */
    public JEditorPane component() {
        return pane;
    }

    /** Called by BrowserView.newInstance. */
    public void attach(BrowserView view) {
        this.view = view;
    }

    /**
     * Waits for an answer a callback gives (now or later); a new load or closing ends the wait.
     */
    public <T> T await(CompletableFuture<T> answer) throws LoadException {
        waits.add(answer);
        try {
            return answer.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new LoadException(NetError.ABORTED, "interrupted", e);
        } catch (CancellationException | ExecutionException e) {
            throw new LoadException(NetError.ABORTED, "replaced by another load", e);
        } finally {
            waits.remove(answer);
        }
    }

    private void cancelWaits() {
        for (CompletableFuture<?> wait : waits) {
            wait.cancel(false);
        }
    }

    private void load(String url, byte[] form, boolean ignoreCache, int historyIndex) {
        // A closed browser drops loads silently in this stub, whereas JxBrowser throws
        // ObjectClosedException when a closed browser is used.
        if (closed) {
            return;
        }
        // counted before the waits end, so the load they end sees it is replaced and leaves the browser loading
        final int load = loads.incrementAndGet();
        cancelWaits();
        loader.execute(() -> run(load, url, form, ignoreCache, historyIndex));
    }

    private void run(int load, String url, byte[] form, boolean ignoreCache, int historyIndex) {
        if (load != loads.get() || closed) {
            navigation.fire(new NavigationFinished(url, NetError.ABORTED, mainFrame, navigation));
            return;
        }
        navigation.loading(true);
        final Optional<StartNavigationCallback> start = navigation.get(StartNavigationCallback.class);
        if (start.isPresent() && !start.get().on(new StartNavigationCallback.Params(url, true)).isStart()) {
            navigation.loading(false);
            navigation.fire(new NavigationFinished(url, NetError.ABORTED, mainFrame, navigation));
            return;
        }
        try {
            final Page loaded = engine.fetch(this, url, form, ignoreCache);
            if (load != loads.get()) {
                throw new LoadException(NetError.ABORTED, "replaced by another load", null);
            }
            show(loaded);
            navigation.committed(loaded.url(), historyIndex);
            navigation.loading(false);
            navigation.fire(new NavigationFinished(loaded.url(), NetError.OK, mainFrame, navigation));
            navigation.fire(new FrameLoadFinished(loaded.url(), mainFrame));
            observers.fire(new TitleChanged(title));
            navigation.fire(new LoadFinished());
        } catch (LoadException e) {
            if (load == loads.get()) {
                // a load replaced by a newer one leaves the browser loading: the newer one is under way
                navigation.loading(false);
            }
            if (e.error() != NetError.ABORTED) {
                // A failed load shows a plain text message here instead of Chromium's error page.
                showText("Cannot load " + url + "\n\n" + e.getMessage());
            }
            navigation.fire(new NavigationFinished(url, e.error(), mainFrame, navigation));
            navigation.fire(new FrameLoadFailed(url, e.error(), mainFrame));
        }
    }

    /** Shows a fetched page and sets the title. */
    private void show(Page loaded) {
        String type = loaded.contentType();
        if (type == null) {
            type = URLConnection.guessContentTypeFromName(loaded.url());
        }
        final String mime = type == null ? "text/html" : type.split(";")[0].trim().toLowerCase(Locale.ROOT);
        Charset charset = StandardCharsets.UTF_8;
        if (type != null) {
            for (String part : type.split(";")) {
                final String p = part.trim();
                if (p.toLowerCase(Locale.ROOT).startsWith("charset=")) {
                    try {
                        charset = Charset.forName(p.substring(8).replace("\"", "").trim());
                    } catch (RuntimeException e) {
                        // keep UTF-8
                    }
                }
            }
        }
        final String name = loaded.url().replaceAll("[?#].*$", "").replaceAll("^.*/", "");
        try {
            if (mime.equals("text/html") || mime.equals("application/xhtml+xml")) {
                title = html(loaded.url(), new String(loaded.data(), charset));
            } else if (mime.startsWith("image/")) {
                html(loaded.url(), "<html><body><img src=\"" + loaded.url().replace("\"", "%22") + "\"></body></html>");
                title = name;
            } else if (mime.startsWith("text/") || mime.endsWith("json") || mime.endsWith("xml") || mime.endsWith("javascript")) {
                showText(new String(loaded.data(), charset));
                title = name;
            } else {
                // Types the stub cannot show are described as text, whereas Chromium hands such
                // responses to downloading instead of showing them.
                showText(loaded.url() + "\n\n" + mime + ", " + loaded.data().length + " bytes");
                title = name;
            }
        } catch (IOException | RuntimeException e) {
            showText(new String(loaded.data(), charset));
            title = name;
        }
        page = loaded;
    }

    private String html(String url, String text) throws IOException {
        // Swing's HTML kit renders HTML 3.2 with only part of CSS and runs no JavaScript, so pages
        // look and behave differently than in Chromium.
        final HTMLEditorKit kit = new HTMLEditorKit();
        kit.setAutoFormSubmission(false);
        final HTMLDocument doc = (HTMLDocument) kit.createDefaultDocument();
        doc.setBase(new URL(url));
        // Meta charset tags are ignored because the text is already decoded with the Content-Type
        // charset or UTF-8, whereas Chromium also honours a meta charset when the header gives
        // none.
        doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
        try {
            kit.read(new InputStreamReader(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8), doc, 0);
        } catch (javax.swing.text.BadLocationException e) {
            throw new IOException(e);
        }
        onSwing(kit, doc);
        final Object t = doc.getProperty(Document.TitleProperty);
        return t == null ? "" : t.toString().trim();
    }

    private void showText(String text) {
        final DefaultStyledDocument doc = new DefaultStyledDocument();
        try {
            doc.insertString(0, text, null);
        } catch (javax.swing.text.BadLocationException e) {
            // an empty page
        }
        onSwing(new StyledEditorKit(), doc);
    }

    private void onSwing(EditorKit kit, Document doc) {
        final Runnable set = () -> {
            pane.setEditorKit(kit);
            pane.setDocument(doc);
            pane.setCaretPosition(0);
        };
        try {
            if (SwingUtilities.isEventDispatchThread()) {
                set.run();
            } else {
                SwingUtilities.invokeAndWait(set);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    private void link(HyperlinkEvent e) {
        if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
            return;
        }
        final String url = e.getURL() != null ? e.getURL().toString() : e.getDescription();
        if (e instanceof FormSubmitEvent) {
            final FormSubmitEvent form = (FormSubmitEvent) e;
            if (form.getMethod() == FormSubmitEvent.MethodType.POST) {
                load(url, form.getData().getBytes(StandardCharsets.ISO_8859_1), false, -1);
            } else {
                navigation.loadUrl(url.replaceAll("\\?.*$", "") + "?" + form.getData());
            }
            return;
        }
        final Element source = e.getSourceElement();
        Object target = null;
        if (source != null) {
            final Object anchor = source.getAttributes().getAttribute(HTML.Tag.A);
            if (anchor instanceof AttributeSet) {
                target = ((AttributeSet) anchor).getAttribute(HTML.Attribute.TARGET);
            }
        }
        final Optional<CreatePopupCallback> popup = callbacks.get(CreatePopupCallback.class);
        if ("_blank".equals(target) && popup.isPresent()) {
            popup.get().on(new CreatePopupCallback.Params(url));
        } else {
            navigation.loadUrl(url);
        }
    }

    private void menu(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        final Optional<ShowContextMenuCallback> callback = callbacks.get(ShowContextMenuCallback.class);
        if (callback.isEmpty()) {
            return;
        }
        // Only an image under the pointer is recognised, whereas Chromium's context menu also
        // reports links, selected text, editable fields and video or audio.
        MediaType type = MediaType.NONE;
        String src = "";
        final Document doc = pane.getDocument();
        if (doc instanceof HTMLDocument) {
            final int pos = pane.viewToModel2D(e.getPoint());
            final AttributeSet a = ((HTMLDocument) doc).getCharacterElement(pos).getAttributes();
            if (a.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.IMG && a.getAttribute(HTML.Attribute.SRC) != null) {
                type = MediaType.IMAGE;
                try {
                    src = new URL(((HTMLDocument) doc).getBase(), a.getAttribute(HTML.Attribute.SRC).toString()).toString();
                } catch (IOException ex) {
                    src = a.getAttribute(HTML.Attribute.SRC).toString();
                }
            }
        }
        final BrowserView v = view;
        final java.awt.Point at = v == null ? e.getPoint() : SwingUtilities.convertPoint(pane, e.getPoint(), v);
        callback.get().on(new ShowContextMenuCallback.Params(type, src, new Point(at.x, at.y)), new ShowContextMenuCallback.Action());
    }
}
