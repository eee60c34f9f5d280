/*
 * Stores a component's transport endpoint as a UNC path and classifies it as a TransportType.
 * getValue reads the trimmed path and yields NaUNC.NONE when it is missing or blank, and getType
 * passes that result to the path-based classifier.
 */
package com.sybero.config;

import com.sybero.unc.NaUNC;
import com.sybero.util.net.SocketEndpoint;

/**
 * UNC property holding a component's transport endpoint, from which its {@link TransportType} is derived.
 */
public class TransportTypeProperty extends UNCProperty {
	public static final String HINT_NETWORK_INSTANCES = "hintNetInstances";

	public enum TransportType {
		None, Multicast, Unicast, Gateway;

		public boolean equals(TransportType aType) {
			return super.equals(aType);
		}

		public boolean equals(SocketEndpoint.Mode aMode) {
			return equals(getType(aMode));
		}

		public boolean equals(TransportTypeProperty aProp) {
			return equals(aProp.getType());
		}

		/**
		 * Socket modes map directly, with TCP becoming Gateway and any other mode None.
		 */
		public static TransportType getType(SocketEndpoint.Mode aMode) {
			TransportType type;
			switch (aMode) {
				case TCP:
					type = Gateway;
					break;
				case Unicast:
					type = Unicast;
					break;
				case Multicast:
					type = Multicast;
					break;
				default:
					type = None;
			}
			return type;
		}

		/**
		 * Prefix checks ignore case and surrounding spaces: "UDP/multicast" gives Multicast,
		 * "udp/x" Unicast and "tcp/x" Gateway, and any other non-empty path is also Gateway.
		 */
		public static TransportType getType(NaUNC aUNC) {
			if (NaUNC.NONE.equals(aUNC)) {
				return None;
			} else {
				String path = aUNC.getPath().toLowerCase().trim();
				if (path.startsWith("udp")) {
					return (path.contains("multicast")) ? Multicast : Unicast;
				} else if (path.startsWith("tcp")) {
					return Gateway;
				} else {
					return (aUNC.getPath().isEmpty()) ? None : Gateway;
				}
			}
		}
	}

	/**
	 * Base constructor.
	 *
	 * @param store the store
	 * @param aRegistryLeaf registry value name.
	 * @param aPropertyName displayed name associated with this object.
	 */
	public TransportTypeProperty(PropertyStore store, String aRegistryLeaf, String aPropertyName) {
		super(store, aRegistryLeaf, aPropertyName, NaUNC.NONE);
	}

	/** {@inheritDoc} */
	@Override
	public NaUNC getValue() {
		// A path of only spaces counts as missing, so getType returns None.
		String path = parent.getProperty(registryLeaf, true);
		return ((path != null) && (path.trim().length() >= 1)) ? new NaUNC(path, getUncFormat()) : NaUNC.NONE;
	}

	public TransportType getType() {
		return TransportType.getType(getValue());
	}
}
