/*
 * Stand-in for the telemetry map applet the real NA server ships (and its page loads into the
 * program's InternalAppletFrame): it hosts the project's TelemetryMapEditorPanel on the maps under
 * /netacq/server/maps, read and written through the applet's registry (CorbaRegistry); StandInWeb
 * serves the page whose applet tag names its container (TelemetryMapApplet$Host) at /config/maps.htm.
 */
package com.sybero.standin;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.logging.Level;

import com.sybero.config2.RegistryException;
import com.sybero.shim.AppletContainer;
import com.sybero.shim.EditorType;
import com.sybero.shim.LifecycleEditor;
import com.sybero.util.cookies.Cookie;
import com.sybero.util.cookies.CookieManager;
import com.sybero.util.decom.TelemetryMapCache;
import com.sybero.util.decom.TelemetryMapEditorPanel;

public class TelemetryMapApplet extends LifecycleEditor {

	private static final long serialVersionUID = 1L;

	private TelemetryMapEditorPanel editor;

	@Override
	public void init() throws IOException {
		super.init();
		editor = new TelemetryMapEditorPanel(new TelemetryMapCache(this, this, this));
		editor.setBrowsable(this);
		editor.setCookieManager(getCookieManager());
		editor.setMutable(isModifyPermissible());
		editor.setPersistent(!isReadonlyModeEnabled());
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(editor, BorderLayout.CENTER);
	}

	@Override
	public void start() {
		super.start();
		try {
			editor.reloadList(null);
			Cookie selected = getCookieManager().read(TelemetryMapEditorPanel.COOKIE_SELECTED_MAP_NAME);
			if (selected != null)
				editor.load(selected.getContent());
		} catch (RegistryException | CookieManager.CookieException e) {
			getLogger().log(Level.SEVERE, "Failed to list maps", e);
		}
	}

	@Override
	public boolean isModified() {
		return editor != null && editor.isModified();
	}

	/** The applet the page names: it hosts the editor and hands it the applet's parameters. */
	@EditorType(type = TelemetryMapApplet.class)
	public static class Host extends AppletContainer<TelemetryMapApplet> {

		private static final long serialVersionUID = 1L;
	}
}
