/*
 * Presents the NA_RegistryService interface locally and forwards each registry call to a remote
 * registry object through the inherited execute(this, command) path, instead of calling the remote
 * object directly. Each public method packs its arguments into an anonymous Command, an anonymous
 * CommandAdapter or a named inner command class. That command's body fetches the service with
 * getService() and makes the one matching remote call. Methods that return a value read it back
 * from the command object after execute returns, so the command instance is both the unit of work
 * and the carrier of its result. The remote object is located by retrieve(), which looks it up
 * under the REGISTRY / RegistryService names and narrows it to the registry type.
 */
package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.NA_REGISTRY.KeyValuePair;
import com.sybero.CORBA.NA_REGISTRY.NA_RegistryService;
import com.sybero.CORBA.NA_REGISTRY.NA_RegistryServiceHelper;
import com.sybero.CORBA.util.RuntimeCredentialException;

import java.util.Arrays;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

/**
 * Corba activity wrapper for NA_RegistryService
 */
public class RegistryStub extends Stub.DefaultStub<NA_RegistryService> implements NA_RegistryService {

    /**
     * Integer mode codes 0 to 3 exposed as public constants; SetMode and SetModeAndStore take a
     * mode as a plain int and forward it without any range check here, so a caller can pass values
     * outside 0..3.
     */
    public static final int MODE_READ_THROUGH = 0;
    public static final int MODE_WRITE_THROUGH = 1;
    public static final int MODE_WRITE_ON_SHUTDOWN = 2;
    public static final int MODE_TRANSIENT = 3;

    /**
     * Used only by toString; retrieve() passes the same two names as string literals, so editing
     * this array alone does not change which object is looked up.
     */
    protected static final String[] REGISTRY_CONTEXT = new String[]{"REGISTRY", "RegistryService"};

    /**
     * Both collaborators go straight to DefaultStub; this constructor does no lookup of its own,
     * and the remote service is reached later through getService().
     */
    public RegistryStub(CORBARecovery corbaRecovery, CommandExecutor commandExecutor) {
        super(corbaRecovery, commandExecutor);
    }

    /**
     * Gives the runtime class's simple name followed by the context path, e.g.
     * "RegistryStub[REGISTRY, RegistryService]"; a subclass shows its own simple name instead.
     */
    public String toString() {
        return getClass().getSimpleName() + Arrays.toString(REGISTRY_CONTEXT);
    }
    // Corba activity

    protected NA_RegistryService retrieve() throws RuntimeCredentialException, SystemException, UserException {
        // A null lookup result is returned as null without calling narrow; otherwise the generic
        // CORBA reference is narrowed to the registry interface.
        org.omg.CORBA.Object reg = find("REGISTRY", "RegistryService");
        return reg == null ? null : NA_RegistryServiceHelper.narrow(reg);
    }

    /**
     * Every command body calls this inside its invoke/execute, at run time rather than when the
     * command is built, so each attempt uses whatever the inherited get() supplies at that moment.
     */
    protected NA_RegistryService getService() throws RuntimeCredentialException, SystemException, UserException {
        return get();
    }

    // wrapper methods

    public long GetInt64(final String key, final int default_value) throws NA_Exception {
        // Value-returning variant: the anonymous CommandAdapter returns the remote result from
        // execute(), and getResult() is read only after execute(this, command) has finished; the
        // parameters are final because the anonymous class captures them.
        CommandAdapter<Long> command = new CommandAdapter<Long>() {
            public Long execute() throws Exception {
                return getService().GetInt64(key, default_value);
            }
        };
        // Must run before getResult(); reading the result first would return whatever the adapter
        // holds before the remote call has been made.
        execute(this, command);
        return command.getResult();
    }

    public void SetInt64(final String key, final long int_value, final int default_value, final boolean create_if_needed) throws NA_Exception {
        // Void calls use an anonymous Command whose invoke() makes the remote call and keeps
        // nothing, so there is no result to read back.
        execute(this, new Command() {
            protected void invoke() throws Exception {
                getService().SetInt64(key, int_value, default_value, create_if_needed);
            }
        });
    }

