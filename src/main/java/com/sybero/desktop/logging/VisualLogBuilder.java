/*
 * Collects one log entry's pieces through chained setters: message lines, an optional icon, a
 * throwable, a target window and a modal-dialog flag. It then either renders them as HTML or
 * passes itself to the default LoggingManager at a chosen level. create() starts with the window
 * found by walking up from the application's root context. Equality and hashing look only at the
 * message lines.
 */
package com.sybero.desktop.logging;

import com.sybero.desktop.GenesisFrame;

import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.JInternalFrame;
import javax.swing.RootPaneContainer;

public class VisualLogBuilder
{
    static public VisualLogBuilder create()
    {
        return new VisualLogBuilder().component(GenesisFrame.getContext().getRootContext());
    }

    /**
     * Checks c itself first, then each parent in turn, and returns the first one whose class is
     * assignable to t. It returns null when c is null or when the chain ends without a match.
     */
    static <T> T find(Component c, Class<T> t)
    {
        if(c!=null)
        {
            if(t.isAssignableFrom(c.getClass()))
            {
                return (T)c;
            }
            Container p = c.getParent();
            // A null parent fails this test, which ends the walk and returns null.
            if(p instanceof Component)
            {
                return find((Component)p, t);
            }
        }
        return null;
    }

    private RootPaneContainer container = null;
    private List<String> message = null;
    private Icon icon = null;
    private Throwable error = null;

    /**
     * Only stored and read back here; callers decide whether the entry is shown as a modal dialog.
     */
    private boolean dialog = false;

    /**
     * Formats each line separately with the same argument array, so all lines share one set of
     * arguments. The result replaces any message set before.
     */
    public VisualLogBuilder templated(Object[] arguments, String... message)
    {
        String[] msg = new String[message.length];
        for(int a=0; a<msg.length; a++)
        {
            msg[a] = Formatters.format(message[a], arguments);
        }
        return message(msg);
    }

    public VisualLogBuilder message(String... message)
    {
        // Arrays.asList wraps the caller's array instead of copying it, so the list has a fixed
        // size.
        this.message = Arrays.asList(message);
        return this;
    }

    public VisualLogBuilder container(RootPaneContainer container)
    {
        this.container = container;
        return this;
    }

    public VisualLogBuilder component(Component component)
    {
        // If no ancestor is a RootPaneContainer, this sets the target to null and clears any
        // earlier one.
        this.container = find(component, RootPaneContainer.class);
        return this;
    }

    public VisualLogBuilder frame(JInternalFrame frame)
    {
        this.container = frame;
        return this;
    }

    public VisualLogBuilder icon(Icon icon)
    {
        this.icon = icon;
        return this;
    }

    public VisualLogBuilder dialog(boolean modal)
    {
        this.dialog = modal;
        return this;
    }

    public Optional<Icon> icon()
    {
        return Optional.ofNullable(icon);
    }

    public VisualLogBuilder error(Throwable error)
    {
        this.error = error;
        return this;
    }

    public Optional<Throwable> error()
    {
        return Optional.ofNullable(error);
    }

    public Optional<List<String>> message()
    {
        return Optional.ofNullable(message);
    }

    public Optional<RootPaneContainer> container()
    {
        return Optional.ofNullable(container);
    }

    public boolean dialog()
    {
        return dialog;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(obj instanceof VisualLogBuilder)
        {
            VisualLogBuilder b = (VisualLogBuilder)obj;
            // A builder with no message is never equal to anything, itself included. Otherwise the
            // lines are compared one by one, in order.
            if(message != null && b.message != null)
            {
                return Arrays.equals(message.toArray(), b.message.toArray());
            }
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        int hash = 7;
        // The hash covers the message lines only, matching equals.
        hash = 61 * hash + Objects.hashCode(message);
        return hash;
    }

    public String html()
    {
        StringBuilder sb = new StringBuilder();
        // Every line ends in "<br>". For example, message("a", "b") with no error gives
        // "a<br>b<br>".
        message().ifPresent(list -> list.forEach(line -> sb.append(line).append("<br>")));
        error().ifPresent(error -> {
            String msg = error.getLocalizedMessage();
            // If the throwable has no localized message, its toString text is used instead.
            sb.append(msg == null ? error.toString() : msg).append("<br>");
        });
        return sb.toString();
    }

    @Override
    public String toString()
    {
        return html();
    }

    public void log(Level level)
    {
        // The manager gets the whole builder, so it can read the icon, window and dialog flag as
        // well as the text.
        LoggingManager.getDefault().log(level, this);
    }
}
