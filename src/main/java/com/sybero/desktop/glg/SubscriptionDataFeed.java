/*
 * Keeps a set of GLG records subscribed to named publications on a Genesis server and passes
 * incoming values to a caller-supplied cache callback. resolve() compares each record's configured
 * publication names with those already registered and returns a JSON entry {path, publication} for
 * each newly added subscription, while unsubscribing names no longer wanted. Records that are
 * siblings share one subscription through lookup() and getFamily(). Each subscribed record gets
 * one DelegatingListener, kept as a record hint. It combines events per publication and, for
 * geometric or multi-publication records, sends them on as one MultiPublicationEvent. setServer()
 * must be called first, because resolve and unsubscribe do nothing while the server is null.
 */
package com.sybero.desktop.glg;

import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.naps.PublicationChangeEvent;
import com.sybero.desktop.naps.PublicationConnectionEvent;
import com.sybero.desktop.naps.PublicationEvent;
import com.sybero.desktop.naps.PublicationUpdateListenerAdapter;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.naps.PublicationType;
import com.sybero.util.ComponentUtils;
import com.sybero.util.Disposable;
import com.sybero.util.Timestamp;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;

import java.io.Closeable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;

/**
 * Manages a collection of publication subscriptions via the Genesis server.
 */
public class SubscriptionDataFeed extends Disposable.DisposableAdapter {
  
  /**
   * Hint key under which a record's DelegatingListener is stored; resolve() reuses it and
   * unsubscribeImpl() closes and clears it.
   */
  private static final String HINT_DELEGATING_LISTENER = "DelegatingListener";
  
  private GenesisServer server = null;
  /**
   * Receives each record together with the event built for it (a single change event or a wrapped
   * MultiPublicationEvent).
   */
  private final BiConsumer<GlgRecord,PublicationChangeEvent> cache;
  /**
   * Canonical record to the names it is subscribed to; a record with no names has no entry, so a
   * null get() means "not subscribed".
   */
  private final RecordToPublicationMap recordToPublications = new RecordToPublicationMap();
  /**
   * Per record, publication name to listener; all names of one record map to the same
   * DelegatingListener instance.
   */
  private final Map<GlgRecord,Map<String,DelegatingListener>> recordToListeners = new HashMap<>();

  public SubscriptionDataFeed(BiConsumer<GlgRecord,PublicationChangeEvent> cache) {
    this.cache = cache;
  }

  public GenesisServer getServer() {
    return server;
  }

  public void setServer(GenesisServer server) {
    this.server = server;
  }

  /**
   * Union of every subscribed name across all records, as a new set.
   */
  public Set<String> getPublicationNames() {
    return recordToPublications.values();
  }
  
  /**
   * Resolves the record to its registered sibling first and returns a fresh copy of its names, or
   * an empty list when nothing is registered.
   */
  public List<String> findPublicationNames(GlgRecord target) {
    target = lookup(target);
    final LinkedList<String> list;
    if (target == null) {
      list = new LinkedList<>();
    } else {
      final Set<String> s = recordToPublications.get(target);
      list = s == null ? new LinkedList<>() : new LinkedList<>(s);
    }
    return list;
  }

  @Override
  public void dispose() {
    // Marking the feed disposed first makes any later resolve() return empty.
    super.dispose();
    // The key set is copied because unsubscribeImpl removes entries from the same map while this
    // loop runs.
    unsubscribe(new HashSet<>(recordToPublications.keySet()));
    recordToPublications.clear();
    recordToListeners.clear();
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + ": " + getServer();
  }

  /* ****
   * For a Subscription this is the real guts of the class, this is how
   * a subscription is established
   * 
   * For each record, we unpack the list of requested publications
   *  from the record.
   *  Given those requested publications and the record:
   *  - if there are no publications (i.e. publication tag is empty or 'literal')
   *    then no subscription is required
   *  - if no prior publications registered for the record
   *      then a subscription is established
   *  - otherwise we compare the current subscription to those requested
   *    - if there are delta then they are handled accordingly
   * ****/
  public Optional<JsonArray> resolve(Collection<GlgRecord> records) {
    // After dispose the result is empty; otherwise an array is always returned, even when empty.
    if (isDisposed()) {
      return Optional.empty();
    } else {
      // Duplicate references are dropped so the same record is not diffed twice.
      records = filter(records);
      final JsonArrayBuilder builder = Json.createArrayBuilder();
      for (GlgRecord target: records) {
        resolve(target).ifPresent(json -> json.forEach(obj -> builder.add(obj)));
      }
      return Optional.of(builder.build());
    }
  }
  
