package com.sybero.desktop.naps;

import com.sybero.RemotingException;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.LocalServer;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.naps.logger.LoggerFormatType;
import com.sybero.desktop.naps.table.ColumnProperties;
import com.sybero.desktop.naps.table.ColumnPropertiesEditorPanel;
import com.sybero.desktop.ui.WindowHelper;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.naps.PublicationType;
import com.sybero.util.ComponentUtils;
import com.sybero.util.logging.LoggingSupport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;

import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * Panel combining a publication selector with an editor for the column properties
 * of the selected publications.
 *
 */
public class PublicationSelectionFormatPanel extends ComponentUtils.OpaquePanel implements PropertyChangeListener, DesktopUtils.SafeCloseable {
	
	private final ColumnPropertiesEditorPanel editor;
	private final PublicationSelectionPanel selector;
	private final JSplitPane splitter;
	private final GenesisServer server;
	private WindowHelper wh = null;
	private boolean closed = false;
	
	public PublicationSelectionFormatPanel (
            final GenesisServer server // Server subscribe to for publications and metadata
            , final ColumnProperties columns // Initial column settings
            , final LoggerFormatType format // native/expanded format
            , final boolean unavail // Make the selector and fields unavailable
            , final String... defaults // Initial names to select as a list
    ) {
		// Wraps the varargs names as a list and delegates to the collection constructor.
		this(server,columns,format,unavail,Arrays.asList(defaults));
	}
	
	/**
	 * Initializes a new PublicationSelectionFormatPanel instance and prepares it for subscription. 
	 * The list of available publications is displayed and the columns of the selected publications are displayed in an editor. 
	 * 
	 * @param server The SybeRo server to query for available publications.
	 * @param columns Configured columns/fields properties.
	 * @param format The logger format type used by the editor.
	 * @param unavail When <tt>true</tt> the editor will be disabled. When <tt>false</tt> the editor will be enabled.
	 * @param defaults Set of publications to enable in the selection editor.
	 */
	public PublicationSelectionFormatPanel (
            final GenesisServer server // Server subscribe to for publications and metadata
            , final ColumnProperties columns // Initial column settings
            , final LoggerFormatType format // native/expanded format
            , final boolean unavail // Make the selector and fields unavailable
            , final Collection<String> defaults // Initial names to select as a collection
    ) {
        super(new BorderLayout());
        this.server = server;
        this.editor = new ColumnPropertiesEditorPanel(format);
        this.editor.setEnabled(!unavail);
		this.selector = new PublicationSelectionPanel(true,unavail);
        this.selector.setServers(server);
		this.selector.setPreferredSize(new Dimension(200,50));
		// Minimum equals preferred, so the split divider cannot shrink the selector below 200x50.
		this.selector.setMinimumSize(this.selector.getPreferredSize());
		this.selector.addPropertyChangeListener("selection",this);
		final PublicationSelections s = new PublicationSelections(server);
		s.addNames(defaults);
		this.selector.reload(s);
		this.editor.setServer(server);
		this.editor.setProperties(columns);
    	this.splitter = new JSplitPane();
    	this.splitter.setLeftComponent(this.selector);
    	this.splitter.setRightComponent(this.editor);
    	this.add(this.splitter,BorderLayout.CENTER);
    }

	/**
	 * Window helper for displaying a progress tag which can be displayed on top of the panel
	 * signifying that work is being done in the panel.
	 * 
	 * @return The window helper, or <tt>null</tt> if none is set.
	 */
	public WindowHelper getHelper () { return this.wh; }
	public void setHelper (WindowHelper helper) { this.wh = helper; }

	/**
	 * Stops listening to selection changes and clears the selector.
	 *  
	 */
	@Override
	public void close () {
		// Set first so that selection events arriving during or after teardown are ignored by
		// propertyChange.
		this.closed = true;
		this.selector.removePropertyChangeListener("selection", this);
		this.selector.clear();
	}

	public PublicationSelections getSelections (final GenesisServer server) { return this.selector.getSelections(server); }
	
	public ColumnProperties getProperties () { return this.editor.getProperties(); }

	public boolean isBaseEditableInNative () { return this.editor.isBaseEditableInNative(); }

	public void setBaseEditableInNative (boolean editable) { this.editor.setBaseEditableInNative(editable); }

