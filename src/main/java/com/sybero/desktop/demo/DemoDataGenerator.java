/*
 * Generates simulated telemetry for two domains plus a few standalone waveforms and publishes it
 * as live publications. The constructor builds a list of DataSource objects, each bound to one or
 * more Demo publications made by create, which registers them by name and routes their events to
 * the inherited enqueue. Adding a listener starts a fixed-delay task that calls update every
 * MILLIS milliseconds. Each update stamps one timestamp and asks every source, in list order, for
 * a reading per publication, dropping readings equal to the cached value while filtering is on.
 * Most numeric sources wrap stateful Supplier generators that advance on every call, so the order
 * of sources and the number of publications per source shape the output. Removing the last
 * publication listener, or disposing, stops the task and the delivery servicer.
 */
package com.sybero.desktop.demo;

import com.sybero.desktop.naps.AbstractPublicationEvent;
import com.sybero.desktop.naps.Publication;
import com.sybero.desktop.naps.PublicationChangeSupport;
import com.sybero.desktop.naps.PublicationEvent;
import com.sybero.desktop.naps.PublicationProvider;
import com.sybero.desktop.naps.PublicationState;
import com.sybero.desktop.naps.PublicationUpdateListener;
import com.sybero.desktop.naps.Utils;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.desktop.util.GlobalSettings;
import com.sybero.desktop.util.NaPathUtils;
import com.sybero.desktop.util.NumberComparator;
import com.sybero.naps.PublicationType;
import com.sybero.util.Timestamp;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Implements PropertyChangeListener only to follow the General.demoDataFilter setting; the
 * listener bookkeeping, queue and enqueue used below are inherited from PublicationChangeSupport.
 */
public class DemoDataGenerator extends PublicationChangeSupport implements PropertyChangeListener {

    /** Map of all publications we provide data for */
    private final Map<String,Publication> pubs = new LinkedHashMap<String,Publication>();
    /** List of all our data sources */
    private final List<DataSource> sources = new LinkedList<DataSource>();

    /**
     * Handle to the scheduled update task; null until the first start, cancelled with interruption
     * by stop.
     */
    private Future<?> updateTask;

    // in order to publish changes we cache off the current data before pulling in new data
    // then only publish when the new data differs from our cache

    /** Whether we are publishing only net new values or everything */
    private boolean filtering;

    /** Time of the last update of all our publishers */
    private Timestamp lastUpdate = null;

    /** Flag whether we have been disposed */
    private boolean disposed = false;

    /** Whether the timer for this is running */
    private boolean started = false;

    /**
     * Domain prefixes combined with a leaf name by NaPathUtils.build to form most publication
     * names.
     */
    private static final String SAT_DOMAIN = "Satellite";
    private static final String F18_DOMAIN = "F18";

    /** Period at which values are published, in milliseconds */
    private static final long MILLIS = 50;

