/*
 * Stand-in for the NA server's CORBA request security: every request may carry the service
 * context 0x4E414300 (com.sybero.CORBA.util.SecurityClientInterceptor) holding a basic
 * authorization, a token or a session id; requests whose credentials the stand-in does not accept
 * fail with BAD_PARAM and the credential failure minor code, as the client expects.
 */
package com.sybero.standin;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.LocalObject;
import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitializer;
import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

public class StandInSecurity extends LocalObject implements ORBInitializer {

	static final int SERVICE_CONTEXT_ID = 0x4E414300;
	/** ExceptionFactory.OMGVMCID_CREDENTIAL_FAILURE */
	static final int CREDENTIAL_FAILURE = 0x4E410000;

	/** The check of each stand-in's ORB, by ORB id: it gets the authorization sent, or null. */
	private static final Map<String, Predicate<String>> checks = new ConcurrentHashMap<>();

	static void register(String orbId, Predicate<String> check) {
		checks.put(orbId, check);
	}

	static void unregister(String orbId) {
		checks.remove(orbId);
	}

	@Override
	public void pre_init(ORBInitInfo info) {
	}

	@Override
	public void post_init(ORBInitInfo info) {
		final String orbId = info.orb_id();
		try {
			info.add_server_request_interceptor(new Checker(orbId));
		} catch (org.omg.PortableInterceptor.ORBInitInfoPackage.DuplicateName e) {
			throw new org.omg.CORBA.INITIALIZE(e.toString());
		}
	}

	static class Checker extends LocalObject implements ServerRequestInterceptor {
		private final String orbId;

		Checker(String orbId) {
			this.orbId = orbId;
		}

		@Override
		public void receive_request_service_contexts(ServerRequestInfo ri) {
			Predicate<String> check = checks.get(orbId);
			if (check == null)
				return;
			String authorization;
			try {
				ServiceContext context = ri.get_request_service_context(SERVICE_CONTEXT_ID);
				authorization = new String(context.context_data, StandardCharsets.ISO_8859_1).replace("\0", "").trim();
			} catch (BAD_PARAM none) {
				authorization = null;
			}
			if (!check.test(authorization))
				throw new BAD_PARAM("Unauthorized: Credentials invalid.", CREDENTIAL_FAILURE, CompletionStatus.COMPLETED_NO);
		}

		@Override public void receive_request(ServerRequestInfo ri) {}
		@Override public void send_reply(ServerRequestInfo ri) {}
		@Override public void send_exception(ServerRequestInfo ri) {}
		@Override public void send_other(ServerRequestInfo ri) {}
		@Override public String name() { return "StandInSecurity"; }
		@Override public void destroy() {}
	}
}
