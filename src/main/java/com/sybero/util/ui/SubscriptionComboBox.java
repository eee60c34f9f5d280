package com.sybero.util.ui;

import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdmin;
import com.sybero.RemotingException;
import com.sybero.util.Disposable;

import java.awt.Color;
import java.awt.Component;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.SwingUtilities;

/**
 * A specialized JComboBox for choosing a SybeRo publication.
 * <p/>
 * The list of available publications is pulled from the SybeRo server by {@link #reload()}.
 */
public class SubscriptionComboBox extends JComboBox implements Disposable {

    /**
     * The name of the property representing the connection to the SybeRo server.
     */
    public static final String PROPERTY_CONNECTION = "propertyConnection";

    /**
     * An action for the connection. This action is not functional and has the same value as
     * {@link #PROPERTY_CONNECTION}.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String ACTION = PROPERTY_CONNECTION;

    private final UIHelper helper = new UIHelper();

    private boolean disposed = false;
    private boolean loading = false;
    /**
     * Takes effect on the next setPublicationNames call; the current model is left as it is.
     */
    private boolean emptyIncluded = true;
    private NA_SubscriberAdmin napsAdmin = null;

    public SubscriptionComboBox() {
        setEditable(true);
        setMaximumRowCount(15);
        setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // Every element must be a String; a null element fails on isEmpty().
                String name = (String) value;
                Component label =
                        super.getListCellRendererComponent(list, name.isEmpty() ? "<none>" : name, index, isSelected, cellHasFocus);
                label.setForeground(name.isEmpty() ? Color.gray : Color.black);
                return label;
            }
        });
    }

    public boolean isEmptyIncluded() {
        return emptyIncluded;
    }

    public void setEmptyIncluded(boolean emptyIncluded) {
        this.emptyIncluded = emptyIncluded;
    }

    /**
     * {@inheritDoc}
     */
    public void dispose() {
        if (!isDisposed()) {
            // Clears the stub before disposed is set, because setStub ignores calls once disposed.
            // Listeners get a change to null.
            setStub(null);
            disposed = true;
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean isDisposed() {
        return disposed;
    }

    /**
     * Updates the publication list from the server using the set connection.
     *
     * @throws com.sybero.RemotingException thrown if an error occurs while using the connection.
     */
    public void reload() throws RemotingException {
        // Starting empty means a disposed combo box, or one with no stub, is cleared to at most
        // the empty entry.
        String[] names = new String[0];
        if (!isDisposed()) {
            NA_SubscriberAdmin stub = getStub();
            if (stub != null) {
                try {
                    names = stub.GetNames();
                } catch (NA_Exception e) {
                    // If GetNames fails, the exception propagates and setPublicationNames is
                    // skipped, so the displayed list stays as it was.
                    throw new RemotingException(e);
                } catch (Exception e) {
                    throw new RemotingException(e);
                }
            }
        }
        setPublicationNames(names);
    }

    /**
     * Gets the list of publications currently displayed.
     *
     * @return Gets the list of publications currently displayed.
     */
    public String[] getPublicationNames() {
        // The cast relies on the model being a DefaultComboBoxModel, which setPublicationNames
        // always installs. The result includes the leading empty entry when emptyIncluded is true.
        DefaultComboBoxModel model = (DefaultComboBoxModel) getModel();
        String[] publications = new String[model.getSize()];
        for (int i = 0; i < publications.length; i++) {
            publications[i] = (String) model.getElementAt(i);
        }
        return publications;
    }

    /**
     * Sets the list of publications currently displayed.
     *
     * @param publications sets list of publications to display.
     */
    public void setPublicationNames(String[] publications) {
        // The selection is read before the model is replaced so it carries over to the new list.
        Object selected = getSelectedItem();
        // Sorts the caller's array in place. With two or more entries, a null entry fails in the
        // comparator.
        Arrays.sort(publications, getPublicationComparator());
        DefaultComboBoxModel model = new DefaultComboBoxModel(publications);
        if (isEmptyIncluded()) {
            // Inserted after sorting so the empty entry stays at index 0.
            model.insertElementAt("", 0);
        }
        model.setSelectedItem(selected);

        // The model swap may be deferred to the event dispatch thread, so the new list may not be
        // visible when this returns.
        helper.setModel(model);
    }

    /**
     * Gets the stub currently being used as the server connection.
     *
     * @return Gets the stub currently being used as the server connection.
     */
    public NA_SubscriberAdmin getStub() {
        return napsAdmin;
    }

    /**
     * Set the stub to use for as the server connection.
     *
     * @param napsAdmin the stub to use.
     */
    public void setStub(NA_SubscriberAdmin napsAdmin) {
        if (!isDisposed()) {
            NA_SubscriberAdmin oldValue = this.napsAdmin;
            this.napsAdmin = napsAdmin;
            // No event is fired when the old and new stub are equal.
            firePropertyChange(PROPERTY_CONNECTION, oldValue, napsAdmin);
        }
    }

    /**
     * Indicates whether its internal state is loading.
     *
     * @return true if its internal state is loading; false if not.
     */
    public synchronized boolean isLoading() {
        return loading;
    }

    /**
     * Sets its internal state as loading or not.
     *
     * @param loading internal state indicating loading or not.
     */
    protected synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Case-sensitive natural order, so "B" sorts before "a". Subclasses can override this to
     * change the order.
     */
    protected Comparator<String> getPublicationComparator() {
        return new Comparator<String>() {
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void fireActionEvent() {
        // Suppresses the action events that setModel fires while the model is swapped, and all
        // events while disabled.
        if (!isLoading() && isEnabled()) {
            super.fireActionEvent();
        }
    }

    private class UIHelper {
        void setModel(final ComboBoxModel model) {
            Runnable run = new Runnable() {
                public void run() {
                    try {
                        // The flag brackets the swap so fireActionEvent stays silent. The finally
                        // block clears it even if setModel throws.
                        setLoading(true);
                        SubscriptionComboBox.this.setModel(model);
                    } finally {
                        setLoading(false);
                    }
                }
            };
            // the model is only replaced on the event dispatch thread
            if (SwingUtilities.isEventDispatchThread()) {
                run.run();
            } else {
                SwingUtilities.invokeLater(run);
            }
        }

    }
}
