/*
 * Shows an internal window whose HTML body is an About page read from a classpath resource, with
 * placeholder tokens replaced by runtime values. The constructor builds the Swing components,
 * captures the Java version and vendor and the package's specification and implementation
 * versions, then registers with the licensing manager as an observer and calls update once itself
 * so the page is filled before any notification arrives. Each update rebuilds the whole text from
 * the cached HTML, substituting Java, version, license and browser tokens in turn, and replaces
 * the editor's content. Activated links are handed to the system browser by doLink.
 */
package com.sybero.desktop.ui;

import com.sybero.desktop.Application;
import com.sybero.desktop.licensing.EnterpriseLicense;
import com.sybero.desktop.licensing.LicenseType;
import com.sybero.desktop.licensing.LicensingManager;
import com.sybero.desktop.licensing.LicensingState;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.serialization.WindowSerialization;
import com.sybero.desktop.util.Browser;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.NaPathUtils;
import com.sybero.util.JavaVersion;
import com.teamdev.jxbrowser.VersionInfo;

import java.awt.Desktop;
import java.awt.Dimension;
import java.io.IOException;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;
import java.util.logging.Level;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Displays information about the app
 */
@SingletonFrame
@WindowSerialization(isSupported = false)
public class AboutFrame extends JInternalFrame implements Observer {

	private static final long serialVersionUID = 2231540176386388741L;

	/**
	 * Fixed at construction and reused by every update call.
	 */
	private final String jVersion;
	private final String jVendor;

	/**
	 * When the package manifest lacks a value, these hold the token text itself, so the
	 * replacement in update leaves the placeholder visible as it was.
	 */
	private String specVer;
	private String implVer;

	/**
	 * Raw About page, null until the first update loads it; on a load failure it holds the
	 * fallback message so later updates do not retry.
	 */
	private String html = null;

	/**
	 * Creates an information frame about the software
	 */
	public AboutFrame() {
		super("About");
		initComponents();
		setToolTipText(getTitle());
		setFrameIcon(DesktopUtils.info);
		setFocusTraversalPolicy(new DesktopUtils.WorkAroundLayoutFocusTraversalPolicy());
		final JavaVersion version = new JavaVersion();
        jVersion = new JavaVersion.JavaFormat().format(version);
		jVendor = System.getProperty("java.vendor", "");
		final Package pkg = Application.class.getPackage();
    	specVer = pkg.getSpecificationVersion();
    	if(specVer == null){
    		specVer = "Specification.Version";
    	}
    	implVer = pkg.getImplementationVersion();
    	if(implVer == null){
    		implVer =  "Implementation.Version";
    	}
		LicensingManager.getDefault().addObserver(this);
		// Fills the page immediately; update reads neither argument, so the null observable and
		// the string only mirror a notification.
		update(null, "licensing");
	}