    /**
     * Reads the filter flag once and subscribes for later changes, then builds every source;
     * sources are updated in the order they are added here, which matters where one source reads
     * another's state.
     */
    public DemoDataGenerator() {
        super(DemoDataGenerator.class, 1000);

        filtering = GlobalSettings.getBoolean("General.demoDataFilter");
        GlobalSettings.addPropertyChangeListener("General.demoDataFilter", this);

        // setOffset(2) changes the inner SineWave offset, not the AdjustedSine offset of 30000, so
        // each value is |(sin(root)+2)*2000| + 30000, between 32000 and 36000.
        AdjustedSine alt = new AdjustedSine(0, 2000, 30000, .005);
        alt.setOffset(2);
        // DeltaRate reads alt's last value without advancing it, so this source must stay after
        // alt's source to see the value produced in the same tick; the factor .05 equals MILLIS in
        // seconds.
        DeltaRate altDelta = new DeltaRate(alt, .05);
        sources.add( new MathOperation(this, alt,
                create(NaPathUtils.build(F18_DOMAIN,"alt"), PublicationType.REAL32,"")) );
        sources.add( new MathOperation(this, altDelta,
                create(NaPathUtils.build(F18_DOMAIN,"ZRate"), PublicationType.REAL64,"")) );

        // Counts up 0.05 per tick and restarts at 0 once past 999; the first published value is
        // 0.05.
        Counter ticks = new Counter(0, 999, .05);
        sources.add( new MathOperation(this, ticks,
                create(NaPathUtils.build(F18_DOMAIN,"simtime"), PublicationType.REAL64,"")) );


        // Values are |(sin+1)*60| in 0..120. Because this source feeds two publications, yaw
        // advances twice per tick, so heading and Yaw get consecutive samples and hdg sees the
        // second one.
        AdjustedSine yaw =  new AdjustedSine(360, 60.0, 0.0, 0.0011);
        // The DeltaRate constructor captures yaw's current value, still the start value 360, so
        // the first YawRate reading is (first sample − 360) / .05.
        DeltaRate hdg = new DeltaRate(yaw, .05);

        sources.add( new MathOperation(this, yaw,
                create(NaPathUtils.build(F18_DOMAIN,"heading"), PublicationType.REAL64,"Deg"),
                create(NaPathUtils.build(F18_DOMAIN,"Yaw"), PublicationType.REAL64,"Deg")) );

        sources.add( new MathOperation(this, hdg,
                create(NaPathUtils.build(F18_DOMAIN,"YawRate"), PublicationType.REAL64,"m/s")) );


        // Speed lies between 250 and 350: |(sin+1)*50| + 250.
        AdjustedSine speed = new AdjustedSine(0, 50, 250, 0.007);
        sources.add( new MathOperation(this, speed,
                create(NaPathUtils.build(F18_DOMAIN,"speed"), PublicationType.REAL64,"m/s")) );


        // A constant reading is dropped whenever filtering is on and it matches the publication's
        // cached event.
        sources.add( new ConstantNumeric(this, 0xfaf320,
                create(NaPathUtils.build(SAT_DOMAIN,"Sync"), PublicationType.INT64,""),
                create(NaPathUtils.build(F18_DOMAIN,"Sync"), PublicationType.INT64,"")) );

        // Published as an octet sequence, so under filtering these bytes are compared through
        // getText rather than numerically.
        byte[] data = "FAF320".getBytes(StandardCharsets.UTF_8);
        sources.add( new ConstantData(this, data,
                create(NaPathUtils.build(SAT_DOMAIN,"SyncPat"), PublicationType.OCTET_SEQUENCE,""),
                create(NaPathUtils.build(F18_DOMAIN,"SyncPat"), PublicationType.OCTET_SEQUENCE,"") ));

        sources.add( new ConstantNumeric(this, 27,
                create(NaPathUtils.build(SAT_DOMAIN,"ID"), PublicationType.INT64,""),
                create(NaPathUtils.build(F18_DOMAIN,"ID"), PublicationType.INT64,"") ));

        // Propellant's level starts at 0, so the first call resets it to 1800; with two
        // publications it falls 0.1 per tick and drops below 1000 after about 16000 calls (8000
        // ticks), then resets again.
        Propellant fuel = new Propellant(.05);
        sources.add( new MathOperation(this, fuel,
                create(NaPathUtils.build(SAT_DOMAIN,"Propellant"), PublicationType.REAL64,"PSI"),
                create(NaPathUtils.build(F18_DOMAIN,"Propellant"), PublicationType.REAL64,"PSI")) );

        // SineWave keeps its default offset of 1, so Pitch spans 0..30 rather than ±15; its two
        // publications receive alternate samples, as do Roll's.
        sources.add( new MathOperation(this, new SineWave(0, 15, 0.003),
                create(NaPathUtils.build(SAT_DOMAIN,"Pitch"), PublicationType.REAL64,"Deg"),
                create(NaPathUtils.build(F18_DOMAIN,"Pitch"), PublicationType.REAL64,"Deg")) );

        sources.add( new MathOperation(this, new SineWave(0, 30, 0.005),
                create(NaPathUtils.build(SAT_DOMAIN,"Roll"), PublicationType.REAL64,"Deg"),
                create(NaPathUtils.build(F18_DOMAIN,"Roll"), PublicationType.REAL64,"Deg")) );

        // Only one publication here, so this wave advances once per tick; values span 0..90.
        sources.add( new MathOperation(this, new SineWave(2, 45, 0.01),
                create(NaPathUtils.build(SAT_DOMAIN,"Yaw"), PublicationType.REAL64,"Deg")) );



        // Each RandomBoolean yields a value on only one call in five and null otherwise, so each
        // thruster publishes at most every fifth tick.
        sources.add( new MathOperation(this, new RandomBoolean(),
                create(NaPathUtils.build(SAT_DOMAIN,"Thruster1"), PublicationType.INT16,"")) );

        sources.add( new MathOperation(this, new RandomBoolean(),
                create(NaPathUtils.build(SAT_DOMAIN,"Thruster2"), PublicationType.INT16,"")) );

        sources.add( new MathOperation(this, new RandomBoolean(),
                create(NaPathUtils.build(SAT_DOMAIN,"Thruster3"), PublicationType.INT16,"")) );

        sources.add( new MathOperation(this, new RandomBoolean(),
                create(NaPathUtils.build(SAT_DOMAIN,"Thruster4"), PublicationType.INT16,"")) );

        sources.add( new MathOperation(this, new RandomBoolean(),
                create(NaPathUtils.build(SAT_DOMAIN,"Thruster5"), PublicationType.INT16,"")) );

        sources.add( new MathOperation(this, new RandomBoolean(),
                create(NaPathUtils.build(SAT_DOMAIN,"Thruster6"), PublicationType.INT16,"")) );

        sources.add( new MathOperation(this, new RandomBoolean(),
                create(NaPathUtils.build(SAT_DOMAIN,"Thruster7"), PublicationType.INT16,"")) );

        sources.add( new MathOperation(this, new RandomBoolean(),
                create(NaPathUtils.build(SAT_DOMAIN,"Thruster8"), PublicationType.INT16,"")) );

        // The three batteries start at different sine roots and step at different rates, so their
        // 20..36 curves drift apart.
        sources.add( new MathOperation(this, new Battery(0, 0.0012),
                create(NaPathUtils.build(SAT_DOMAIN,"Battery1"), PublicationType.REAL64,"V")) );

        sources.add( new MathOperation(this, new Battery(2, 0.002),
                create(NaPathUtils.build(SAT_DOMAIN,"Battery2"), PublicationType.REAL64,"V")) );
        sources.add( new MathOperation(this, new Battery(4, 0.0019),
                create(NaPathUtils.build(SAT_DOMAIN,"Battery3"), PublicationType.REAL64,"V")) );


        // The first argument only sets the starting sine root; with no added offset each axis
        // spans 0..1 as the abs of (sin+1)*0.5.
        sources.add( new MathOperation(this, new AdjustedSine(-0.7, 0.5, 0, 0.007),
                create(NaPathUtils.build(SAT_DOMAIN,"MagX"), PublicationType.REAL64,"G")) );
        sources.add( new MathOperation(this, new AdjustedSine(0.0, 0.5, 0, 0.01),
                create(NaPathUtils.build(SAT_DOMAIN,"MagY"), PublicationType.REAL64,"G")) );
        sources.add( new MathOperation(this, new AdjustedSine(0.4, 0.5, 0, 0.005),
                create(NaPathUtils.build(SAT_DOMAIN,"MagZ"), PublicationType.REAL64,"G")) );

        // Yields 2, 3, 4 ... as doubles published as INT64, since the first call already adds
        // delta to the start of 1.
        sources.add( new MathOperation(this, new Counter(1, Long.MAX_VALUE, 1),
                create(NaPathUtils.build(SAT_DOMAIN,"FrameCount"), PublicationType.INT64,"")) );
        // One OrbitOperation serves nine publications and dispatches on the last path segment of
        // each name, so these leaf names must match its switch labels.
        sources.add( new OrbitOperation(this,
                create(NaPathUtils.build(SAT_DOMAIN,"X"), PublicationType.REAL64,"m"),
                create(NaPathUtils.build(SAT_DOMAIN,"Y"), PublicationType.REAL64,"m"),
                create(NaPathUtils.build(SAT_DOMAIN,"Z"), PublicationType.REAL64,"m"),

                create(NaPathUtils.build(SAT_DOMAIN,"Xdot"), PublicationType.REAL64,"m/s"),
                create(NaPathUtils.build(SAT_DOMAIN,"Ydot"), PublicationType.REAL64,"m/s"),
                create(NaPathUtils.build(SAT_DOMAIN,"Zdot"), PublicationType.REAL64,"m/s"),

                create(NaPathUtils.build(SAT_DOMAIN,"Latitude"), PublicationType.REAL64,"deg"),
                create(NaPathUtils.build(SAT_DOMAIN,"Longitude"), PublicationType.REAL64,"deg"),
                create(NaPathUtils.build(SAT_DOMAIN,"Altitude"), PublicationType.REAL64,"m")));

        // Publishes each tick's timestamp in milliseconds divided by 1000.
        sources.add( new Millis(this,
                        create(NaPathUtils.build(SAT_DOMAIN,"TSecs"), PublicationType.INT64,"S")) );


        // setOffset(0) removes the default +1 shift, so this wave swings ±60 instead of 0..120.
        SineWave sine = new SineWave(2, 60.0, 0.01);
        sine.setOffset(0);
        sources.add( new MathOperation(this, sine,
                create("Sine m60", PublicationType.REAL64,"")) );

        // Triangle between 0 and 10 with a period of 20 ticks.
        sources.add( new MathOperation(this, new TriangleWave(10),
                create("Triangle m10", PublicationType.REAL64,"")) );

        sources.add( new MathOperation(this, new RandomBoolean(),
                create("Boolean", PublicationType.INT16,"")) );

        // With frequency 0.1 and sample rate 20, T is 10 simulated seconds or 200 samples; each
        // value is t mod 10, ramping from 0 to about 9.95 before returning to 0.
        sources.add( new MathOperation(this, new SawtoothWave(0.1, 20.0, 10.0, 0),
                create("Sawtooth", PublicationType.REAL64,"")) );

        // With frequency 0.2 the ramp 2t mod 10 lasts 100 samples, then holds at 10 for 100
        // samples before resetting; allowDuplicates true lets the held value republish every tick
        // even while filtering.
        sources.add( new MathOperation(this, new SawtoothWave(0.2, 20.0, 10.0, 100), true,
                create("Sawtooth with Hold", PublicationType.REAL64,"")) );


    }