  /**
   * Diffs desired against existing names. For example, with existing [A,B] and configured [B,C], A
   * is unsubscribed and C subscribed, and the result holds one object for C. Only additions
   * produce output, so a pure removal returns empty.
   */
  private Optional<JsonArray> resolve(final GlgRecord target) {
    final GenesisServer server = getServer();
    if (server != null) {
      // Copied so that removing blank and literal names does not change the record's own list.
      final List<String> desired = new LinkedList<>(target.getPublicationNames());
      for (Iterator<String> itr=desired.iterator(); itr.hasNext(); /*  */) {
        final String s = itr.next();
        if (s.isEmpty() || "'literal'".equals(s)) itr.remove();
      }
      
      /* resolve to (possibly) remote origin */
      final GlgRecord resolved = lookup(target);
      // Subscriptions live on the sibling that already holds them, so siblings share one server
      // listener per name.
      final GlgRecord resolvedOrTarget = (resolved == null) ? target : resolved;

      final List<String> existing = findPublicationNames(resolvedOrTarget);

      /* unsubscribe to remove... */
      final List<String> removed = new LinkedList<>(existing);
      removed.removeAll(desired);
      
      /* ...subscribe to add */
      final List<String> added = new LinkedList<>(desired);
      added.removeAll(existing);
      
      if (!removed.isEmpty()) {
        unsubscribeImpl(resolvedOrTarget, removed);
      }
      if (!added.isEmpty()) {
        // One listener per record serves all of its publications; it is created on first need and
        // kept as a hint so later calls reuse it.
        DelegatingListener L = (DelegatingListener)resolvedOrTarget.getHint(HINT_DELEGATING_LISTENER);
        if (L == null) {
          L = new DelegatingListener(resolvedOrTarget, cache);
          resolvedOrTarget.setHint(HINT_DELEGATING_LISTENER, L);
        }
        final JsonArrayBuilder builder = Json.createArrayBuilder();
        for (final String pubName: added) {
          recordToPublications.add(resolvedOrTarget, pubName);
          builder.add(JsonUtils
              .createObjectBuilder()
              .add("path", resolvedOrTarget.getResourcePath())
              .add("publication", pubName)
              .build());

          /* register the listener for this publication */
          Map<String,DelegatingListener> listeners = recordToListeners.get(resolvedOrTarget);
          if (listeners == null) {
            listeners = new HashMap<>();
            recordToListeners.put(resolvedOrTarget, listeners);
          }
          listeners.put(pubName, L);
          
          // The watcher is set on every family member; DelegatingListener.update looks it up by
          // publication name and asks for a property reload when it is missing.
          final PublicationStateWatcher psw = new PublicationStateWatcher(pubName);
          for (final GlgRecord member: getFamily(resolvedOrTarget)) {
            member.setPublicationStateWatcher(psw);
          }
          server.addListener(pubName, L);
          // The watcher gets the publication object only after the listener is registered with the
          // server.
          psw.setPublication(server.getPublication(pubName));
        }
        return Optional.of(builder.build());
      }
      
    }
    return Optional.empty();

  }

  public void unsubscribe(GlgRecord... params) {
    final Collection<GlgRecord> e = Arrays.asList(params);
    unsubscribe(e);
  }

  /* ****
   * Complement of resolve, unsubscribes to each publication. The same
   * criteria of resolve apply: an object might contain a publication
   * tag but have an empty or 'literal' publication.
   * ****/
  public void unsubscribe(Collection<GlgRecord> coll) {
    // Records are not passed through lookup here, so only records that hold map entries themselves
    // are unsubscribed.
    for (final GlgRecord target: coll) {
      final Set<String> set = recordToPublications.get(target);
      if (set != null) {
        // Copied because unsubscribeImpl removes names from this very set while iterating.
        unsubscribeImpl(target, new HashSet<>(set));
      }
    }
  }
  
