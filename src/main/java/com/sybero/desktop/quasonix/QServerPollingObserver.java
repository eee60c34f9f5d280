/*
 * Polls a QServer, deciding on each run whether it is online and what firmware it reports. While
 * the web proxy hint is still unset, two pages are read once to set proxy related hints. After
 * that, a proxy is handed to the inherited polling run, and any other server is pinged directly
 * and its state change is published. When a directly pinged server is online, updateCustomData
 * reads the device REST endpoint and an about page to work out the firmware version. It passes the
 * parsed data back to the server, refreshes live status on version fifteen or later, and fires a
 * property change from the previous version to the derived one. A security requirement failure
 * ends the poll as Offline.
 */
package com.sybero.desktop.quasonix;

import com.sybero.desktop.GenesisPollingObserver;
import com.sybero.desktop.ServerVersion;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.naps.JsonDataPublicationManager;
import com.sybero.desktop.net.PageReader;
import com.sybero.desktop.net.ReaderBase;
import com.sybero.desktop.security.AuthenticationType;
import com.sybero.desktop.security.SecurityRequirementException;
import com.sybero.desktop.security.Utils;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.util.ComponentUtils;
import com.sybero.util.Timestamp;

import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;

class QServerPollingObserver extends GenesisPollingObserver<QServer> {

	public static final String PROPERTY_FIRMWARE_VERSION = "propertyFirmwareVersionUpdate";

	public QServerPollingObserver(final QServer server) {
		super(server);
		// Both keys are removed from the inherited key handler, so the base polling no longer
		// handles them for this server type.
		getKeyHandler().unregister("/netacq/server/systemid");
		getKeyHandler().unregister("/rtos/SNMP/SystemName");
	}

	@Override
	public void schedule(final long delay, final TimeUnit unit) {
		// Only delegates; scheduling stays exactly as inherited.
		super.schedule(delay, unit);
	}

	@Override
	public void run() {
		final QServer qServer = this.getServer();
		final DesktopUtils.ServerState state = qServer.getState();
		try {
			// The hint is set to FALSE before probing, so a run whose probes time out or fail does
			// not probe again on later runs.
			if (this.getValue("hintWebProxy") == null) {
				this.setValue("hintWebProxy", Boolean.FALSE);
				String aboutPage = null;
				String testPage = null;
				qServer.getInetAddress().getHostAddress();
				// The labeled block lets an I/O error, timeout or interrupt abandon just this
				// probe, leaving its page null, while an authentication failure marks the proxy
				// hint TRUE and propagates to the outer handlers.
				timeouts:
				{
					try {
						try {
							aboutPage = qServer.readAsynchronously(new PageReader(qServer, "/about/"), qServer.getPingTimeout());
						} catch (final PageReader.HttpException e) {
							// An HTTP error goes to the security inspection, which may raise the
							// authentication or security exceptions handled further out; if it
							// returns normally the page stays null.
							Utils.inspectSecurityFailures(e, qServer);
						}
					} catch (final AuthenticationType.AuthenticationFailureException e) {
						this.setHint("hintWebProxy", Boolean.TRUE);
						throw e;
					} catch (final IOException | TimeoutException | InterruptedException e) {
						break timeouts;
					}
				}
				timeouts:
				{
					try {
						try {
							testPage = qServer.readAsynchronously(new PageReader(qServer, "/natestp.txt"), qServer.getPingTimeout());
						} catch (final PageReader.HttpException e) {
							Utils.inspectSecurityFailures(e, qServer);
						}
					} catch (final AuthenticationType.AuthenticationFailureException e) {
						this.setHint("hintWebProxy", Boolean.TRUE);
						throw e;
					} catch (final IOException | TimeoutException | InterruptedException e) {
						break timeouts;
					}
				}
				// Hints change only if at least one probe returned a page, and a non-blank test
				// page sets all three to true; e.g. about page read but test page null gives false
				// for each.
				if ((aboutPage != null) || (testPage != null)) {
					final boolean isProxy = !ComponentUtils.isBlank(testPage);
					this.setHint("hintWebProxy", isProxy);
					this.setHint("hintSybeRoServer", isProxy);
					this.setHint("hintCleanPage", isProxy);
				}
			}
			if (qServer.isSybeRoProxy()) {
				this.setHint("hintIcon", DesktopUtils.qserverTMoIPIcon);
				super.run();
			} else {
				this.setHint("hintIcon", DesktopUtils.qserverIcon);
				final DesktopUtils.ServerState oldState = qServer.getState();
				// A ping answered within the ping timeout means Online, anything else Offline;
				// custom data is gathered only when Online and before the notification goes out.
				final DesktopUtils.ServerState newState = qServer.ping(qServer.getPingTimeout().toMillis()) ? DesktopUtils.ServerState.Online : DesktopUtils.ServerState.Offline;
				qServer.setState(newState);
				if (DesktopUtils.ServerState.Online.equals(newState)) {
					this.updateCustomData();
				}
				qServer.sendStateNotification(oldState, newState);
			}
		} catch (final LoginException e) {
			// A login failure anywhere above falls back to the inherited polling run.
			super.run();
		} catch (final SecurityRequirementException e) {
			// The poll completes as Offline with the exception attached whether or not a
			// requirement is found; a found requirement is also recorded in the tracker's security
			// section and as a hint.
			final DesktopUtils.Wrapper wrapper = DesktopUtils.Wrapper.of(DesktopUtils.ServerState.Offline);
			this
				.processSecurityRequirements(e)
				.ifPresent((req) -> {
					this.tracker.security().add("securityHint", req.toString());
					this.setHint("hintSecurityViolationProtocol", req);
					wrapper.accept(DesktopUtils.ServerState.Offline);
				});
			this.completePoll(state, DesktopUtils.ServerState.Offline, Optional.of(e));
		}
	}

