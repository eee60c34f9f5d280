/*
 * Maps a socket address back to the GenesisServer whose encrypted tunnel listens on that address's
 * port, while a CORBA client request is in flight. find first scans the tunnel map held by
 * CORBAUtils in this class loader. It then falls back to matching servers by ORB identity, and
 * finally scans each server's own class-loader copy of CORBAUtils through a per-server
 * AppletTunnels hint. TunnelExtractor reads tunnel ports, directly or by reflection, and caches
 * them in one static weak map shared by every extractor while each tunnel stays open and
 * connected.
 */
package com.sybero.CORBA.util;

import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.GenesisServerManager;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.util.LIFOClassLoader;
import com.sybero.util.Disposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.function.Function;
import java.util.logging.Level;

import org.omg.CORBA.ORB;
import org.omg.PortableInterceptor.ClientRequestInfo;

public class TunnelLookupManager {
	private static Map<ORB,Map<String,EncryptedTunnel>> applicationTunnels=null;
	@SuppressWarnings("rawtypes")
	static synchronized Map getAppTunnels() throws ReflectiveOperationException {
		if (applicationTunnels==null) {
			// The tunnel map is a private field of CORBAUtils, so it is read by reflection
			Field appTunnels=CORBAUtils.class.getDeclaredField("orbTunnels");
			// setAccessible is required because the field is private; get(null) works because the
			// field is static.
			appTunnels.setAccessible(true);
			@SuppressWarnings("unchecked")
			Map<ORB,Map<String,EncryptedTunnel>> tmp=(Map<ORB, Map<String, EncryptedTunnel>>) appTunnels.get(null);
			return tmp;
		} else
			return applicationTunnels;
	}


	private static TunnelExtractor getter=null;
	/**
	 * Sentinel port for a dead tunnel or a failed reflective read; being negative, it can never
	 * equal a socket port (0 to 65535), so such tunnels never match a lookup.
	 */
	static final int CLOSED=-13473214;

	/**
	 * Lazily creates the extractor for tunnels of this class loader.
	 */
	static synchronized TunnelExtractor getAppGetter() 
			throws ReflectiveOperationException {
		if (getter==null)
			getter=new TunnelExtractor(EncryptedTunnel.class);
		return getter;
	}
	
