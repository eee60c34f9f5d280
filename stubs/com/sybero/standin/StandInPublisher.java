/*
 * Stand-in for the NA server's publish/subscribe service (PUBLISH/SubscriberAdmin): a few
 * publications whose values are computed from the stand-in's state once a second; each update
 * goes out as a 20-byte frame (id, time, value; big-endian) on the publication's data pipe, which
 * com.sybero.naps.SubscriptionSource reads.
 */
package com.sybero.standin;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.LongSupplier;

import org.omg.CORBA.IntHolder;

import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.NA_PublishSubscribe.NA_EnhancedSubscriberAdminOperations;
import com.sybero.CORBA.NA_PublishSubscribe.StringSeqHolder;
import com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdminPackage.SubscriptionType;
import com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdminPackage.SubscriptionTypeEnum;

public class StandInPublisher implements NA_EnhancedSubscriberAdminOperations, AutoCloseable {

	/** 100 ns intervals from 1601-01-01 to 1970-01-01, the base of the frame time. */
	static final long FILETIME_1970 = 116444736000000000L;
	/** The list of publications never changes, so it has one generation. */
	static final int GENERATION = 1;

	static final class Publication {
		final int id;
		final String name;
		final SubscriptionTypeEnum type;
		final LongSupplier value;
		long last;

		Publication(int id, String name, SubscriptionTypeEnum type, LongSupplier value) {
			this.id = id;
			this.name = name;
			this.type = type;
			this.value = value;
		}

		String pipe() {
			return "PUBLISH/" + id + "/Updates";
		}
	}

	private final Map<String, Publication> publications = new LinkedHashMap<>();
	private final StandInPipes pipes;
	private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "StandInPublisher");
		t.setDaemon(true);
		return t;
	});

	public StandInPublisher(StandInPipes pipes, StandInRegistry registry, long periodMillis) {
		this.pipes = pipes;
		final long start = System.currentTimeMillis();
		add("system/uptime", SubscriptionTypeEnum.Int64, () -> uptime(start));
		add("system/time_of_day", SubscriptionTypeEnum.Float64, () -> Double.doubleToLongBits(timeOfDay()));
		add("system/registry_keys", SubscriptionTypeEnum.Int64, registry::count);
		ticker.scheduleAtFixedRate(this::tick, periodMillis, periodMillis, TimeUnit.MILLISECONDS);
	}

	/** Seconds since start (a System.currentTimeMillis() value). */
	static long uptime(long start) {
		return (System.currentTimeMillis() - start) / 1000;
	}

	/** Seconds since midnight UTC. */
	static double timeOfDay() {
		return (System.currentTimeMillis() % 86400000L) / 1000.0;
	}

	private void add(String name, SubscriptionTypeEnum type, LongSupplier value) {
		Publication publication = new Publication(publications.size() + 1, name, type, value);
		publication.last = value.getAsLong();
		publications.put(name, publication);
	}

	/** Sends each publication whose value changed to its readers. */
	private void tick() {
		for (Publication publication : publications.values()) {
			long value = publication.value.getAsLong();
			if (value != publication.last) {
				publication.last = value;
				send(publication, value);
			}
		}
	}

	private void send(Publication publication, long value) {
		long time = System.currentTimeMillis() * 10000 + FILETIME_1970;
		byte[] frame = ByteBuffer.allocate(20).putInt(publication.id).putLong(time).putLong(value).array();
		pipes.send(publication.pipe(), frame);
	}

	private Publication find(String name) throws NA_Exception {
		Publication publication = publications.get(name);
		if (publication == null)
			throw new NA_Exception(StandInRegistry.NOT_FOUND, "No such publication: " + name);
		return publication;
	}

	@Override
	public SubscriptionType Subscribe(String objectName) throws NA_Exception {
		Publication publication = find(objectName);
		return new SubscriptionType(publication.id, publication.type, publication.pipe(), "");
	}

	// updates go to whoever has the pipe open, so ending a subscription needs no bookkeeping here
	@Override
	public void UnSubscribe(String objectName) throws NA_Exception {
		find(objectName);
	}

	@Override
	public void CancelSubscriptions(String namePattern, String[] exceptionItems) {
	}

	@Override
	public String[] GetNames() {
		return publications.keySet().toArray(new String[0]);
	}

	@Override
	public void GetNamesAndGeneration(StringSeqHolder names, IntHolder generation) {
		names.value = GetNames();
		generation.value = GENERATION;
	}

	@Override
	public void GetNamesIfGenerationChanged(StringSeqHolder names, IntHolder generation) {
		names.value = (generation.value == GENERATION) ? new String[0] : GetNames();
		generation.value = GENERATION;
	}

	@Override
	public boolean SendInitialValue(String objectName) throws NA_Exception {
		Publication publication = find(objectName);
		send(publication, publication.value.getAsLong());
		return true;
	}

	@Override
	public void close() {
		ticker.shutdownNow();
	}
}