    @Override
    public PublicationProvider.ProviderEnum getType() {
        return PublicationProvider.ProviderEnum.DEMO;
    }

    /**
     * Builds a Demo publication whose events go to this generator's enqueue, registers it under
     * its name (a later create with the same name replaces the map entry), marks it Live and
     * returns it for the source constructor.
     */
    Publication create(String name, PublicationType type, String units) {
        Demo pub = new Demo(name, this::enqueue, type, units);
        pubs.put(name, pub);
        pub.setState( PublicationState.Live );
        return pub;
    }

    /**
     * Repeated calls do nothing while started. The task runs first with no delay, then MILLIS
     * after the end of each run, so a slow update stretches the period rather than overlapping.
     */
    public void start() {
        if ( !started ) {
            started = true;

            delivery.start();
            updateTask = ExecutorServices.getDefault().getScheduledService()
                    .scheduleWithFixedDelay(this::update, 0, MILLIS, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Stops delivery while ignoring any exception it throws, cancels the task with interruption,
     * then discards events still queued.
     */
    public void stop() {
        if ( started ) {
            started = false;

            try {
                delivery.stop();
            }
            catch ( Exception e ) {}

            updateTask.cancel(true);
            queue.clear();
        }
    }


    public boolean isFiltering() {
        return filtering;
    }

    /**
     * Sets the flag directly; a later change of the General.demoDataFilter setting overwrites it
     * through propertyChange.
     */
    public void setFiltering(boolean filtering) {
        this.filtering = filtering;
    }


    /** {@inheritDoc} */
    public void removeListener(String name, PublicationUpdateListener u) {
        // Stops generation once no Publication-type listeners remain; other listener types do not
        // keep it running.
        super.removeListener(name, u);
        if ( getListenerCount(ListenerType.Publication) < 1 )
            stop();
    }

    /** {@inheritDoc} */
    public void addListener(String name, PublicationUpdateListener u) {
        // Every add calls start, which is a no-op when already running, so the first listener
        // starts the generator.
        super.addListener(name, u);
        start();
    }

    /**
     * Returns a copy in creation order, so callers cannot change pubs through it.
     */
    public Collection<String> getNames() {
        return new LinkedHashSet<>(pubs.keySet());
    }

    /**
     * Returns a void publication for names we don't provide
     */
    public synchronized Publication getPublication(String name) {
        // Unknown names get a new VoidPublication on each call; it is not stored in pubs.
        Publication ret = pubs.get(name);
        if ( ret == null ) ret = new Publication.VoidPublication(name);
        return ret;
    }

    /** {@inheritDoc} */
    public String[] getAvailablePublications() {
        // Creation order, as kept by the LinkedHashMap.
        List<String> names = new LinkedList<>(pubs.keySet());
        return names.toArray(new String[names.size()]);
    }


    /**
     * Null until the first update runs.
     */
    public Timestamp getLastUpdate() {
        return lastUpdate;
    }

    /**
     * Update our publisher with current values from all our registered data sources
     */
    private boolean updating = false;
    /**
     * The updating flag makes a call that arrives while another is still running return at once;
     * the scheduled task itself never runs two executions at once.
     */
    public void update() {
        if ( !updating ) {
            updating = true;
            try {
                // get timestamp & pass it to all our providers
                lastUpdate = Utils.now();
                // Every source receives the same timestamp, which stamps every event of the tick
                // and lets OrbitOperation propagate only once per tick.
                for ( DataSource src : sources ) {
                    src.update(lastUpdate);
                }
            }
            finally {
                // Reset in finally so a failing source does not leave the flag set, which would
                // make every later update do nothing.
                updating = false;
            }
        }
    }


    /** {@inheritDoc} */
    public void dispose() {
        // Runs once; later calls see disposed and return.
        if ( !isDisposed() ) {
            disposed = true;
            stop();
            // After this, setting changes no longer reach this object.
            GlobalSettings.removePropertyChangeListener("General.demoDataFilter", this);
            try {
                delivery.dispose();
            } catch (Exception e) {
            }
            // Each publication this generator created is set to Zombie after delivery has been
            // disposed.
            for ( Publication pub : pubs.values() )
                pub.setState( PublicationState.Zombie );
        }
    }

    public boolean isDisposed() {
        return disposed;
    }


    /**
     * The only preference we have is to set filtering, define that response here
     * @param e incoming property change event - note that they all come in on
     *   the GlobalSettings, so filter for the specific change of interesting
     */
    public void propertyChange(PropertyChangeEvent e) {
        // Only this key changes state; filtering becomes true only when the new value equals the
        // string "true", and any other non-null value turns it off.
        if ( e.getPropertyName().equals("General.demoDataFilter") ) {
            filtering = e.getNewValue().equals("true");
        }
    }


    /**
     * Base for every source: holds the generator for its filtering flag and a fixed list of
     * publications, and asks nextEvent once per publication per tick, so a stateful subclass
     * advances once per publication.
     */
    @SuppressWarnings("unchecked")
    public static abstract class DataSource {

        /** List of publications this source provides data for */
        private final List<Publication> pubs;
        private final DemoDataGenerator outer;

        public DataSource(DemoDataGenerator outer, Publication... pubs ) {
            this.outer = outer;
            // Arrays.asList wraps the varargs array as a fixed-size list; its order is the order
            // of publishing each tick.
            this.pubs = Arrays.asList(pubs);
        }

        /**
         * Publish the next value for each of our publications
         */
        public void update(Timestamp now) {
            for ( Publication pub : pubs ) {
                // A null reading means the source has nothing this tick, and the publication is
                // skipped.
                PublicationEvent currentReading = nextEvent(now, pub);
                if ( currentReading != null ) {
                    // The flag is read per publication, so a setting change can take effect
                    // partway through a tick.
                    if ( outer.isFiltering() && !allowDuplicates() ) {
                        // only publish the latest values, so get old one from the cache
                        PublicationEvent previous = pub.getCached();

                        // and compare values
                        switch ( pub.getType().value() ) {
                            // An octet sequence is compared as text; every other type is compared
                            // numerically through NumberComparator.
                            case PublicationType._OCTET_SEQUENCE:
                                // if the same, don't send this reading
                                if ( previous.getText().compareTo( currentReading.getText() ) == 0 )
                                    currentReading = null;
                                break;
                            default:
                                if ( nbrComparator.compare(
                                        currentReading.getNumeric(),
                                        previous.getNumeric() ) == 0 )
                                    currentReading = null;
                        }
                    }

                    // Surviving readings go to the publication's accept; each Demo publication was
                    // built with the generator's enqueue as its consumer.
                    if ( currentReading != null )
                        pub.accept(currentReading);
                }
            }
        }

        /**
         * Override if you want to always send duplicate readings,
         * By default, we send response only when data changes.... but some
         * events are occasional in which case, we want to force publish
         */
        protected boolean allowDuplicates() {
            // Kept by ConstantNumeric, ConstantData, Millis and OrbitOperation; MathOperation
            // overrides it per instance.
            return false;
        }

        /** Get the new event for this publication */
        protected abstract PublicationEvent nextEvent(Timestamp now, Publication pub);
    }


    /**
     * Returns one fixed number for every publication and tick, stamped with each publication's own
     * type and name.
     */
    static class ConstantNumeric<T extends Number> extends DataSource {

        private final T value;

        public ConstantNumeric(DemoDataGenerator outer, T value, Publication... pubs ) {
            super(outer, pubs);
            this.value = value;
        }

        @Override
        protected PublicationEvent nextEvent(Timestamp now, Publication pub) {
            return new PublicationEvent.NumericPublicationEvent(value, now, pub.getType(), pub.getName());
        }
    }

    /**
     * Publishes the same bytes each tick as a string event built from the publication name,
     * timestamp and array.
     */
    static class ConstantData extends DataSource {

        private final byte[] value;

        public ConstantData(DemoDataGenerator outer, byte[] value, Publication... pubs ) {
            super(outer, pubs);
            this.value = value;
        }

        @Override
        protected PublicationEvent nextEvent(Timestamp now, Publication pub) {
            return new PublicationEvent.StringPublicationEvent(pub.getName(), now, value);
        }
    }

    /**
     * Derives its value from the tick timestamp alone, so it changes once per 1000 milliseconds of
     * that timestamp.
     */
    static class Millis extends DataSource {

        public Millis(DemoDataGenerator outer, Publication... pubs ) {
            super(outer, pubs);
        }

        @Override
        protected PublicationEvent nextEvent(Timestamp now, Publication pub) {
            return new PublicationEvent.NumericPublicationEvent(
                    now.getMillis()/1000, now, pub.getType(), pub.getName());
        }
    }

    /**
     * Only calls 0, 5, 10 ... yield a value and the rest return null, which MathOperation turns
     * into no event; a value is 1 when nextDouble exceeds 0.75, so about one value in four is 1.
     */
    static class RandomBoolean implements Supplier<Integer> {

        private final Random random = new Random(System.nanoTime());
        private int decimate = 0;

        public RandomBoolean() {}

        public Integer get() {
            double next = random.nextDouble();
            // decimate is post-incremented, so the first call tests 0 and yields a value.
            if ( decimate++ % 5 == 0 )
                return (next > 0.75) ? 1 : 0;
            return null;
        }

    }

    /**
     * Triangle wave between zero and amplitude, advancing one step per sample
     */
    static class TriangleWave implements Supplier<Double> {

        /**
         * Sample index; it advances by one per call, so the period is 2*amplitude calls.
         */
        private double x = 0;
        private final double freq = 2.0;
        private final double amplitude;

        public TriangleWave(double amplitude) {
            this.amplitude = amplitude;
        }

        public Double get() {
            double ret = x++;
            // Computes |(x mod 2A) − A|: for A=10, x=0 gives 10, x=10 gives 0, x=15 gives 5 and
            // x=20 gives 10 again.
            ret = Math.abs((ret % (2*amplitude)) - ((2*amplitude) / 2));
            return ret;
        }
    }

    /**
     * Rises to the amplitude over each period of the given frequency, holds there
     * for the given number of samples and then drops back to zero.
     */
    static class SawtoothWave implements Supplier<Double> {

        private double frequency;
        private double sampleRate;
        private double amplitude;
        private int holdSamples;
        private int holdCounter = 0;
        private double t = 0;

        public SawtoothWave(double frequency, double sampleRate, double amplitude, int holdSamples) {
            this.frequency = frequency;
            this.sampleRate = sampleRate;
            this.amplitude = amplitude;
            this.holdSamples = holdSamples;
        }

        /**
         * Ramps while t < T = 1/frequency, then holds at amplitude for holdSamples calls, then
         * returns 0 and resets t and the hold count.
         */
        public Double get() {
            double value;
            double T = 1/frequency;
            if ( t >= T ) {
                if ( holdCounter < holdSamples ) {
                    value = amplitude;
                    holdCounter++;
                }
                else {
                    t = 0; // reset
                    value = 0;
                    holdCounter = 0;
                }
            }
            else
                value = (t * frequency * amplitude) % amplitude;

            // t advances on every call, including hold calls, so it keeps growing past T until the
            // reset; sampleRate sets the simulated time per call, not a real clock.
            t += 1.0 / sampleRate;
            return value;
        }
    }

    static class Propellant implements Supplier<Double> {

        /**
         * Starts at 0, which is below 1000, so the first call sets it to 1800.
         */
        private double level;
        private final double use;

        public Propellant(double use) {
            this.use = use;
        }

        public Double get() {
            level -= use;
            if ( level < 1000 )
                level = 1800;
            return level;
        }

    }

    /**
     * Fixed magnitude 8 and offset 20 give |(sin+1)*8| + 20, from 20 to 36.
     */
    static class Battery extends AdjustedSine {
        public Battery( double start, double increment ) {
            super(start, 8, 20, increment);
        }
    }

    /**
     * Reports how fast another AdjustedSine changes by reading its latest value without advancing
     * it; the result is (current − previous) / factor.
     */
    static class DeltaRate implements Supplier<Double> {

        private final AdjustedSine sine;
        private double prev;
        private double current;
        private final double factor;
        private long prevTime = 0;

        public DeltaRate(AdjustedSine sine, double factor) {
            this.factor = factor;
            this.sine = sine;
            current = sine.getCurrent();
            prev = current;
        }

        /**
         * Each call must follow the sine's own advance in the same tick; if the sine did not
         * advance between two calls the result is 0.
         */
        public Double get() {
            if ( prevTime == 0 ) prevTime = System.nanoTime();
            prev = current;
            current = sine.getCurrent();
            return (current - prev) / factor;
        }
    }


    /**
     * Rectified sine: the absolute value of the SineWave sample plus a constant offset, with the
     * last output kept so DeltaRate can read it.
     */
    static class AdjustedSine extends SineWave {

        private double current = 0;
        /**
         * Separate from SineWave's private offset of the same name; setOffset on this object
         * changes the SineWave one, which is applied before the absolute value.
         */
        private final double offset;

        /**
         * @param current  where we start
         * @param magnitude maximum amplitude (+/-)
         * @param offset value added to the absolute sine value
         * @param increment size of steps
         */
        public AdjustedSine(double current, double magnitude, double offset, double increment) {
            super( current, magnitude, increment );
            this.offset = offset;
            // Until the first get, getCurrent returns this start value, which is also the sine's
            // starting root.
            this.current = current;
        }

        public Double get() {
            current = Math.abs(super.get()) + offset;
            return current;
        }

        public double getCurrent() {
            return current;
        }

    }

    /**
     * Returns values from sin
     */
    static class SineWave implements Supplier<Double> {

        /**
         * Phase in radians; each get adds increment before taking the sine.
         */
        private double root = 0;
        private double magnitude = 0;
        private double increment = 0.1;
        /**
         * With this default of 1 the output is (sin+1)*magnitude, from 0 to 2*magnitude; set 0 for
         * a wave centred on zero.
         */
        private double offset = 1;

        /**
         * @param root initial value of sine process
         * @param magnitude maximum amplitude (+/-)
         * @param increment size of steps
         */
        public SineWave(double root, double magnitude, double increment) {
            this.root = root;
            this.magnitude = magnitude;
            this.increment = increment;
        }

        public double getOffset() {
            return offset;
        }

        public void setOffset(double offset) {
            this.offset = offset;
        }

        public Double get() {
            root += increment;
            // Example: root 0, increment 0.01, magnitude 45, offset 1 gives (sin 0.01 + 1)*45 ≈
            // 45.45 on the first call.
            return (Math.sin(root) + getOffset()) * magnitude;
        }

    }

    /**
     * Incrementing counter that restarts at {@code start} once it passes {@code end}
     */
    static class Counter implements Supplier<Double> {

        private final double start;
        private final double end;
        private final double delta;
        private double current;

        public Counter(double start, double end, double delta) {
            current = start;
            this.start = start;
            this.end = end;
            this.delta = delta;
        }

        /**
         * Adds delta first, so the first value is start+delta; when the sum exceeds end the value
         * returned is start itself, so with 0, 999, .05 the step past 999 returns 0.
         */
        public Double get() {
            current += delta;
            if ( current > end ) current = start;
            return current;
        }
    }

    /**
     * Adapts a Supplier to a DataSource: each publication call draws a fresh value, so a source
     * with several publications gives each one its own successive sample.
     */
    static class MathOperation<T extends Number> extends DataSource {

        private T value;
        private final Supplier<T> operation;
        private boolean allowDuplicates;

        public MathOperation(DemoDataGenerator outer, Supplier<T> operation, Publication... pubs ) {
            this(outer, operation, false, pubs);
        }

        /**
         * allowDuplicates true bypasses the filtering comparison for this source.
         */
        public MathOperation(DemoDataGenerator outer, Supplier<T> operation, boolean allowDuplicates, Publication... pubs ) {
            super(outer, pubs);
            this.operation = operation;
            this.allowDuplicates = allowDuplicates;
        }

        @Override
        protected boolean allowDuplicates() {
            return allowDuplicates;
        }

        @Override
        protected PublicationEvent nextEvent(Timestamp now, Publication pub) {
            // Holds only the latest draw and is overwritten on every call.
            value = operation.get();
            if ( value == null ) return null; // skip this one now
            return new PublicationEvent.NumericPublicationEvent(value, now, pub.getType(), pub.getName());
        }
    }


    /**
     * Generate orbital values: position, velocity and lat/lon/alt of a satellite
     */
    static class OrbitOperation<T extends Number> extends DataSource {

        private final static double TWOPI = (2.0 * Math.PI);
        private final static double RTD = (180 / Math.PI);
        private final static double DTR = (Math.PI / 180);
        /**
         * Gravitational parameter in km^3/s^2, so semiMajor and k2c's results are in km and km/s
         * until doOrbit scales them.
         */
        private final static double MU = 398600.800;
        private final static boolean bECI = true;

        /** Where we are in time */
        private Timestamp currentTS;
        private double lat, lon,altitude;
        private double x, y, z;
        private double xdot, ydot, zdot;
        private double semiMajor;
        private double eccentricity;
        private double inclination;
        private double raan;
        private double argPerigee;
        private double meanAnomaly0;
        /**
         * Each propagation advances simulated time by frameTime*timeRate = 0.08192 s, however much
         * wall time passed.
         */
        private double timeRate = 1.0;
        private double frameTime = 0.08192 ;
        private long frameCount = 0;
        private Double value;

        /**
         * Angles are in radians, as k2c passes them straight to sin and cos; semiMajor is in km to
         * match MU.
         */
        public OrbitOperation(DemoDataGenerator outer, Publication... pubs ) {
            super(outer, pubs);
            this.currentTS = Utils.now();
            this.semiMajor = 7000;
            this.eccentricity = 0.05;
            this.inclination = 0.78;
            this.raan = 1.571;
            this.argPerigee = 2.351;
            this.meanAnomaly0 = 0.0;
        }

        @Override
        protected PublicationEvent nextEvent(Timestamp now, Publication pub) {
            // The first publication asked in a tick sees a new timestamp and triggers one
            // propagation, and the rest of that tick reads the stored state; frameCount rises
            // after doOrbit, so the first propagation uses frame 0 and mean anomaly meanAnomaly0.
            if ( currentTS.getValue() != now.getValue() ) {
                currentTS = now;
                doOrbit();
                frameCount++;
            }

            String[] name = NaPathUtils.split(pub.getName());
            // A name whose last segment matches none of these labels returns null, so no event is
            // sent for it.
            switch( name[name.length-1] ) {
                case "X": value = x; break;
                case "Y": value = y; break;
                case "Z": value = z; break;
                case "Xdot": value = xdot; break;
                case "Ydot": value = ydot; break;
                case "Zdot": value = zdot; break;
                case "Latitude": value = lat; break;
                case "Longitude": value = lon; break;
                case "Altitude": value = altitude; break;
                default: return null;
            }
            return new PublicationEvent.NumericPublicationEvent(value, now, pub.getType(), pub.getName());
        }

        /**
         * Generate an orbital path
         */
        private void doOrbit()
        {
            double[] kepler = new double[6], eci = {0,0,0,0,0,0};
            // Set up the orbital elements
            kepler[0] = semiMajor;
            kepler[1] = eccentricity;
            kepler[2] = inclination;
            kepler[3] = raan;
            kepler[4] = argPerigee;
            // Period 2π√(a³/μ): for a = 7000 km it is about 5828 s, roughly 71150 propagations of
            // 0.08192 s.
            double dperiod = (TWOPI * Math.sqrt((kepler[0] * kepler[0] * kepler[0]) / MU));
//      Compute Mean Anomaly value adjusted to the time and time rate settings
            double frameTimeSecs = (frameCount * frameTime) * timeRate;

            // Mean anomaly grows linearly with simulated time and is wrapped below 2π; it stays
            // non-negative here because frameCount and meanAnomaly0 are.
            kepler[5] = meanAnomaly0 + (TWOPI * frameTimeSecs) / dperiod;
            kepler[5] %= TWOPI;

            // eci is zero-filled, so elements that k2c does not accept leave every output at zero.
            k2c(kepler, MU, eci);

//          State estimate in ECI Coords
//          [pos1, pos2, pos3, vel1, vel2, vel3]
            x = eci[0];
            y = eci[1];
            z = eci[2];
            xdot = eci[3];
            ydot = eci[4];
            zdot = eci[5];

            // Scaling by 1000 turns km and km/s into metres and metres per second, the units
            // ecef2lla's ellipsoid radii assume.
            x *= 1000;
            y *= 1000;
            z *= 1000;

            xdot *= 1000;
            ydot *= 1000;
            zdot *= 1000;

            // ecef2lla uses currentTS, already set to this tick's timestamp, for the earth
            // rotation angle.
            double lla[] = ecef2lla(x,y,z);
            lat = lla[0];
            lon = lla[1];
            altitude = lla[2];
        }

        /**
         * Convert Kepler orbital elements to cartesian position and velocity
         * @param kepler orbital elements (semi major,eccentricity,inclination,raan,argperigee,meananomaly)
         * @param mu Gravitational parameter (km3/s2)
         * @param rv state solution GCI [pos1ECI-pos3ECI Vel1ECI-Vel3ECI][km km/s]
         * @return 0 on success, -1 if the orbit is not elliptical
         */
        private int k2c(double[] kepler, double mu, double[] rv)
        {
            // Caps the Kepler solver: sk runs at most iterateSize + 1 passes.
            final int iterateSize = 10;
            final double tolerance = 5.0e-17;

            double[] peri = new double[3];
            double[] veri = new double[3];


            double[][] m = new double[3][3];
// Compute m matrix
            double cosi = Math.cos(kepler[2]);
            double sini = Math.sin(kepler[2]);
            double cosr = Math.cos(kepler[3]);
            double sinr = Math.sin(kepler[3]);
            double cosw = Math.cos(kepler[4]);
            double sinw = Math.sin(kepler[4]);

            // Rows 0 and 1 of the orbital-plane-to-inertial rotation; row 2 stays at Java's
            // default zero and meets only the zero third components of peri and veri, so it adds
            // nothing.
            m[0][0] = cosr*cosw-sinr*sinw*cosi;
            m[0][1] = sinr*cosw+cosr*sinw*cosi;
            m[0][2] = sinw*sini;
            m[1][0] = -cosr*sinw-sinr*cosw*cosi;
            m[1][1] = -sinr*sinw+cosr*cosw*cosi;
            m[1][2] = cosw*sini;

//  Use Kepler Solver
            double temp;
            double eccent;
            // The mean anomaly in degrees serves both as the value to solve for and as the first
            // guess, since sk takes degrees.
            double aia = kepler[5]*RTD;

            // Only orbits with a positive semi-major axis and eccentricity below 1 are solved;
            // otherwise rv is left untouched and -1 is returned.
            if(kepler[0]>0.0 && kepler[1]<1.0){
                temp = sk(aia, aia, kepler[1], iterateSize, tolerance);
                eccent = temp*DTR;

                double sinea = Math.sin(eccent);
                double cosea = Math.cos(eccent);
                double denom = 1.0-kepler[1]*cosea;

                // Position in the orbital plane from the eccentric anomaly E: a(cos E − e) and
                // a√(1−e²)·sin E.
                peri[0] = kepler[0]*(cosea-kepler[1]);
                peri[1] = kepler[0]*Math.sqrt(1.0-kepler[1]*kepler[1])*sinea;
                peri[2] = 0.0;

                // In-plane velocity components, scaled by √(μ/a) and √(μ/p) with p = a(1−e²).
                veri[0] = -Math.sqrt(mu/kepler[0])*sinea/denom;
                veri[1] = Math.sqrt(mu/(kepler[0]*(1.0-kepler[1]*kepler[1])))*
                        (kepler[1]+(kepler[1]-cosea)/(kepler[1]*cosea-1.0));
                veri[2] = 0.0;

// rotate from the orbital plane into inertial coordinates
                rv[0] = m[0][0]*peri[0] + m[1][0]*peri[1] + m[2][0]*peri[2];
                rv[1] = m[0][1]*peri[0] + m[1][1]*peri[1] + m[2][1]*peri[2];
                rv[2] = m[0][2]*peri[0] + m[1][2]*peri[1] + m[2][2]*peri[2];
                rv[3] = m[0][0]*veri[0] + m[1][0]*veri[1] + m[2][0]*veri[2];
                rv[4] = m[0][1]*veri[0] + m[1][1]*veri[1] + m[2][1]*veri[2];
                rv[5] = m[0][2]*veri[0] + m[1][2]*veri[1] + m[2][2]*veri[2];
            }
            else
                return -1;
            return 0;
        }

        /**
         * Solve Kepler's equation for the eccentric anomaly by Newton iteration
         * @param ma mean anomaly (degrees)
         * @param ea initial guess of the eccentric anomaly (degrees)
         * @param ecc eccentricity
         * @param iterateSize maximum number of iterations
         * @param tolerance convergence tolerance (radians)
         * @return eccentric anomaly (degrees)
         */
        private double sk(double ma, double ea, double ecc, int iterateSize, double tolerance) {
            // Works in radians internally; inputs and result are degrees.
            double eccU = ea * DTR;
            double ma1 = ma * DTR;
            double eccU1;
            double F;
            int j = 0;
            do {
                j++;
                eccU1 = eccU;
                // Newton step for E − e·sinE − M = 0, written as E − (e·sinE − E + M)/(e·cosE −
                // 1), which equals E − f(E)/f′(E).
                F = eccU1 - (ecc * Math.sin(eccU1) - eccU1 + ma1) / (ecc * Math.cos(eccU1) - 1.0);
                // Each estimate is reduced modulo 2π; Java's % keeps the sign, so a negative
                // estimate stays negative.
                eccU = F % TWOPI;
            } while (!(Math.abs(eccU - eccU1) < tolerance) && j <= iterateSize);
            return eccU * RTD;
        }

        /**
         * convert inertial coordinates to lat/lon/alt (WGS 84) (degrees),
         * rotating by the sidereal angle of the current time.
         * @param x GCI coords
         * @param y GCI coords
         * @param z GCI coords
         * @return latitude, longitude (degrees) and altitude
         */
        private double[] ecef2lla(double x, double y, double z) {
            // First and second eccentricities from the radii 6378137 m and 6356800 m used
            // throughout: (a²−b²) over a² and over b².
            double WGS84_ellipticity = Math.sqrt((Math.pow(6378137.0,2) - Math.pow(6356800.0, 2)) / Math.pow(6378137.0, 2));
            double WGS84_second_ellipticity = Math.sqrt((Math.pow(6378137.0, 2) - Math.pow(6356800.0, 2)) / Math.pow(6356800.0, 2));
            double[] alla = {0.0,0.0,0.0};
            // Timestamp converted to seconds with a fixed shift added; ThetaG subtracts its own
            // fixed shift before computing the angle.
            double UE_sprint = ((double) currentTS.getMillis() / 1000) + 1.16444736e+010;
            double ipE_ERA_theta = ThetaG((UE_sprint));
            double temp = x;
            // Rotates x and y by −theta about the z axis to turn the inertial position into an
            // earth-fixed one; temp holds the old x because both new values need it.
            x = temp * Math.cos(ipE_ERA_theta) + y * Math.sin(ipE_ERA_theta);
            y = -temp * Math.sin(ipE_ERA_theta) + y * Math.cos(ipE_ERA_theta);
//      /calculated lon,lat and altitude from the x,y,z coordinates
            double xy_distance = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
            // Latitude is found without iteration: a parametric latitude from the radius ratio,
            // then one correction using both eccentricities gives WGS84_fair.
            double WGS84_faiter = Math.atan2(z * 6378137.0, xy_distance * 6356800.0);
            double WGS84_landar = Math.atan2(y, x);
            double WGS84_fair =  Math.atan2(z + (Math.pow(WGS84_second_ellipticity, 2)*6356800.0*(Math.pow(Math.sin(WGS84_faiter),3))),
                                            (xy_distance - (Math.pow(WGS84_ellipticity, 2)*6378137.0*(Math.pow(Math.cos(WGS84_faiter), 3)))));
            // Prime-vertical radius N at that latitude; altitude is the horizontal distance over
            // cos(latitude) minus N.
            double WGS_N = 6378137.0 / Math.sqrt(1 - (Math.pow(WGS84_ellipticity, 2)*(Math.pow(Math.sin(WGS84_fair), 2))));
            double AltitudeWGS84  = (xy_distance / Math.cos(WGS84_fair)) - WGS_N;
            double LAW = (WGS84_landar * 180.0) / Math.PI;
            alla[0] = (WGS84_fair * 180.0)/ Math.PI;
            alla[1] = LAW;
            alla[2] = AltitudeWGS84;
            return alla;
        }

        /**
         * Help function for the ECEF to LLA conversion above
         * @param UE time in seconds
         * @return sidereal angle in radians
         */
        private double ThetaG(double UE) {
            UE -= 1.25912016e+010;
            // Fraction of a day counted from a half-day shift, e.g. UE = 0 gives 43200/86400 =
            // 0.5.
            double RE_mod = (UE + (24*60*60/2)) % (24*60*60);
            RE_mod /= (24*60*60);
            // UE in days minus that fraction, then divided by 36525.
            double RE_f = (UE / (24*60*60)) - RE_mod;
            RE_f /= 36525;
            // Cubic polynomial in RE_f giving seconds; the day fraction scaled by 86636.555366976
            // is then added and the sum reduced to one day.
            double ret = 24110.54841 + RE_f * (8640184.812866 + RE_f * (0.093104 - RE_f * 6.2e-6));
            ret = (ret + (86636.555366976 * RE_mod)) % (24 * 60 * 60);
            // Java's % can leave a negative remainder, so adding a day maps it into [0, 86400);
            // the return turns seconds of the day into radians in [0, 2π).
            if (ret < 0) ret += (24*60*60);
            return ((ret / (24*60*60)) * TWOPI);
        }
    }

    /**
     * Publication type made by create; both constructors only forward to Publication.
     */
    static class Demo extends Publication {
        public Demo(String name, Consumer<AbstractPublicationEvent> listener) {
            super(name, listener);
        }
        public Demo(String name, Consumer<AbstractPublicationEvent> listener, PublicationType type, String units) {
            super(name, listener, type, units);
        }
    }

    /**
     * Shared by all sources for the numeric duplicate test in DataSource.update.
     */
    private static final NumberComparator nbrComparator = new NumberComparator();

    /** Delivers the queued publication events */
    private final QueueServicer delivery = new QueueServicer("demo-naps-delivery-thread");
}