    public void CreateInt64(final String key, final long value, final int default_value, final boolean strip_whitespace) throws NA_Exception {
        execute(this, new Command() {
            protected void invoke() throws Exception {
                getService().CreateInt64(key, value, default_value, strip_whitespace);
            }
        });
    }

    public void SetOrCreateString(final String key, final String string_value) throws NA_Exception {
        execute(this, new Command() {
            protected void invoke() throws Exception {
                getService().SetOrCreateString(key, string_value);
            }
        });
    }

    public void SetOrCreateInt(final String key, final int int_value, final int default_value, final boolean strip_whitespace) throws NA_Exception {
        execute(this, new Command() {
            protected void invoke() throws Exception {
                getService().SetOrCreateInt(key, int_value, default_value, strip_whitespace);
            }
        });
    }

    public void SetOrCreateInt64(final String key, final long int_value, final int default_value, final boolean strip_whitespace) throws NA_Exception {
        execute(this, new Command() {
            protected void invoke() throws Exception {
                getService().SetOrCreateInt64(key, int_value, default_value, strip_whitespace);
            }
        });
    }

    public void SetOrCreateDouble(final String key, final double double_value) throws NA_Exception {
        execute(this, new Command() {
            protected void invoke() throws Exception {
                getService().SetOrCreateDouble(key, double_value);
            }
        });
    }

    /**
     * Same adapter pattern as GetInt64; the long[] returned is whatever the remote
     * getInt64Sequence returns, handed to the caller unchanged.
     */
    public long[] getInt64Sequence(final String key, final String lineTerminator) throws NA_Exception {
        CommandAdapter<long[]> command = new CommandAdapter<long[]>() {
            public long[] execute() throws Exception {
                return getService().getInt64Sequence(key, lineTerminator);
            }
        };
        execute(this, command);
        return command.getResult();
    }

    /**
     * The anonymous command captures the caller's longs array reference, not a copy, so changing
     * that array before the call runs changes what is sent.
     */
    public void SetInt64Sequence(final String key, final long[] longs, final String lineTerminator) throws NA_Exception {
        execute(this, new Command() {
            protected void invoke() throws Exception {
                getService().SetInt64Sequence(key, longs, lineTerminator);
            }
        });
    }

    public void CreateInt64Sequence(final String key, final long[] longs, final String lineTerminator) throws NA_Exception {
        execute(this, new Command() {
            protected void invoke() throws Exception {
                getService().CreateInt64Sequence(key, longs, lineTerminator);
            }
        });
    }
    // wrapper classes

    protected static abstract class KeyedCommand extends Command {

        /**
         * Final, so the key that appears in the description always matches the key that invoke
         * sends.
         */
        protected final String key;

        /**
         * Static base so it holds only the key; the concrete subclasses are inner classes because
         * their invoke needs the enclosing stub's getService().
         */
        public KeyedCommand(String key) {
            this.key = key;
        }

        /**
         * Appends the key in parentheses to the inherited description, e.g. key "a/b" yields the
         * parent text followed by "(a/b)"; commands extending Command directly do not get this
         * suffix.
         */
        protected String createDescription(Class c) {
            return super.createDescription(c) + "(" + key + ")";
        }
    }

    /**
     * Inner, not static, so invoke can reach the enclosing stub's getService(); GetList reads
     * result after execute returns.
     */
    protected class GetListCommand extends KeyedCommand {
        protected String[] result;

        protected GetListCommand(String key) {
            super(key);
        }

        public void invoke() throws Exception {
            result = getService().GetList(key);
        }
    }

    public String[] GetList(String key) throws NA_Exception {
        GetListCommand command = new GetListCommand(key);
        execute(this, command);
        // If invoke never assigned result, the field's Java default null is returned.
        return command.result;
    }

    protected class RemoveCommand extends KeyedCommand {

        protected RemoveCommand(String key) {
            super(key);
        }

        public void invoke() throws Exception {
            getService().Remove(key);
        }
    }

    public void Remove(String key) throws NA_Exception {
        execute(this, new RemoveCommand(key));
    }

    /**
     * result starts as false, so DoesExist returns false whenever invoke did not complete an
     * assignment.
     */
    protected class DoesExistCommand extends KeyedCommand {
        protected boolean result;

        protected DoesExistCommand(String key) {
            super(key);
        }