	/**
	 * Returns the server owning the tunnel whose local port equals the address's port, or null
	 * after logging a warning. Only the port is compared, never the host, and info is used only
	 * for the log line.
	 */
	public static GenesisServer find(InetSocketAddress address, 
			ClientRequestInfo info) 
					throws ReflectiveOperationException {
		GenesisServerManager manager=GenesisServerManager.getDefault();
		TunnelExtractor getter=getAppGetter();
		Map appTunnels=getAppTunnels();
		ORB bootstrap=null;
		
		// First, do a linear search of the application's own tunnels for one bound to the port.
		GenesisServer found=null;
		int port=address.getPort();

		// Iterates a copy of the key set so the shared map may change during the scan. The loop
		// also stops once a tunnel matched, even if the name lookup found no server, because
		// bootstrap is then set.
		for (Iterator<ORB> it=new HashSet<ORB>(appTunnels.keySet()).iterator();  
				it.hasNext() && found==null && bootstrap==null;) {
			ORB orb=it.next();
			Map tunnels=(Map)appTunnels.get(orb);
			if (tunnels!=null) {
				String[] ids=(String[]) tunnels.keySet().
						toArray(new String[tunnels.size()]);
				for (int i=0; i<ids.length && found==null && bootstrap==null; i++) {
					String name=ids[i];
					EncryptedTunnel tunnel=(EncryptedTunnel)tunnels.get(name);
					if (getter.getLocalPort(tunnel).intValue()==port) {
						// The tunnel's map key is used as a server name or URL; the owning ORB is
						// kept for the fallback below in case this lookup returns null.
						found=manager.find(GenesisServerManager.LookupOptions.byNameOrURL(name));
						bootstrap=orb;
					}
				}
			}
		}
	
		// Reached only when a tunnel matched but no server has its name, so servers are matched by
		// ORB instead.
		if (found==null && bootstrap!=null) {
			List<ORB> bsOrbs=new LinkedList<ORB>();
			// Build a list of candidate ORBs, ideally in latest to earliest order.
			if (bootstrap instanceof ORBDelegate) {
				bsOrbs.add(bootstrap);
				Optional<ORB> dynamic=((ORBDelegate)bootstrap).current();
				ORB stable=((ORBDelegate)bootstrap).getInitial();
				dynamic.ifPresent(bsOrbs::add);
				// The initial ORB and the stale list are added only when the initial ORB differs
				// from the current one, which avoids listing the same ORB twice.
				if (!dynamic.isPresent() || stable!=dynamic.get()) {
					bsOrbs.add(stable);
					// "stale" is private, so it is read by reflection
					try {
						Field f=ORBDelegate.class.getDeclaredField("stale");
						f.setAccessible(true);
						// A failure here only shortens the candidate list; the search continues
						// with the ORBs already gathered.
						bsOrbs.addAll((List<ORB>)f.get(bootstrap));
					} catch (Exception ignore) {
						// No biggie...
					}
				}
			} else 
				bsOrbs.add(bootstrap);
	
			for (Iterator<GenesisServer> it=manager.getServers().iterator();
					it.hasNext() && found==null;) {
				GenesisServer server=it.next();
				// Match the server by its ORB
				ORB orb=server.orb().orElse(null);
				if (orb!=null) {
					for (Iterator<ORB> iOrbs=bsOrbs.iterator(); iOrbs.hasNext() && found==null;) {
						// Identity comparison: a server matches only if it holds one of the very
						// same ORB instances.
						if (iOrbs.next()==orb) {
							found=server;
						}
					}
				}

			}
		}
		// Finally, ask the tunnels held by each server's own class loader
		if (found==null)
			for (Iterator<GenesisServer> it=manager.getServers().iterator();
					it.hasNext() && found==null;) {
				GenesisServer server=it.next();
				// Disposed servers are skipped; a server disposed mid-check throws
				// ObjectDisposedException, which just moves on to the next server.
				if (!server.isDisposed()) {
					try {
						LIFOClassLoader loader=server.getLIFOClassLoader();
						if (loader.isProbablyLoaded()) {
							try {
								Class cORBA=loader.loadClass(CORBAUtils.class.
										getName());
								// If the loader hands back this very class, its tunnels were
								// already scanned in the first pass, so only a distinct copy of
								// CORBAUtils is searched.
								if (!Objects.equals(CORBAUtils.class, cORBA)) {
									String name=get(server).getHost(address);
									if (name!=null) {
										found=manager.find(GenesisServerManager.LookupOptions.
												byNameOrURL(name));
									}
								}
							} catch (ReflectiveOperationException | RuntimeException failed) {
								// Not of concern
							}
						}
					} catch (Disposable.ObjectDisposedException ignore) {
					}
				}
			}
		if (found==null)
			LogMessageBuilder.create(Level.WARNING).
				operation("tunnel.lookup").
				debug().
				add("address", address).
				add("result", "failure").
				add("request", info.operation()).
				log();
		return found;
	}
	/**
	 * Returns the server's cached AppletTunnels, creating one and storing it as a hint under the
	 * class name on first use; after the hint is cleared, the next call builds a fresh instance.
	 */
	static AppletTunnels get(GenesisServer server) {
		AppletTunnels tunnels=(AppletTunnels)server.getHint(AppletTunnels.class.getName());
		if (tunnels==null) {
			tunnels=new AppletTunnels(server);
			server.setHint(AppletTunnels.class.getName(), tunnels);
		}
		return tunnels;
	}
	/**
	 * Reads the tunnel map of a CORBAUtils copy loaded by one server's LIFOClassLoader. The map
	 * and extractor are resolved lazily, and the map reference is dropped when the server is
	 * disposed or its hint class loader is dropped.
	 */
	public static class AppletTunnels {
		@SuppressWarnings("unchecked")
		private Map<ORB, Map<String, Object>> lifoTunnels=null;
		private TunnelExtractor getter;
		private final GenesisServer server;
		@SuppressWarnings("unchecked")
		public AppletTunnels(GenesisServer server) {
			this.server=server;
			server.addPropertyChangeListener("serverDispose",
					new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					close();
					server.removePropertyChangeListener("serverDispose", this);
				}
			});
			server.addPropertyChangeListener("hintClassLoaderDropped", 
					new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					// Only a true new value triggers cleanup: the hint is removed so get creates a
					// new instance next time, and this listener unregisters itself.
					if ((Boolean)evt.getNewValue()) {
						server.removePropertyChangeListener("hintClassLoaderDropped", 
								this);
						// Just clear it 
						server.setHint(AppletTunnels.class.getName(), null);
						close();
					}
				}
			});
		}
		
		/**
		 * Same port match as the first pass of find, but over the other loader's map; returns the
		 * matching tunnel name or null, skipping null tunnel entries.
		 */
		synchronized String getHost(InetSocketAddress address) 
				throws ReflectiveOperationException {
			TunnelExtractor getter=getGetter();
			Map<ORB, Map<String, Object>> tunnels=getTunnels();
			String host=null;
			int port=address.getPort();

			for (Iterator<ORB> it=new HashSet<ORB>(tunnels.keySet()).iterator(); 
					it.hasNext() && host==null;) {
				ORB orb=it.next();
				Map map=(Map)tunnels.get(orb);
				if (map!=null) {
					for (Iterator iterator=map.keySet().iterator();
							iterator.hasNext() && host==null;) {
						String name=(String)iterator.next();
						Object tunnel=map.get(name);
						if (tunnel!=null && getter.getLocalPort(tunnel).intValue()==port)
							host=name;
					}
				}
			}
			return host;
		}

		@SuppressWarnings("unchecked")
		private TunnelExtractor getGetter()
				throws ReflectiveOperationException {
			if (getter==null) {
				// Loads the loader's own EncryptedTunnel class, so the extractor uses reflection
				// unless the loader returns this class.
				Class<?> cTunnel=server.getLIFOClassLoader().
						loadClass(EncryptedTunnel.class.getName());
				getter=new TunnelExtractor(cTunnel);
			}
			return getter;
		}
		@SuppressWarnings("unchecked")
		private Map<ORB, Map<String, Object>> getTunnels()
					throws ReflectiveOperationException {
			if (lifoTunnels==null) {
				Class<?> cORBAUtils=server.getLIFOClassLoader().
							loadClass(CORBAUtils.class.getName());
				Field fAppTunnels=cORBAUtils.getDeclaredField("orbTunnels");
				fAppTunnels.setAccessible(true);
				// Holds the very map object of that static field, so later tunnel changes in that
				// loader are visible here.
				lifoTunnels=(Map<ORB, Map<String, Object>>)(fAppTunnels.get(null));
			}
			return lifoTunnels;
		}

		private synchronized void close() {
			if (lifoTunnels!=null) {
				// clear empties that loader's actual static map rather than a copy; dropping the
				// reference makes getTunnels fetch the field again.
				lifoTunnels.clear();
				lifoTunnels=null;
			}
		}
	}
	
	/**
	 * Immutable holder of three port values with public final fields.
	 */
	static class TunnelInfo {
		public final Integer local;
		public final Integer server;
		public final Integer remote;
		public TunnelInfo(Integer local, Integer server, Integer remote) {
			this.local=local;
			this.server=server;
			this.remote=remote;
		}		
	}
	/**
	 * Reads the local port of a tunnel and caches it while the tunnel is alive.
	 * Tunnel classes from other class loaders are accessed by reflection.
	 */
	static class TunnelExtractor {
		/**
		 * Weak keys let an entry vanish once its tunnel object is unreachable. The map is static,
		 * so all extractors share one cache, guarded by locking on the map itself.
		 */
		private static final Map<Object,Integer> tunnelToPorts= new WeakHashMap<Object,Integer>();
		private final Function<Object,Integer> portGetter;
		private final Function<Object,Boolean> livenessTester;
		@SuppressWarnings("unchecked")
		public TunnelExtractor(Class cTunnel) throws ReflectiveOperationException {
			if (cTunnel==EncryptedTunnel.class) {
				portGetter=tunnel->((EncryptedTunnel)tunnel).getLocalPort();
				livenessTester=tunnel->{
					EncryptedTunnel et=(EncryptedTunnel)tunnel;
					return !et.isClosed() && et.isConnected();
				};
			} else {
				Method mPort=cTunnel.getDeclaredMethod("getLocalPort");
				mPort.setAccessible(true);
				portGetter=tunnel->{
					try {
						return (Integer)mPort.invoke(tunnel);
					} catch (ReflectiveOperationException failed) {
						LogMessageBuilder.create(Level.SEVERE).
							debug().
							operation("getLocalPort").
							add("target", cTunnel).
							error(failed).
							log();
						// A failed read yields CLOSED, which getLocalPort then stores in the cache
						// for this tunnel.
						return CLOSED;
					}
				};

				Method mClosed=cTunnel.getDeclaredMethod("isClosed");
				mClosed.setAccessible(true);
				
				Method mConnected=cTunnel.getDeclaredMethod("isConnected");
				mConnected.setAccessible(true);
				
				livenessTester=tunnel->{
					try {
						boolean closed=(boolean)mClosed.invoke(tunnel);
						
						if (closed)
							return false;
						else
							return (boolean)mConnected.invoke(tunnel);
					} catch (ReflectiveOperationException | RuntimeException failed) {
						LogMessageBuilder.create(Level.SEVERE).
							debug().
							operation("isClosed/isConnected").
							add("target", cTunnel).
							error(failed).
							log();
						// On failure the tunnel counts as alive, so its port is still read and
						// cached.
						return true;
					}
				};

			}
		}
		synchronized public boolean isAlive(Object tunnel) {
			return livenessTester.apply(tunnel);
		}
		/**
		 * Returns the cached port of a live tunnel, reading it only on first use; a dead tunnel
		 * yields CLOSED and loses its cache entry. Locks are taken in the order tunnelToPorts,
		 * then this extractor inside isAlive.
		 */
		public Integer getLocalPort(Object tunnel) {
			Integer value=Integer.valueOf(CLOSED);
			synchronized(tunnelToPorts) {
				if (isAlive(tunnel)) {
					value=tunnelToPorts.get(tunnel);
					if (value==null) {
						value=portGetter.apply(tunnel);
						tunnelToPorts.put(tunnel, value);
					}
				}else {
					tunnelToPorts.remove(tunnel);
				}
			}
			return value;
		}
	}
	/**
	 * Carries the address that could not be resolved; the exception message is that address's
	 * toString.
	 */
	public static class LookupException extends UnknownHostException {
		private final InetSocketAddress host;
		public LookupException(InetSocketAddress host) {
			super(host.toString());
			this.host=host;
		}
		public InetSocketAddress getHost() {
			return host;
		}
		
	}
	private TunnelLookupManager() {}
}