	@Override
	protected void updateCustomData() throws CancellationException, AuthenticationType.AuthenticationFailureException, SecurityRequirementException, LoginException {
		this.getTask().test();
		final JsonObjectBuilder builder = JsonUtils.createObjectBuilder();
		final QServer server = this.getServer();
		final boolean isProxy = server.isSybeRoProxy();
		builder.add("proxy", isProxy);
		if (isProxy) {
			super.updateCustomData();
		}

		// front is the version held before this update and back ends as the derived one; they are
		// equal when the misconfiguration hint skips all probing.
		final ServerVersion front = server.getRDMSVersion();
		ServerVersion back = front;
		if (this.getHint("rdms-misconfigured") == null) {
			String html = null;
			JsonObject page = null;
			try {
				page = server.read("/api/device/");
			} catch (final Exception e) {
				LogMessageBuilder.create(Level.WARNING).debug().error(e).add(server).log();
				// A failed REST read leaves page null, so version 14 is assumed and the about page
				// HTML is parsed instead.
				back = ServerVersion.of(Integer.valueOf(14));
			}
			try {
				final PageReader html_page;
				if (isProxy) {
					html_page = new PageReader(server, "/receiver/about/");
				} else {
					// Non-proxy servers serve the about page at the root through the generic
					// connector; proxies serve it under the receiver path.
					html_page = new PageReader(server, "/about/").connector(ReaderBase.Connector.Generic());
				}
				html = server.readAsynchronously(html_page, server.getPingTimeout());
			} catch (final IOException | TimeoutException | InterruptedException e) {
				builder.add("rest_about_failure", e.toString());
			}
			// With a REST result, a blank software field also means version 14, otherwise the
			// field is parsed; e.g. "" gives 14, and a missing field leaves back unchanged and
			// records the failure text.
			if (page == null) {
				back = ServerVersion.of(Integer.valueOf(14));
				Optional
					.ofNullable(html)
					.ifPresent((html_copy) -> {
						server.parseHTML(html_copy);
					});
			} else {
				try {
					final String software = page.getString("software");
					if (ComponentUtils.isBlank(software)) {
						back = ServerVersion.of(Integer.valueOf(14));
					} else {
						back = ServerVersion.of(software);
					}
					server.interpretServerInfo(page, html);
				} catch (final Exception e) {
					builder.add("rest_software_failure", e.toString());
				}
			}
			// The check uses the server's currently held version rather than back, and any failure
			// reading or applying the status page is ignored.
			if (server.isOnline() && (server.getRDMSVersion().compareTo(QServer.fifteen) >= 0)) {
				try {
					final JsonObject json_page = server.read("/api/status/");
					// The timestamp is taken once, before the update, so all values from one
					// status page carry the same time.
					final Timestamp now = com.sybero.desktop.naps.Utils.now();
					Optional
						.ofNullable(json_page)
						.ifPresent((json_copy) -> {
							final JsonDataPublicationManager live_manager = (JsonDataPublicationManager) server.getLiveManager();
							live_manager.update(json_copy, now);
						});
				} catch (final Exception e) {
					// status refresh is best effort
				}
			}
		}
		// Listeners receive the version held before this update as the old value and the derived
		// version as the new one.
		this.firePropertyChange(QServerPollingObserver.PROPERTY_FIRMWARE_VERSION, front, back);
	}
}