        public void invoke() throws Exception {
            result = getService().DoesExist(key);
        }
    }

    public boolean DoesExist(String key) throws NA_Exception {
        DoesExistCommand command = new DoesExistCommand(key);
        execute(this, command);
        return command.result;
    }

    /**
     * Extends Command rather than KeyedCommand, so its description carries no key; the same holds
     * for every other command here that stores its own key field.
     */
    protected class CreateDoubleCommand extends Command {
        protected String key;
        protected double value;

        protected CreateDoubleCommand(String key, double value) {
            this.key = key;
            this.value = value;
        }

        public void invoke() throws Exception {
            getService().CreateDouble(key, value);
        }
    }

    public void CreateDouble(String key, double value) throws NA_Exception {
        execute(this, new CreateDoubleCommand(key, value));
    }

    protected class SetDoubleCommand extends Command {
        protected String key;
        protected double value;

        protected SetDoubleCommand(String key, double value) {
            this.key = key;
            this.value = value;
        }

        public void invoke() throws Exception {
            getService().SetDouble(key, value);
        }
    }

    public void SetDouble(String key, double value) throws NA_Exception {
        execute(this, new SetDoubleCommand(key, value));
    }

    protected class GetDoubleCommand extends Command {
        protected String key;
        protected double result;

        protected GetDoubleCommand(String key) {
            this.key = key;
        }

        public void invoke() throws Exception {
            result = getService().GetDouble(key);
        }
    }

    public double GetDouble(String key) throws NA_Exception {
        GetDoubleCommand command = new GetDoubleCommand(key);
        execute(this, command);
        return command.result;
    }

    /**
     * value, base and prefix are forwarded unchanged in that order to CreateInt; nothing is
     * validated here.
     */
    protected class CreateIntCommand extends Command {
        protected String key;
        protected int value;
        protected int base;
        protected boolean prefix;

        protected CreateIntCommand(String key, int value, int base, boolean prefix) {
            this.key = key;
            this.value = value;
            this.base = base;
            this.prefix = prefix;
        }

        public void invoke() throws Exception {
            getService().CreateInt(key, value, base, prefix);
        }
    }

    public void CreateInt(String key, int value, int base, boolean prefix) throws NA_Exception {
        execute(this, new CreateIntCommand(key, value, base, prefix));
    }

    protected class SetIntCommand extends Command {
        protected String key;
        protected int value;
        protected int base;
        protected boolean prefix;

        protected SetIntCommand(String key, int value, int base, boolean prefix) {
            this.key = key;
            this.value = value;
            this.base = base;
            this.prefix = prefix;
        }

        public void invoke() throws Exception {
            getService().SetInt(key, value, base, prefix);
        }
    }

    public void SetInt(String key, int value, int base, boolean prefix) throws NA_Exception {
        execute(this, new SetIntCommand(key, value, base, prefix));
    }

    /**
     * base is forwarded with the key so the remote side interprets the stored integer; result
     * defaults to 0 if never assigned.
     */
    protected class GetIntCommand extends Command {
        protected String key;
        protected int base;
        protected int result;

        protected GetIntCommand(String key, int base) {
            this.key = key;
            this.base = base;
        }

        public void invoke() throws Exception {
            result = getService().GetInt(key, base);
        }
    }

    public int GetInt(String key, int base) throws NA_Exception {
        GetIntCommand command = new GetIntCommand(key, base);
        execute(this, command);
        return command.result;
    }

    protected class CreateStringCommand extends KeyedCommand {
        protected String value;

        protected CreateStringCommand(String key, String value) {
            super(key);
            this.value = value;
        }

        public void invoke() throws Exception {
            getService().CreateString(key, value);
        }
    }

    public void CreateString(String key, String value) throws NA_Exception {
        execute(this, new CreateStringCommand(key, value));
    }

    protected class SetStringCommand extends KeyedCommand {
        protected String value;

        protected SetStringCommand(String key, String value) {
            super(key);
            this.value = value;
        }

        public void invoke() throws Exception {
            getService().SetString(key, value);
        }
    }

    public void SetString(String key, String value) throws NA_Exception {
        execute(this, new SetStringCommand(key, value));
    }