	private void initComponents() {

        iconLabel = new JLabel();
        scroller = new JScrollPane();
        contentPane = new JEditorPane();

        setClosable(true);
        setResizable(true);
        setPreferredSize(new Dimension(680, 480));

        iconLabel.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/logo2.png"))); // NOI18N
        iconLabel.setName("iconLabel"); // NOI18N

        scroller.setName("scroller"); // NOI18N

        contentPane.setEditable(false);
        contentPane.setContentType("text/html");
        contentPane.setName("contentPane"); // NOI18N
        contentPane.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent evt) {
                doLink(evt);
            }
        });
        scroller.setViewportView(contentPane);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The icon sits at the left and the scroller takes the remaining width; vertically the
        // icon keeps its top position while the scroller spans the full height.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(iconLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scroller, GroupLayout.DEFAULT_SIZE, 562, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(iconLabel)
                .addContainerGap(362, Short.MAX_VALUE))
            .addComponent(scroller, GroupLayout.Alignment.TRAILING)
        );

        setBounds(0, 0, 680, 480);
    }

	/**
	 * Brings up the system default web browser
	 *
	 * @param event the HyperlinkEvent that identifies the requested URL
	 */
	private void doLink(final HyperlinkEvent event) {
		// Only clicks act; hover enter and exit events are ignored.
		if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			final URL url = event.getURL();
			try {
				// Any failure here, including a null URL or a platform without desktop browsing,
				// is caught and logged at SEVERE rather than propagated.
				Desktop.getDesktop().browse(url.toURI());
			} catch (Exception ex) {
				LoggingManager.getDefault().standard().log(Level.SEVERE, ex.getLocalizedMessage(), ex);
			}
		}
	}

	@Override
	public void update(final Observable observable, final Object arg) {
		final String missingText = "No about text loaded";
		// The resource is read once; later calls reuse the cached text.
		if(html == null){
			try {
				html = DesktopUtils.readResource("/com/sybero/desktop/help/About.html");
			} catch (IOException | NullPointerException ex) {
				html = missingText;
				LogMessageBuilder.create(Level.SEVERE).message("failed to load resource /com/sybero/desktop/help/About.html").error(ex).log();
			}
		}
		// Vendor and version are joined with a space, for example vendor V and version 17 give "V
		// 17"; an empty vendor leaves only the version.
		final String jv = jVendor.isEmpty() ? jVersion : jVendor + " " + jVersion;
		// The tokens are regular expressions, so each dot in them matches any character.
		String text = html.replaceAll("Java.Version", jv);
        text = text.replaceAll("Specification.Version", specVer);
        text = text.replaceAll("Implementation.Version", implVer);
        final LicensingManager manager = LicensingManager.getDefault();
        String lic = "";
        // With licensing disabled lic stays empty and the License.Status token is simply removed.
        // An enterprise license that is present replaces the single description row with four
        // rows; if the enterprise Optional is empty, the description row is kept.
        if(manager.isEnabled()) {
	        final LicensingState licensingState = manager.getLicensingState();
	        lic = row("License", manager.description(false));
        	if(licensingState.getType() == LicenseType.Enterprise) {
            	final Optional<EnterpriseLicense> optional = manager.enterprise();
            	if(optional.isPresent()) {
            		final EnterpriseLicense license = optional.get();
            		lic = row("License ID", license.getLicenseId())
            				+row("Licensee", license.getBanner())
            				+row("License Type", "Enterprise License")
            				+row("Expires", LicensingManager.licenseTimeFormat().apply(license.getExpiration()))
            				;
            	}
        	}
        }
        text = text.replaceAll("License.Status", lic);
        String matchWith;
        // An external browser shows its normalized configured path, or, with no path, whether Java
        // desktop support exists; the embedded browser shows its own and its Chromium version on
        // two lines.
        if(Browser.isExternalBrowserRequested()){
	        final String searchStr = DesktopUtils.getSystemProperty("extBrowserPath", "", a->a);
	        if(searchStr.isEmpty()){
		        if(Desktop.isDesktopSupported())
		        	matchWith = "Java Desktop Support";
		        else
		        	matchWith = "Error! Cannot determine browser.";
	        } else {
		        matchWith = NaPathUtils.normalize(searchStr);
	        }
        } else {
	        matchWith = "JxBrowser "+VersionInfo.version()+"<br>Chromium "+VersionInfo.chromiumVersion();
        }
        // matchWith is reused here to hold the finished page text.
        matchWith = text.replaceAll("Browser.Target", matchWith);
        contentPane.setText(matchWith);
	}

	/**
	 * Builds one HTML table row with a bold label followed by a colon; the value goes through
	 * string concatenation, so a null value appears as "null".
	 */
	static String row(final String label, final Object value) {
		return "<tr><td style=\"font-weight: bold\">"+label+":</td><td>"+value+"</td></tr>";
	}

	private JLabel iconLabel;
    private JEditorPane contentPane;
    private JScrollPane scroller;
}