  /**
   * Removes each name from every family member, closes the target's state watcher and detaches the
   * listener from the server. If any member's listener map becomes empty, the whole family's
   * listeners are discarded afterwards.
   */
  private void unsubscribeImpl(final GlgRecord target, final Collection<String> publications) {
    final GenesisServer server = getServer();
    if (server != null && publications != null) {
      boolean exhausted = false;
      List<GlgRecord> family = getFamily(target);
      for (final String pubName: publications) {
        final PublicationStateWatcher psw = target.getPublicationStateWatcher(pubName);
        if (psw != null) psw.close();
        for (final GlgRecord member: family) {
          recordToPublications.remove(member, pubName);
          final Map<String,DelegatingListener> listeners = recordToListeners.get(member);
          if (listeners != null) {
            final DelegatingListener L = listeners.remove(pubName);
            if (L != null) {
              server.removeListener(pubName, L);
              if (listeners.isEmpty()) {
                exhausted = true;
              }
            }
          }
        }
      }
      if (exhausted) {
        /* once any member's listeners are exhausted, drop the listeners of the whole family */
        for (final GlgRecord member: family) {
          recordToListeners.remove(member);
          final DelegatingListener L = (DelegatingListener)member.getHint(HINT_DELEGATING_LISTENER);
          if (L != null) L.close();
          member.setHint(HINT_DELEGATING_LISTENER, null);
        }
      }
    }
  }

  /**
   * We need to resolve instances into a canonical form (note that it might be a member of the 'target'
   * set).
   */
  GlgRecord lookup(GlgRecord target) {
    // A record with its own entry is already canonical; otherwise a sibling that has an entry is
    // returned, or the target itself when none has one.
    Set<String> e = recordToPublications.get(target);
    GlgRecord resolved = target;
    if (e == null) {
      for (final Iterator<GlgRecord> itr=target.getSiblings().iterator(); itr.hasNext() && e == null; /*  */ ) {
        final GlgRecord t = itr.next();
        if (t != target && recordToPublications.get(t) != null) {
          resolved = t;
        }
      }
    }
    return resolved;
  }

  /**
   * The target comes first, followed by its siblings, with repeated references removed.
   */
  private static List<GlgRecord> getFamily(final GlgRecord target) {
    final LinkedList<GlgRecord> family = new LinkedList<>();
    family.add(target);
    for (final GlgRecord sib: target.getSiblings()) {
      family.add(sib);
    }
    return filter(family);
  }

  /**
   * Server-side listener for one record. It keeps the latest event per publication and decides,
   * from the data type, publication count and trigger settings, when to call the cache and with
   * what. It also observes the record so that changes to the tag or trigger are picked up.
   */
  static class DelegatingListener extends PublicationUpdateListenerAdapter implements Observer, Closeable {

    private final BiConsumer<GlgRecord,PublicationChangeEvent> cache;
    private final GlgRecord record;
    private final DataType type;
    
    /* latest event per publication name */
    private final Map<String,PublicationChangeEvent> events = new HashMap<>();
    private PublicationChangeEvent lastUpdate = null; /* used for the single-publication case */
    /**
     * True only while triggerEnabled is Boolean.TRUE and the trigger name is not blank; see
     * updateEorState.
     */
    private boolean eor = false; /* true if EOR is set */
    /**
     * Set once every configured publication has been seen; it is never reset, so later trigger
     * events emit at once.
     */
    private boolean multiInitialized = false; /* true if array is fully populated */
    private String eorName = null; /* name of EOR trigger */
    private int publications = 0; /* publications - used for array count */

    public DelegatingListener(GlgRecord record, BiConsumer<GlgRecord,PublicationChangeEvent> cache) {
      this.record = record;
      this.cache = cache;
      // Registered as an observer so update(Observable, Object) can refresh the count and trigger
      // state; close() removes it.
      this.record.addObserver(this);
      
      eorName = (String)record.getValue("trigger");
      updateEorState();
      type = record.getDataType();
      publications = record.getConfiguredPublicationSize();
    }

    @Override
    public String toString() {
      return "DelegatingListener, tgt[" + record + "]";
    }

    public GlgRecord getRecord() {
      return record;
    }

    @Override
    public void update(PublicationChangeEvent newValue) {
      final String propertyName = newValue.getPropertyName();

      /* keep track of the most recent publication event, we'll need
       * this in the single publication case.
       */
      lastUpdate = newValue;
      
      // Geometric records always collect per-name events; other types collect them only when more
      // than one publication is configured.
      switch (type) {
      case Geometric:
        events.put(propertyName, newValue);
        break;
      default:
        lastUpdate = newValue;
        if (publications > 1) {
          /*
           *  array
           */
          events.put(propertyName, newValue);
        }
        break;
      }
      
      
      final PublicationStateWatcher psw = record.getPublicationStateWatcher(propertyName);
      if (psw == null) {
        if (record.getHint("alreadyNotifiedMissingPublicationStateWatcher") == null) {
          LogMessageBuilder.create()
            .debug()
            .add("record", record.getJsonValue())
            .message("missing PublicationStateWatcher")
            .log();
          record.setHint("alreadyNotifiedMissingPublicationStateWatcher", true);
        }
        record.sendNotification("propertyReload");
      }
      updateImpl(newValue);
    }
    