	/**
	 * The selection of publications in the selector has changed. If the selected
	 * publications differ from those in the editor, the column properties are
	 * rebuilt asynchronously and loaded into the editor.
	 */
	@Override
	public void propertyChange (final PropertyChangeEvent event) {
		if (!this.closed) {
			// The selections come from the selector, the properties are the ones
			// that we have now in the editor.
			final WindowHelper helper = this.getHelper();
			final PublicationSelections s = this.selector.getSelections(server);
			// A null selection counts as none selected.
			final List<String> selections = s == null ? Collections.emptyList() : new ArrayList<>(s.getNames());
			final ColumnProperties properties = this.editor.getProperties();
			
			// Get the list of sorted publication names from both arrays. If the 
			// names don't match then we rerun the subscription. Otherwise we don't
			// because there is no need to re-subscribe.
			final String[] sorted1 = selections.toArray(new String[0]);
			// Both lists are sorted the same way so their order does not matter. For example,
			// {"Beta","alpha"} and {"alpha","Beta"} sort alike, match, and cause no resubscribe.
			// Arrays.equals still compares case-sensitively, so "a" and "A" differ.
			Arrays.sort(sorted1,Utils::compareCaseInsensitive);
			final String[] sorted2 = properties.getPublicationNames().toArray(new String[0]);
			Arrays.sort(sorted2,Utils::compareCaseInsensitive);
	
			if (!Arrays.equals(sorted1,sorted2)) {
				final SubscribeWorker worker;
				// Progress is shown only when the server hint is set; without the hint it defaults
				// to false.
				if (this.server.getHint("hintSybeRoServer", Boolean.FALSE)) {
					// The helper was read once above and may be null.
					Optional.ofNullable(helper).ifPresent((h) -> {
						h.setMessage(DesktopUtils.ServerState.Connecting,"Subscribing...");
                    	h.setState(DesktopUtils.ServerState.Connecting);
					});
				}
				worker = new SubscribeWorker(properties,sorted1);
				// On failure the editor keeps its current properties. The handler runs on the
				// completing thread, so UI work is moved to the event thread.
				worker.exceptionally((exception) -> {
						SwingUtilities.invokeLater(() -> {
								if (this.server.getHint("hintSybeRoServer", Boolean.FALSE)) {
									Optional.ofNullable(helper).ifPresent(WindowHelper::clear);
								}
								// The exception is logged and reported to the user.
								LoggingManager.getDefault().standard().log(Level.WARNING,"exception subscribing: {0}",new Object[]{exception.getLocalizedMessage()});
								LoggingSupport.VisualLogOptions
							    .build(this)
							    .message("Unable to determine publication type for all publications."
								    	, "The server may be unavailable. Publication types will be updated"
								    	, "once the individual publications become active."
							    )
							    .error(exception)
							    .log(Level.SEVERE);
						});
						return null;
					});
				// Chained on the worker itself, not on the exceptionally stage, so this runs only
				// on success. The invokeLater executor puts the editor update on the event thread.
				worker.thenAcceptAsync((r) -> {
						if (this.server.getHint("hintSybeRoServer", Boolean.FALSE)) {
							Optional.ofNullable(helper).ifPresent(WindowHelper::clear);
						}
						this.editor.setProperties(r);
					},SwingUtilities::invokeLater);	
				// The worker completes itself; the future returned by runAsync is not used.
				CompletableFuture.runAsync(worker, ExecutorServices.getDefault().getService());
			}
		}
    }
	
	/**
	 * Builds the <tt>ColumnProperties</tt> for the given publication names asynchronously,
	 * querying the server for publication types where needed.
	 */
	private class SubscribeWorker extends CompletableFuture<ColumnProperties> implements Runnable {

		/**
		 * Already sorted case-insensitively by propertyChange.
		 */
		private final String[] names;
		private final ColumnProperties original;
		
		public SubscribeWorker (final ColumnProperties properties, final String... names) {
			this.names = names;
			this.original = properties;
		}

		@Override
		public void run() { 
			try {
				final ColumnProperties loaded = new ColumnProperties();
				// Column info comes from the editor's properties at the time of the selection
				// change; types come from the resolver below.
				loaded.reconfigure(names,original::getInfo,(s) -> {
					final PublicationType result;
					// A local server, or a name without existing info, always asks the server for
					// the type. Otherwise a type already known in the original properties is
					// reused, and the server is asked only when the name has no index.
					if (original.getInfo(s)==null || server instanceof LocalServer) {
						result = server.getPublicationType(s);
					} else {
						final int index = original.indexOf(s);
						result = index < 0 ? server.getPublicationType(s) : original.getPublicationType(index);
					}
					return result;
				});	
				complete(loaded); 
			} catch (RemotingException | UnsupportedOperationException re) {
				// Only these two exceptions reach the exceptionally handler in propertyChange.
				completeExceptionally(re); 
			}
		}
	}
}
