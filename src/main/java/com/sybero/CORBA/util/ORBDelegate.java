/*
 * Presents one ORB that forwards its CORBA operations, apart from set_parameters, to whichever
 * underlying ORB is current, so callers keep one reference while the real ORB can be swapped.
 * reinitialize moves the current ORB onto a stale list and builds a fresh one from the saved
 * argument strings. shutdown and destroy then reach both the current ORB and every stale one.
 * Equality and hashing follow the first ORB the delegate was built on, so a delegate matches that
 * raw ORB and any delegate sharing it. Changes to current and stale are made while holding the
 * delegate's monitor; after destroy, current is null and each forwarded call throws the INITIALIZE
 * built by create.
 */
package com.sybero.CORBA.util;

import com.sybero.security.HostKeyHandler;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.applet.Applet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.omg.CORBA.ORB;

public final class ORBDelegate extends ORB implements Iterable<ORB> {

    private final Logger logger;
    private final Applet applet;
    /**
     * Argument strings kept so reinitialize can pass the same arguments to CORBAUtils.newORB each
     * time it rebuilds.
     */
    private final String[] strings;
    /**
     * ORBs replaced by reinitialize, in replacement order; they are kept so shutdown and destroy
     * can still reach them, and destroy empties the list.
     */
    private final List<ORB> stale = new LinkedList<>();
    /**
     * The ORB given to the constructor; equals and hashCode use its identity, and destroy hands it
     * to shutdownHandler and then sets it to null.
     */
    private ORB initial;
    private ORB current;
    /**
     * Stays null until setKeyHandler; nothing in this class reads it beyond the getter.
     */
    private HostKeyHandler keyHandler = null;

    /**
     * Called once per destroy, after the ORBs are destroyed and the monitor is released, with this
     * delegate and its initial ORB.
     */
    private final BiConsumer<ORBDelegate, ORB> shutdownHandler;

    /**
     * current and initial start as the same ORB, and the creation log entry is built after the
     * fields are set, so it shows both identity hashes.
     */
    ORBDelegate(ORB orb, Logger logger, BiConsumer<ORBDelegate, ORB> shutdownHandler, String... strings) {
        this.current = orb;
        this.initial = current;
        // applet stays null in this constructor, so reinitialize always rebuilds from the strings.
        this.applet = null;
        this.logger = logger;
        this.strings = strings;
        this.shutdownHandler = shutdownHandler;
        logger.log(Level.CONFIG, "{0}", Json.createObjectBuilder(getJsonValue()).add("operation", "create").build());
    }

    public Logger getLogger() {
        return logger;
    }

    public HostKeyHandler getKeyHandler() {
        return keyHandler;
    }

    public void setKeyHandler(HostKeyHandler hkv) {
        keyHandler = hkv;
    }

    /**
     * Reads current under the monitor so a swap by reinitialize or the clearing by destroy is seen
     * here; empty after destroy, or if the constructor was given null.
     */
    Optional<ORB> current() {
        synchronized (this) {
            return Optional.ofNullable(current);
        }
    }

    @Override
    public Iterator<ORB> iterator() {
        LinkedList<ORB> list = new LinkedList<>(stale);
        current().ifPresent(orb -> list.addFirst(orb));
        list.addFirst(this);
        return list.iterator();
    }

    ORB getInitial() {
        return initial;
    }

    void reinitialize() {
        synchronized (this) {
            // Fails with IllegalArgumentException once destroy has cleared current, so a destroyed
            // delegate cannot be rebuilt.
            if (current == null) {
                throw new IllegalArgumentException("ORB cannot be null");
            }
            if (current != null) {
                // The old ORB is neither shut down nor destroyed here; it waits in stale for
                // shutdown and destroy.
                stale.add(current);
            }
            // The swap happens inside the monitor, so forwarding calls reading current() get
            // either the old or the new ORB; with applet null the strings branch is taken.
            current = (applet == null) ? CORBAUtils.newORB(strings) : CORBAUtils.newORB(applet);
        }
        // Logged after leaving the monitor; toString reads the state again and shows the new
        // current ORB's identity hash.
        logger.log(Level.WARNING, "ORBSocketFactory corrupted(5838/4211): Rebuilding ORB, {0}", toString());
    }

    /**
     * Identifies objects by System.identityHashCode, writing the text "null" in place of a number
     * when initial or current is absent. Example: a destroyed delegate gives orbdelegate as a
     * number with initial and current both "null".
     */
    public JsonObject getJsonValue() {
        JsonObjectBuilder builder = Json.createObjectBuilder();
        builder.add("orbdelegate", System.identityHashCode(this));
        if (initial == null) {
            builder.add("initial", "null");
        } else {
            builder.add("initial", System.identityHashCode(initial));
        }
        if (current == null) {
            builder.add("current", "null");
        } else {
            builder.add("current", System.identityHashCode(current));
        }
        return builder.build();
    }