    @Override
    public void update(PublicationConnectionEvent newValue) {
      final String propertyName = newValue.getPropertyName();
      newValue.getCurrent();
      final PublicationStateWatcher psw = record.getPublicationStateWatcher(propertyName);
      if (psw == null) {
        if (record.getHint("alreadyNotifiedMissingPublicationStateWatcher") == null) {
          LogMessageBuilder.create()
            .debug()
            .add("record", record.getJsonValue())
            .message("missing PublicationStateWatcher")
            .log();
          record.setHint("alreadyNotifiedMissingPublicationStateWatcher", true);
        }
        record.sendNotification("propertyReload");
      }
    }
    
    @Override
    public void update(Observable bean, Object c) {
      // String.valueOf turns a null argument into "null", which matches no case and is ignored.
      final String p = String.valueOf(c);
      switch (p) {
      case "propertyTag":
        // The publication count is refreshed here, but the data type fixed in the constructor is
        // not.
        this.publications = record.getConfiguredPublicationSize();
        updateEorState();
        break;
        
      case "trigger":
      case "triggerEnabled":
        updateEorState();
        break;
      }
    }
    
    @Override
    public void close() {
      record.deleteObserver(this);
    }
    
    private void updateEorState() {
      eorName = (String)record.getValue("trigger");
      final Boolean val = (Boolean)record.getValue("triggerEnabled");
      eor = val != null && val && !ComponentUtils.isBlank(eorName);
    }
    
    /**
     * Empty publication events have already been stored by update() but cause no cache call.
     * Geometric records with a trigger emit only on the trigger's own event, and only after every
     * configured name has a value. Example: with X, Y and Z configured and Z as the trigger,
     * updates to X and Y are just stored, and the Z update emits all three.
     */
    private void updateImpl(final PublicationChangeEvent update) {
      if (update.getNewValue().getClass() == PublicationEvent.EmptyPublicationEvent.class) {
        ;
      } else {
        switch (type) {
        case Geometric:
          /*
           * collect the values of all pubs; with a trigger
           * set, write all values on that trigger
           */
          if (eor) {
            if (Objects.equals(eorName, update.getPropertyName())) {
              if (!multiInitialized) {
                /* wait until every configured publication has a value */
                final List<String> configuredPubs = record.getConfiguredPublicationNames();
                boolean init = true;
                for (final Iterator<String> itr=configuredPubs.iterator(); init && itr.hasNext(); /*  */) {
                  final String cp = itr.next();
                  if (!events.containsKey(cp)) {
                    init = false;
                  }
                }
                multiInitialized = init;
              }
              if (multiInitialized) {
                // Snapshot of the latest events, stamped with the trigger's timestamp and named
                // after the trigger.
                final PublicationChangeEvent[] arr = asArray();
                final MultiPublicationEvent pubEvent = new MultiPublicationEvent(update.getNewValue().getTimestamp(), eorName, arr);
                final PublicationChangeEvent event = new PublicationChangeEvent(null, pubEvent);
                cache.accept(record, event);
              }
            }
          } else {
            // With no trigger, every update emits the full set gathered so far, named after the
            // publication that changed.
            final PublicationChangeEvent[] arr = asArray();
            final PublicationEvent newValue = update.getNewValue();
            final MultiPublicationEvent pubEvent = new MultiPublicationEvent(newValue.getTimestamp(), newValue.getName(), arr);
            final PublicationChangeEvent event = new PublicationChangeEvent(null, pubEvent);
            cache.accept(record, event);
          }
          break;
        default:
          if (publications > 1) {
            /* array */
            final PublicationChangeEvent[] arr = asArray();
            final PublicationEvent newValue = update.getNewValue();
            final MultiPublicationEvent pubEvent = new MultiPublicationEvent(newValue.getTimestamp(), newValue.getName(), arr);
            final PublicationChangeEvent event = new PublicationChangeEvent(null, pubEvent);
            cache.accept(record, event);
          } else {
            /* single value, just cache */
            cache.accept(record, lastUpdate);
          }
          break;
        }
      }
    }
    
    /**
     * The order follows HashMap iteration, which does not matter, because MultiPublicationEvent
     * keys entries by property name again.
     */
    private PublicationChangeEvent[] asArray() {
      final Collection<PublicationChangeEvent> c = events.values();
      return c.toArray(new PublicationChangeEvent[c.size()]);
    }
    
  } /* DelegatingListener */
  