    /**
     * One-argument form always asks for whitespace stripping by passing true to the two-argument
     * GetString.
     */
    public String GetString(String key) throws NA_Exception {
        return GetString(key, true);
    }

    /**
     * strip is sent as the second argument of the remote GetString; a KeyedCommand, so its
     * description includes the key.
     */
    protected class GetStringCommand extends KeyedCommand {
        protected boolean strip;
        protected String result;

        protected GetStringCommand(String key, boolean strip) {
            super(key);
            this.strip = strip;
        }

        public void invoke() throws Exception {
            result = getService().GetString(key, strip);
        }
    }

    public String GetString(String key, boolean strip_whitespace) throws NA_Exception {
        GetStringCommand command = new GetStringCommand(key, strip_whitespace);
        execute(this, command);
        return command.result;
    }

    /**
     * Holds the caller's array reference and separator; both go to CreateStringSequence unchanged
     * when invoke runs.
     */
    protected class CreateStringSequenceCommand extends Command {
        protected String key;
        protected String[] value;
        protected String separator;

        protected CreateStringSequenceCommand(String key, String[] value, String separator) {
            this.key = key;
            this.value = value;
            this.separator = separator;
        }

        public void invoke() throws Exception {
            getService().CreateStringSequence(key, value, separator);
        }
    }

    public void CreateStringSequence(String key, String[] value, String separator) throws NA_Exception {
        execute(this, new CreateStringSequenceCommand(key, value, separator));
    }

    protected class SetStringSequenceCommand extends Command {
        protected String key;
        protected String[] value;
        protected String separator;

        protected SetStringSequenceCommand(String key, String[] value, String separator) {
            this.key = key;
            this.value = value;
            this.separator = separator;
        }

        public void invoke() throws Exception {
            getService().SetStringSequence(key, value, separator);
        }
    }

    public void SetStringSequence(String key, String[] value, String separator) throws NA_Exception {
        execute(this, new SetStringSequenceCommand(key, value, separator));
    }

    /**
     * Calls the remote getStringSequence with the given delimiter; result stays null if invoke
     * never assigns it.
     */
    protected class GetStringSequenceCommand extends Command {
        protected String key;
        protected String delim;
        protected String[] result;

        protected GetStringSequenceCommand(String key, String delim) {
            this.key = key;
            this.delim = delim;
        }

        public void invoke() throws Exception {
            result = getService().getStringSequence(key, delim);
        }
    }

    public String[] getStringSequence(String key, String delim) throws NA_Exception {
        GetStringSequenceCommand command = new GetStringSequenceCommand(key, delim);
        execute(this, command);
        return command.result;
    }

    /**
     * Same shape as the string-sequence create command, but for int[] values.
     */
    protected class CreateIntSequenceCommand extends Command {
        protected String key;
        protected int[] value;
        protected String separator;

        protected CreateIntSequenceCommand(String key, int[] value, String separator) {
            this.key = key;
            this.value = value;
            this.separator = separator;
        }

        public void invoke() throws Exception {
            getService().CreateIntSequence(key, value, separator);
        }
    }

    public void CreateIntSequence(String key, int[] value, String separator) throws NA_Exception {
        execute(this, new CreateIntSequenceCommand(key, value, separator));
    }

    protected class SetIntSequenceCommand extends Command {
        protected String key;
        protected int[] value;
        protected String separator;

        protected SetIntSequenceCommand(String key, int[] value, String separator) {
            this.key = key;
            this.value = value;
            this.separator = separator;
        }

        public void invoke() throws Exception {
            getService().SetIntSequence(key, value, separator);
        }
    }

    public void SetIntSequence(String key, int[] value, String separator) throws NA_Exception {
        execute(this, new SetIntSequenceCommand(key, value, separator));
    }

    /**
     * result is the int[] returned by the remote getIntSequence, handed to the caller as is.
     */
    protected class GetIntSequenceCommand extends Command {
        protected String key;
        protected String delim;
        protected int[] result;

        protected GetIntSequenceCommand(String key, String delim) {
            this.key = key;
            this.delim = delim;
        }

        public void invoke() throws Exception {
            result = getService().getIntSequence(key, delim);
        }
    }

    public int[] getIntSequence(String key, String delim) throws NA_Exception {
        GetIntSequenceCommand command = new GetIntSequenceCommand(key, delim);
        execute(this, command);
        return command.result;
    }