    public String toString() {
        return getJsonValue().toString();
    }

    /**
     * getInitial returns ORB, so this resolves to the equals(ORB) overload: two delegates are
     * equal when their initial ORBs have the same identity hash. Called with null,
     * that.getInitial() throws NullPointerException; equals(Object) only passes a non-null
     * delegate.
     */
    boolean equals(ORBDelegate that) {
        return this.equals(that.getInitial());
    }

    boolean equals(ORB that) {
        // Example: a delegate built on ORB o equals o itself; after destroy initial is null, whose
        // identity hash is 0.
        return (System.identityHashCode(this.getInitial()) == System.identityHashCode(that));
    }

    @Override
    public boolean equals(Object that) {
        // The delegate check must come first because a delegate is also an ORB; in the other order
        // the other delegate itself would be compared instead of its initial ORB.
        if (that instanceof ORBDelegate) {
            return this.equals((ORBDelegate) that);
        }
        if (that instanceof ORB) {
            return this.equals((ORB) that);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same identity as equals, so equal delegates hash alike; after destroy the value
        // is 0.
        return System.identityHashCode(this.initial);
    }

    @Override
    protected void finalize() throws Throwable {
        // Finalize may not block
        this.shutdown(false);
        // destroy runs after the non-blocking shutdown and also invokes shutdownHandler, which
        // then receives the initial ORB.
        this.destroy();
        super.finalize();
    }

    @Override
    public void destroy() {
        // Logged before anything is torn down, so the entry still carries the initial and current
        // identities.
        logger.log(Level.CONFIG, "{0}", Json.createObjectBuilder(getJsonValue()).add("operation", "destroy").build());
        synchronized (this) {
            // Done inside the monitor, so a concurrent reinitialize cannot add to stale while it
            // is destroyed and cleared; afterwards that reinitialize finds current null and
            // throws.
            current().ifPresent(c -> c.destroy());
            for (ORB s : stale) {
                try {
                    // A RuntimeException from one stale ORB is swallowed so the remaining ORBs are
                    // still destroyed and the list is still cleared.
                    s.destroy();
                } catch (RuntimeException x) {
                }
            }
            stale.clear();
            current = null;
        }
        // Runs outside the monitor and receives initial before it is nulled; from then on hashCode
        // and equals work on a null initial.
        shutdownHandler.accept(this, initial);
        initial = null;
    }

    @Override
    public void shutdown(boolean b) {
        logger.log(Level.CONFIG, "{0}", Json.createObjectBuilder(getJsonValue()).add("operation", "shutdown").add("wait_for_completion", b).build());
        Optional<ORB> cur;
        List<ORB> retired;
        // Current and stale are copied under the monitor, then shut down outside it, so a
        // shutdown(true) that waits for completion does not hold the delegate's lock.
        synchronized (this) {
            cur = current();
            retired = new LinkedList<>(stale);
        }
        // The current ORB goes first; a RuntimeException from it propagates and the stale ORBs are
        // not reached, while failures of stale ORBs are ignored.
        cur.ifPresent(c -> c.shutdown(b));
        for (ORB s : retired) {
            try {
                s.shutdown(b);
            } catch (RuntimeException x) {
            }
        }
    }

    /**
     * Builds, but does not throw, an INITIALIZE with minor code 0 and COMPLETED_NO; orElseThrow
     * uses it as the supplier when current is empty.
     */
    org.omg.CORBA.INITIALIZE create() {
        return new org.omg.CORBA.INITIALIZE("ORB not initialized", 0, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
    }

    @Override
    public void connect(org.omg.CORBA.Object ob) {
        // Like every forwarding method below, this looks up current() on each call instead of
        // caching it, so calls after reinitialize reach the new ORB and calls after destroy throw
        // INITIALIZE.
        this.current().orElseThrow(this::create).connect(ob);
    }

    @Override
    public void disconnect(org.omg.CORBA.Object ob) {
        this.current().orElseThrow(this::create).disconnect(ob);
    }

    @Override
    public String[] list_initial_services() {
        return this.current().orElseThrow(this::create).list_initial_services();
    }

    @Override
    public org.omg.CORBA.Object resolve_initial_references(String name)
            throws org.omg.CORBA.ORBPackage.InvalidName {
        // An InvalidName thrown by the current ORB propagates unchanged.
        return this.current().orElseThrow(this::create).resolve_initial_references(name);
    }

    @Override
    public String object_to_string(org.omg.CORBA.Object ob) {
        return this.current().orElseThrow(this::create).object_to_string(ob);
    }

    @Override
    public org.omg.CORBA.Object string_to_object(String str) {
        return this.current().orElseThrow(this::create).string_to_object(str);
    }

    @Override
    public org.omg.CORBA.NVList create_list(int count) {
        return this.current().orElseThrow(this::create).create_list(count);
    }

    @Override
    public org.omg.CORBA.NVList create_operation_list(org.omg.CORBA.Object oper) {
        return this.current().orElseThrow(this::create).create_operation_list(oper);
    }

    @Override
    public org.omg.CORBA.NamedValue create_named_value(String name, org.omg.CORBA.Any value, int flags) {
        return this.current().orElseThrow(this::create).create_named_value(name, value, flags);
    }

    @Override
    public org.omg.CORBA.ExceptionList create_exception_list() {
        return this.current().orElseThrow(this::create).create_exception_list();
    }

    @Override
    public org.omg.CORBA.ContextList create_context_list() {
        return this.current().orElseThrow(this::create).create_context_list();
    }

    @Override
    public org.omg.CORBA.Context get_default_context() {
        return this.current().orElseThrow(this::create).get_default_context();
    }

    @Override
    public org.omg.CORBA.Environment create_environment() {
        return this.current().orElseThrow(this::create).create_environment();
    }

    @Override
    public org.omg.CORBA.portable.OutputStream create_output_stream() {
        return this.current().orElseThrow(this::create).create_output_stream();
    }

    @Override
    public void send_multiple_requests_oneway(org.omg.CORBA.Request[] req) {
        this.current().orElseThrow(this::create).send_multiple_requests_oneway(req);
    }

    @Override
    public void send_multiple_requests_deferred(org.omg.CORBA.Request[] req) {
        this.current().orElseThrow(this::create).send_multiple_requests_deferred(req);
    }

    @Override
    public boolean poll_next_response() {
        return this.current().orElseThrow(this::create).poll_next_response();
    }

    @Override
    public org.omg.CORBA.Request get_next_response() throws org.omg.CORBA.WrongTransaction {
        return this.current().orElseThrow(this::create).get_next_response();
    }

    @Override
    public org.omg.CORBA.TypeCode get_primitive_tc(org.omg.CORBA.TCKind tcKind) {
        return this.current().orElseThrow(this::create).get_primitive_tc(tcKind);
    }

    @Override
    public org.omg.CORBA.TypeCode create_struct_tc(String id, String name, org.omg.CORBA.StructMember[] members) {
        return this.current().orElseThrow(this::create).create_struct_tc(id, name, members);
    }

    @Override
    public org.omg.CORBA.TypeCode create_union_tc(String id, String name, org.omg.CORBA.TypeCode discriminator_type, org.omg.CORBA.UnionMember[] members) {
        return this.current().orElseThrow(this::create).create_union_tc(id, name, discriminator_type, members);
    }

    @Override
    public org.omg.CORBA.TypeCode create_enum_tc(String id, String name, String[] members) {
        return this.current().orElseThrow(this::create).create_enum_tc(id, name, members);
    }

    @Override
    public org.omg.CORBA.TypeCode create_alias_tc(String id, String name, org.omg.CORBA.TypeCode original_type) {
        return this.current().orElseThrow(this::create).create_alias_tc(id, name, original_type);
    }

    @Override
    public org.omg.CORBA.TypeCode create_exception_tc(String id, String name, org.omg.CORBA.StructMember[] members) {
        return this.current().orElseThrow(this::create).create_exception_tc(id, name, members);
    }

    @Override
    public org.omg.CORBA.TypeCode create_interface_tc(String id, String name) {
        return this.current().orElseThrow(this::create).create_interface_tc(id, name);
    }

    @Override
    public org.omg.CORBA.TypeCode create_string_tc(int bound) {
        return this.current().orElseThrow(this::create).create_string_tc(bound);
    }

    @Override
    public org.omg.CORBA.TypeCode create_wstring_tc(int bound) {
        return this.current().orElseThrow(this::create).create_wstring_tc(bound);
    }

    @Override
    public org.omg.CORBA.TypeCode create_sequence_tc(int bound, org.omg.CORBA.TypeCode element_type) {
        return this.current().orElseThrow(this::create).create_sequence_tc(bound, element_type);
    }

    @Override
    public org.omg.CORBA.TypeCode create_recursive_sequence_tc(int bound, int offset) {
        return this.current().orElseThrow(this::create).create_recursive_sequence_tc(bound, offset);
    }

    @Override
    public org.omg.CORBA.TypeCode create_array_tc(int length, org.omg.CORBA.TypeCode element_type) {
        return this.current().orElseThrow(this::create).create_array_tc(length, element_type);
    }

    @Override
    public org.omg.CORBA.TypeCode create_native_tc(String id, String name) {
        return this.current().orElseThrow(this::create).create_native_tc(id, name);
    }

    @Override
    public org.omg.CORBA.TypeCode create_abstract_interface_tc(String id, String name) {
        return this.current().orElseThrow(this::create).create_abstract_interface_tc(id, name);
    }

    @Override
    public org.omg.CORBA.TypeCode create_fixed_tc(short digits, short scale) {
        return this.current().orElseThrow(this::create).create_fixed_tc(digits, scale);
    }

    @Override
    public org.omg.CORBA.TypeCode create_value_tc(String id, String name, short type_modifier, org.omg.CORBA.TypeCode concrete_base, org.omg.CORBA.ValueMember[] members) {
        return this.current().orElseThrow(this::create).create_value_tc(id, name, type_modifier, concrete_base, members);
    }

    @Override
    public org.omg.CORBA.TypeCode create_recursive_tc(String id) {
        return this.current().orElseThrow(this::create).create_recursive_tc(id);
    }

    @Override
    public org.omg.CORBA.TypeCode create_value_box_tc(String id, String name, org.omg.CORBA.TypeCode boxed_type) {
        return this.current().orElseThrow(this::create).create_value_box_tc(id, name, boxed_type);
    }

    @Override
    public org.omg.CORBA.Any create_any() {
        return this.current().orElseThrow(this::create).create_any();
    }

    @Override
    public org.omg.CORBA.Current get_current() {
        return this.current().orElseThrow(this::create).get_current();
    }

    @Override
    public void run() {
        // The ORB is fetched once, so a later reinitialize does not move this running loop to the
        // new ORB; it stays on the old one.
        this.current().orElseThrow(this::create).run();
    }

    @Override
    public boolean work_pending() {
        return this.current().orElseThrow(this::create).work_pending();
    }

    @Override
    public void perform_work() {
        this.current().orElseThrow(this::create).perform_work();
    }

    @Override
    public boolean get_service_information(short service_type, org.omg.CORBA.ServiceInformationHolder service_information) {
        return this.current().orElseThrow(this::create).get_service_information(service_type, service_information);
    }

    @Override
    public org.omg.CORBA.DynAny create_dyn_any(org.omg.CORBA.Any value) {
        return this.current().orElseThrow(this::create).create_dyn_any(value);
    }

    @Override
    public org.omg.CORBA.DynAny create_basic_dyn_any(org.omg.CORBA.TypeCode type)
            throws org.omg.CORBA.ORBPackage.InconsistentTypeCode {
        return this.current().orElseThrow(this::create).create_basic_dyn_any(type);
    }

    @Override
    public org.omg.CORBA.DynStruct create_dyn_struct(org.omg.CORBA.TypeCode type)
            throws org.omg.CORBA.ORBPackage.InconsistentTypeCode {
        return this.current().orElseThrow(this::create).create_dyn_struct(type);
    }

    @Override
    public org.omg.CORBA.DynSequence create_dyn_sequence(org.omg.CORBA.TypeCode type)
            throws org.omg.CORBA.ORBPackage.InconsistentTypeCode {
        return this.current().orElseThrow(this::create).create_dyn_sequence(type);
    }

    @Override
    public org.omg.CORBA.DynArray create_dyn_array(org.omg.CORBA.TypeCode type)
            throws org.omg.CORBA.ORBPackage.InconsistentTypeCode {
        return this.current().orElseThrow(this::create).create_dyn_array(type);
    }

    @Override
    public org.omg.CORBA.DynUnion create_dyn_union(org.omg.CORBA.TypeCode type)
            throws org.omg.CORBA.ORBPackage.InconsistentTypeCode {
        return this.current().orElseThrow(this::create).create_dyn_union(type);
    }

    @Override
    public org.omg.CORBA.DynEnum create_dyn_enum(org.omg.CORBA.TypeCode type)
            throws org.omg.CORBA.ORBPackage.InconsistentTypeCode {
        return this.current().orElseThrow(this::create).create_dyn_enum(type);
    }

    @Override
    public org.omg.CORBA.Policy create_policy(int type, org.omg.CORBA.Any val)
            throws org.omg.CORBA.PolicyError {
        return this.current().orElseThrow(this::create).create_policy(type, val);
    }

    @Override
    protected void set_parameters(String[] args, java.util.Properties props) {
        // Only logs a warning; the arguments and properties are ignored, and rebuilds keep using
        // the constructor's strings.
        logger.warning("set_parameters(String[] args, Properties props) not supported - no action taken");
    }

    @Override
    protected void set_parameters(Applet app, java.util.Properties props) {
        // The applet form is ignored as well; the applet field stays null.
        logger.warning("set_parameters(Applet args, Properties props) not supported - no action taken");
    }
}