  /* return a list without duplicates */
  static List<GlgRecord> filter(final Collection<GlgRecord> records) {
    final LinkedList<GlgRecord> filtered = new LinkedList<>();
    final Set<Integer> s = new HashSet<>(records.size());
    for (final GlgRecord r: records) {
      if (s.add(System.identityHashCode(r))) {
        filtered.add(r);
      }
    }
    return filtered;
  }
  
  static class RecordToPublicationMap {

    private final HashMap<GlgRecord, Set<String>> map = new HashMap<>();

    public Set<GlgRecord> keySet() {
      return map.keySet();
    }

    public Set<String> values() {
      final Set<String> publications = new HashSet<>();
      for (final Set<String> s: map.values()) {
        publications.addAll(s);
      }
      return publications;
    }

    public Set<String> get(final GlgRecord target) {
      return map.get(target);
    }

    /**
     * Creates the record's set on first use; adding the same name twice has no effect.
     */
    public void add(final GlgRecord target, final String pubName) {
      Set<String> s = map.get(target);
      if (s == null) {
        s = new HashSet<>();
        map.put(target, s);
      }
      s.add(pubName);
    }

    /**
     * Drops the record's entry when its last name goes, so that get() returning null means
     * unsubscribed.
     */
    public void remove(final GlgRecord target, final String pubName) {
      final Set<String> s = map.get(target);
      if (s != null) {
        s.remove(pubName);
        if (s.isEmpty()) {
          /* no publications left for this record */
          map.remove(target);
        }
      }
    }

    public void clear() {
      map.clear();
    }

    @Override
    public String toString() {
      final StringBuilder sb = new StringBuilder("Map...");
      if (!map.isEmpty()) sb.append('\n');
      for (final Map.Entry<GlgRecord,Set<String>> e: map.entrySet()) {
        final GlgRecord target = e.getKey();
        final Set<String> s = e.getValue();
        sb.append('\t').append(target).append(Arrays.toString(s.toArray()))
          .append('\n');
      }
      return sb.toString();
    }

  } /* RecordToPublicationMap */
  
  
  /**
   * Bundles several change events under one publication name and timestamp, typed OCTET_SEQUENCE.
   * Consumers read them through getValue(), keyed by property name.
   */
  public static class MultiPublicationEvent extends PublicationEvent<Map<String,PublicationChangeEvent>> {

    private final Map<String, PublicationChangeEvent> wrapped;

    public MultiPublicationEvent(final Timestamp timestamp, final String pubName, final PublicationChangeEvent...arr) {
      this(timestamp, pubName, Arrays.asList(arr));
    }

    public MultiPublicationEvent(final Timestamp timestamp, final String pubName,
        final Collection<PublicationChangeEvent> eventList) {
      super(timestamp, PublicationType.OCTET_SEQUENCE, pubName);
      // A null or empty list yields an empty map; when two events share a property name, the later
      // one replaces the earlier.
      if (eventList == null || eventList.isEmpty()) {
        wrapped = Collections.<String,PublicationChangeEvent>emptyMap();
      } else {
        final Map<String, PublicationChangeEvent> m = new HashMap<>();
        for (final PublicationChangeEvent pe: eventList) {
          m.put(pe.getPropertyName(), pe);
        }
        wrapped = Collections.unmodifiableMap(m);
      }
    }

    @Override
    public String toString() {
      // Prints each wrapped event's name and numeric value, so it calls getNumeric on the inner
      // events, not on this one.
      final StringBuilder sb = new StringBuilder("Multi-Pub[" + getName() + "]{");
      for (final PublicationChangeEvent e: wrapped.values()) {
        final PublicationEvent<?> newValue = e.getNewValue();
        sb.append("{").append(newValue.getName()).append(": ").append(newValue.getNumeric()).append("}");
      }
      return sb.append('}').toString();
    }

    @Override
    public Map<String, PublicationChangeEvent> getValue() {
      return wrapped;
    }

    @Override
    public Number getNumeric() {
      // The scalar accessors are unsupported, so code that handles this event must use getValue().
      throw new UnsupportedOperationException(getClass() + " does not support standard PublicationEvent API");
    }

    @Override
    public byte[] getBytes() {
      throw new UnsupportedOperationException(getClass() + " does not support standard PublicationEvent API");
    }

    @Override
    public String getText() {
      throw new UnsupportedOperationException(getClass() + " does not support standard PublicationEvent API");
    }
    
  }
  
}