    /**
     * Same shape as the other sequence commands, but for double[] values.
     */
    protected class CreateDoubleSequenceCommand extends Command {
        protected String key;
        protected double[] value;
        protected String separator;

        protected CreateDoubleSequenceCommand(String key, double[] value, String separator) {
            this.key = key;
            this.value = value;
            this.separator = separator;
        }

        public void invoke() throws Exception {
            getService().CreateDoubleSequence(key, value, separator);
        }
    }

    public void CreateDoubleSequence(String key, double[] value, String separator) throws NA_Exception {
        execute(this, new CreateDoubleSequenceCommand(key, value, separator));
    }

    protected class SetDoubleSequenceCommand extends Command {
        protected String key;
        protected double[] value;
        protected String separator;

        protected SetDoubleSequenceCommand(String key, double[] value, String separator) {
            this.key = key;
            this.value = value;
            this.separator = separator;
        }

        public void invoke() throws Exception {
            getService().SetDoubleSequence(key, value, separator);
        }
    }

    public void SetDoubleSequence(String key, double[] value, String separator) throws NA_Exception {
        execute(this, new SetDoubleSequenceCommand(key, value, separator));
    }

    protected class GetDoubleSequenceCommand extends Command {
        protected String key;
        protected String delim;
        protected double[] result;

        protected GetDoubleSequenceCommand(String key, String delim) {
            this.key = key;
            this.delim = delim;
        }

        public void invoke() throws Exception {
            result = getService().getDoubleSequence(key, delim);
        }
    }

    public double[] getDoubleSequence(String key, String delim) throws NA_Exception {
        GetDoubleSequenceCommand command = new GetDoubleSequenceCommand(key, delim);
        execute(this, command);
        return command.result;
    }

    /**
     * Per-key variant; SyncAllCommand below covers the whole registry with no key.
     */
    protected class SyncCommand extends Command {
        protected String key;

        protected SyncCommand(String key) {
            this.key = key;
        }

        public void invoke() throws Exception {
            getService().Sync(key);
        }
    }

    public void Sync(String key) throws NA_Exception {
        execute(this, new SyncCommand(key));
    }

    /**
     * Per-key counterpart of FlushAllCommand; forwards only the key.
     */
    protected class FlushCommand extends Command {
        protected String key;

        protected FlushCommand(String key) {
            this.key = key;
        }

        public void invoke() throws Exception {
            getService().Flush(key);
        }
    }

    public void Flush(String key) throws NA_Exception {
        execute(this, new FlushCommand(key));
    }

    /**
     * If result is never assigned it reads 0, the same value as MODE_READ_THROUGH, so a missing
     * result cannot be told apart from that mode by value alone.
     */
    protected class GetModeCommand extends Command {
        protected String key;
        protected int result;

        protected GetModeCommand(String key) {
            this.key = key;
        }

        public void invoke() throws Exception {
            result = getService().GetMode(key);
        }
    }

    public int GetMode(String key) throws NA_Exception {
        GetModeCommand command = new GetModeCommand(key);
        execute(this, command);
        return command.result;
    }

    /**
     * Forwards the int mode as given; the MODE_ constants above are the named values a caller can
     * pass.
     */
    protected class SetModeCommand extends Command {
        protected String key;
        protected int value;

        protected SetModeCommand(String key, int value) {
            this.key = key;
            this.value = value;
        }

        public void invoke() throws Exception {
            getService().SetMode(key, value);
        }
    }

    public void SetMode(String key, int value) throws NA_Exception {
        execute(this, new SetModeCommand(key, value));
    }

    /**
     * Returns the remote store code as a plain int; unlike modes, no named constants are declared
     * here for it.
     */
    protected class GetStoreCommand extends Command {
        protected String key;
        protected int result;

        protected GetStoreCommand(String key) {
            this.key = key;
        }

        public void invoke() throws Exception {
            result = getService().GetStore(key);
        }
    }

    public int GetStore(String key) throws NA_Exception {
        GetStoreCommand command = new GetStoreCommand(key);
        execute(this, command);
        return command.result;
    }

