package com.sybero.shim;

import com.sybero.util.cookies.CookieManager;

import java.net.URL;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Logger;

/**
 * <cite>PanelContainer</cite> that delegates to a holding component for the
 * context, parameters, documents and cookies, while holding its own editor.
 *
 * @param <T> editor panel class
 */
public class DelegatePanelContainer<T extends LifecycleEditor> extends PanelContainer<T> {

    /**
     * Context, parameter, document and cookie calls are all forwarded to this object. It never
     * changes after construction.
     */
    private final ContentContainer delegate;

    // cache the logical editor
    private T editor=null;

    /**
     * Creates a container for a <cite>LifecycleEditor</cite>.&nbsp;Additional
     * configuration may be performed by associating the returned container with
     * an alternate container which may resolve applet parameters and finer grained
     * URI resolution.
     *
     * @param delegate <cite>ContentContainer</cite> resolving the
     *    access to cookies and referencing the document.&nbsp;Typically, this
     *    should be a context except when embedding editor containers or in testing.
     * @param content editor instance that has not yet been initialized
     * @throws IllegalStateException when the editor is past the uninitialized stage
     */
    public DelegatePanelContainer(ContentContainer delegate, T content) {
        // Both arguments are required. Each null throws NullPointerException with its own message.
        this.delegate = Objects.requireNonNull(delegate, "delegate cannot be null");
        this.editor = Objects.requireNonNull(content, "editorContent cannot be null");

        // Rejects an editor at any stage ordered after Uninitialized, so initialization happens
        // only through this container.
        if(this.editor.getStage().compareTo(LifecycleEditor.LifeStage.Uninitialized) > 0) {
            throw new IllegalStateException("editor cannot be initialized");
        }
    }

    @Override
    public final Optional<T> editor() {
        // Always present, because the constructor rejects a null editor.
        return Optional.ofNullable(this.editor);
    }

    @Override
    public synchronized Logger getLogger() {
        // simply delegate responsibility to the delegate
        return this.delegate.getLogger();
    }

    @Override
    public Logger getLogger(String name) {
        return this.delegate.getLogger(name);
    }

    @Override
    public synchronized String getHost() {
        return this.delegate.getHost();
    }

    @Override
    public String getParameter(String key) {
        return this.delegate.getParameter(key);
    }

    @Override
    public URL getDocumentBase() {
        return this.delegate.getDocumentBase();
    }

    @Override
    public void showDocument(URL url, String target) {
        this.delegate.showDocument(url ,target);
    }

    @Override
    public void showDocument(URL url) {
        this.delegate.showDocument(url);
    }

    @Override
    public void showDocument(String name, String target) {
        this.delegate.showDocument(name, target);
    }

    @Override
    public CookieManager.CookieStore getCookieStore() {
        return this.delegate.getCookieStore();
    }

    /**
     * Implementation of the abstract <cite>PanelContainer</cite> method to
     * the cached panel.
     * @return editor that was supplied to the constructor
     */
    @Override
    protected final T createEditor() {
        // Hands PanelContainer the instance given to the constructor rather than building a new
        // one, so editor() and the displayed panel share one editor.
        return this.editor;
    }
}