    /**
     * All five values are passed positionally to SetModeAndStore, so keep the field order in
     * invoke matching the remote signature.
     */
    protected class SetModeAndStoreCommand extends Command {
        protected String key;
        protected int newMode;
        protected int newStore;
        protected String prefix;
        protected String location;

        protected SetModeAndStoreCommand(String key, int newMode, int newStore, String prefix, String location) {
            this.key = key;
            this.newMode = newMode;
            this.newStore = newStore;
            this.prefix = prefix;
            this.location = location;
        }

        public void invoke() throws Exception {
            getService().SetModeAndStore(key, newMode, newStore, prefix, location);
        }
    }

    public void SetModeAndStore(String key, int newMode, int newStore, String prefix, String location) throws NA_Exception {
        execute(this, new SetModeAndStoreCommand(key, newMode, newStore, prefix, location));
    }

    /**
     * Takes no arguments, so its description is the plain inherited one.
     */
    protected class SyncAllCommand extends Command {
        public void invoke() throws Exception {
            getService().SyncAll();
        }
    }

    public void SyncAll() throws NA_Exception {
        execute(this, new SyncAllCommand());
    }

    protected class FlushAllCommand extends Command {
        public void invoke() throws Exception {
            getService().FlushAll();
        }
    }

    public void FlushAll() throws NA_Exception {
        execute(this, new FlushAllCommand());
    }

    /**
     * Forwards a no-argument Reset to the remote service; nothing is kept on this side.
     */
    protected class ResetCommand extends Command {

        public void invoke() throws Exception {
            getService().Reset();
        }
    }

    public void Reset() throws NA_Exception {
        execute(this, new ResetCommand());
    }

    /**
     * The three flags are sent to ReadKeys in the order atomic, strip, abort; the fields are
     * package-private and set only by the constructor.
     */
    protected class ReadKeysCommand extends Command {
        String[] keys;
        boolean do_as_atomic_operation;
        boolean strip_whitespace;
        boolean abort_if_not_exists;

        protected KeyValuePair[] result;

        protected ReadKeysCommand(
                String[] keys,
                boolean do_as_atomic_operation,
                boolean strip_whitespace,
                boolean abort_if_not_exists) throws NA_Exception {
            this.keys = keys;
            this.do_as_atomic_operation = do_as_atomic_operation;
            this.strip_whitespace = strip_whitespace;
            this.abort_if_not_exists = abort_if_not_exists;
        }

        public void invoke() throws Exception {
            result = getService().ReadKeys(keys, do_as_atomic_operation, strip_whitespace, abort_if_not_exists);
        }
    }

    /**
     * The returned array is whatever ReadKeysCommand stored, or null if invoke did not assign it.
     */
    public KeyValuePair[] ReadKeys(String keys[], boolean do_as_atomic_operation, boolean strip_whitespace, boolean abort_if_not_exists) throws NA_Exception {
        ReadKeysCommand command = new ReadKeysCommand(keys, do_as_atomic_operation, strip_whitespace, abort_if_not_exists);
        execute(this, command);
        return command.result;
    }

    /**
     * Flags go to WriteKeys in the order atomic, create, abort; key_values is the caller's array
     * reference.
     */
    protected class WriteKeysCommand extends Command {
        KeyValuePair[] key_values;
        boolean do_as_atomic_operation;
        boolean create_if_not_exists;
        boolean abort_if_exists;

        protected WriteKeysCommand(
                KeyValuePair[] key_values,
                boolean do_as_atomic_operation,
                boolean create_if_not_exists,
                boolean abort_if_exists) throws NA_Exception {
            this.key_values = key_values;
            this.do_as_atomic_operation = do_as_atomic_operation;
            this.create_if_not_exists = create_if_not_exists;
            this.abort_if_exists = abort_if_exists;
        }

        public void invoke() throws Exception {
            getService().WriteKeys(key_values, do_as_atomic_operation, create_if_not_exists, abort_if_exists);
        }
    }

    @Override
    public void WriteKeys(KeyValuePair[] key_values, boolean do_as_atomic_operation, boolean create_if_not_exists, boolean abort_if_exists) throws NA_Exception {
        execute(this, new WriteKeysCommand(key_values, do_as_atomic_operation, create_if_not_exists, abort_if_exists));
    }

}
