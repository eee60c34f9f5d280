/*
 * Wraps each operation of the remote stream configure interface in a small Command object, so
 * every call goes through Stub's shared execute path instead of straight to the CORBA reference.
 * Each public method builds a command holding its arguments and hands it to execute, or to
 * executePromiscuous for the generation-checked calls. Getters then read back the result field
 * that the command's invoke filled in. Each invoke calls getStream, which casts what get returns
 * to the stream interface; retrieve narrows the looked-up service to that interface. When
 * execution fails with a checked exception that is only logged, getters return their field's
 * default: 0, 0.0, false or null.
 */
package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommand;
import com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescription;
import com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValue;
import com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommand;
import com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandHelper;
import com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStartEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStopEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_WrongGeneration;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.util.RuntimeCredentialException;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

@SuppressWarnings("unchecked")
public class StreamConfigureCommandStub extends ConfigureCommandStub implements NA_StreamConfigureCommand {

    public StreamConfigureCommandStub(CORBARecovery recovery, CommandExecutor executor, String unc) {
        super(recovery, executor, unc);
    }

    /**
     * Returns null without narrowing when getService yields no object; otherwise it narrows the
     * object to the stream interface, the type that getStream later casts to.
     */
    @Override
    protected NA_ConfigureCommand retrieve() throws RuntimeCredentialException, SystemException, NA_Exception {
        final org.omg.CORBA.Object object = getService();
        return object == null ? null : NA_StreamConfigureCommandHelper.narrow(object);
    }

    /**
     * Calls get again on every invoke rather than keeping a local copy. A failed cast would raise
     * ClassCastException, a RuntimeException, which execute rethrows to the caller unchanged.
     */
    protected NA_StreamConfigureCommand getStream() throws RuntimeCredentialException, SystemException, UserException {
        return (NA_StreamConfigureCommand) get();
    }

    /**
     * Carries the unc argument into invoke and keeps the returned stream number in result for
     * GetStreamNumber to read once execute returns.
     */
    protected class GetStreamNumberCommand extends Command {

        protected String unc;
         protected int result;

        protected GetStreamNumberCommand(String unc) {
            this.unc = unc;
        }

        @Override
        public void invoke() throws Exception {
            result = getStream().GetStreamNumber(unc);
        }
    }

    @Override
    public int GetStreamNumber(String unc) throws NA_Exception {
        GetStreamNumberCommand command = new GetStreamNumberCommand(unc);
        execute(this, command);
        return command.result;
    }

 /**
  * Setter commands have no result field, so their public methods return nothing and, when execute
  * only logs a failure, return normally.
  */
 protected class SetStartCommand extends Command {

        protected int stream;
         protected boolean start;

        protected SetStartCommand(int stream, boolean start) {
            this.stream = stream;
	    this.start = start;
        }

        @Override
        public void invoke() throws Exception {
            getStream().SetStart(stream, start);
        }
    }

    @Override
    public void SetStart(int stream, boolean start) throws NA_Exception {
        execute(this, new SetStartCommand(stream, start));
    }

    /**
     * The boolean result defaults to false, so GetStarted reports false both for a stopped stream
     * and for a call whose checked failure was logged.
     */
    protected class GetStartedCommand extends Command {

        protected int stream;
         protected boolean result;

        protected GetStartedCommand(int stream) {
            this.stream = stream;
        }

        @Override
        public void invoke() throws Exception {
            result = getStream().GetStarted(stream);
        }
    }

    @Override
    public boolean GetStarted(int stream) throws NA_Exception {
        GetStartedCommand command = new GetStartedCommand(stream);
        execute(this, command);
        return command.result;
    }

    /**
     * Keeps the AutoStartEnum reference as given and passes it through to the remote SetAutoStart
     * without checking it.
     */
    protected class SetAutoStartCommand extends Command {

        protected int stream;
         protected AutoStartEnum auto_start;

        protected SetAutoStartCommand(int stream, AutoStartEnum auto_start) {
            this.stream = stream;
	    this.auto_start = auto_start;
        }

        @Override
        public void invoke() throws Exception {
            getStream().SetAutoStart(stream, auto_start);
        }
    }

    @Override
    public void SetAutoStart(int stream, AutoStartEnum auto_start) throws NA_Exception {
        execute(this, new SetAutoStartCommand(stream, auto_start));
    }

    protected class GetAutoStartCommand extends Command {

        protected int stream;
         protected AutoStartEnum result;

        protected GetAutoStartCommand(int stream) {
            this.stream = stream;
        }

        @Override
        public void invoke() throws Exception {
            result = getStream().GetAutoStart(stream);
        }
    }

    @Override
    public AutoStartEnum GetAutoStart(int stream) throws NA_Exception {
        GetAutoStartCommand command = new GetAutoStartCommand(stream);
        execute(this, command);
        return command.result;
    }

    protected class SetAutoStopCommand extends Command {

        protected int stream;
         protected AutoStopEnum auto_stop;

        protected SetAutoStopCommand(int stream, AutoStopEnum auto_stop) {
            this.stream = stream;
	    this.auto_stop = auto_stop;
        }

        @Override
        public void invoke() throws Exception {
            getStream().SetAutoStop(stream, auto_stop);
        }
    }

    @Override
    public void SetAutoStop(int stream, AutoStopEnum auto_stop) throws NA_Exception {
        execute(this, new SetAutoStopCommand(stream, auto_stop));
    }

    /**
     * Same shape as GetAutoStartCommand; result stays null unless the remote GetAutoStop returns.
     */
    protected class GetAutoStopCommand extends Command {

        protected int stream;
         protected AutoStopEnum result;

        protected GetAutoStopCommand(int stream) {
            this.stream = stream;
        }

        @Override
        public void invoke() throws Exception {
            result = getStream().GetAutoStop(stream);
        }
    }

    @Override
    public AutoStopEnum GetAutoStop(int stream) throws NA_Exception {
        GetAutoStopCommand command = new GetAutoStopCommand(stream);
        execute(this, command);
        return command.result;
    }

    /**
     * The channel count is forwarded as given; any range rule is up to the remote side, which may
     * answer with an NA_Exception.
     */
    protected class SetChannelCountCommand extends Command {

        protected int stream;
         protected int count;

        protected SetChannelCountCommand(int stream, int count) {
            this.stream = stream;
	    this.count = count;
        }

        @Override
        public void invoke() throws Exception {
            getStream().SetChannelCount(stream, count);
        }
    }

    @Override
    public void SetChannelCount(int stream, int count) throws NA_Exception {
        execute(this, new SetChannelCountCommand(stream, count));
    }

    protected class GetChannelCountCommand extends Command {

        protected int stream;
         protected int result;

        protected GetChannelCountCommand(int stream) {
            this.stream = stream;
        }

        @Override
        public void invoke() throws Exception {
            result = getStream().GetChannelCount(stream);
        }
    }

    @Override
    public int GetChannelCount(int stream) throws NA_Exception {
        GetChannelCountCommand command = new GetChannelCountCommand(stream);
        execute(this, command);
        return command.result;
    }

    /**
     * The sample time travels as a double; no conversion or rounding is done here.
     */
    protected class SetSampleTimeCommand extends Command {

        protected int stream;
         protected double time;

        protected SetSampleTimeCommand(int stream, double time) {
            this.stream = stream;
	    this.time = time;
        }

        @Override
        public void invoke() throws Exception {
            getStream().SetSampleTime(stream, time);
        }
    }

    @Override
    public void SetSampleTime(int stream, double time) throws NA_Exception {
        execute(this, new SetSampleTimeCommand(stream, time));
    }

     protected class GetSampleTimeCommand extends Command {

        protected int stream;
         protected double result;

        protected GetSampleTimeCommand(int stream) {
            this.stream = stream;
        }

        @Override
        public void invoke() throws Exception {
            result = getStream().GetSampleTime(stream);
        }
    }

    @Override
    public double GetSampleTime(int stream) throws NA_Exception {
        GetSampleTimeCommand command = new GetSampleTimeCommand(stream);
        execute(this, command);
        return command.result;
    }

    /**
     * Both counters below read an int from the remote side; neither caches it, so each call is a
     * fresh remote invocation.
     */
    protected class GetCountCommand extends Command {

        protected int stream;
         protected int result;

        protected GetCountCommand(int stream) {
            this.stream = stream;
        }

        @Override
        public void invoke() throws Exception {
            result = getStream().GetCount(stream);
        }
    }

    @Override
    public int GetCount(int stream) throws NA_Exception {
        GetCountCommand command = new GetCountCommand(stream);
        execute(this, command);
        return command.result;
    }

    protected class GetErrorCountCommand extends Command {

        protected int stream;
         protected int result;

        protected GetErrorCountCommand(int stream) {
            this.stream = stream;
        }

        @Override
        public void invoke() throws Exception {
            result = getStream().GetErrorCount(stream);
        }
    }

    @Override
    public int GetErrorCount(int stream) throws NA_Exception {
        GetErrorCountCommand command = new GetErrorCountCommand(stream);
        execute(this, command);
        return command.result;
    }

    /**
     * Only the remote side changes its counter; nothing here tracks the error count, so
     * GetErrorCount must be called again to see the effect.
     */
    protected class ClearErrorCountCommand extends Command {

        protected int stream;

        protected ClearErrorCountCommand(int stream) {
            this.stream = stream;
        }

        @Override
        public void invoke() throws Exception {
            getStream().ClearErrorCount(stream);
        }
    }

    @Override
    public void ClearErrorCount(int stream) throws NA_Exception {
        execute(this, new ClearErrorCountCommand(stream));
    }

    /**
     * The result is a double as returned by the remote GetBufferMemoryInUse, 0.0 on a logged
     * failure.
     */
    protected class GetBufferMemoryInUseCommand extends Command {

        protected int stream;
         protected double result;

        protected GetBufferMemoryInUseCommand(int stream) {
            this.stream = stream;
        }

        @Override
        public void invoke() throws Exception {
            result = getStream().GetBufferMemoryInUse(stream);
        }
    }

    @Override
    public double GetBufferMemoryInUse(int stream) throws NA_Exception {
        GetBufferMemoryInUseCommand command = new GetBufferMemoryInUseCommand(stream);
        execute(this, command);
        return command.result;
    }

    /**
     * The StreamEnum value passes through unchanged; a null type is not rejected before the remote
     * call.
     */
    protected class SetStreamTypeCommand extends Command {

        protected int stream;
        protected StreamEnum type;

        protected SetStreamTypeCommand(int stream, StreamEnum type) {
            this.stream = stream;
            this.type = type;
        }

        @Override
        public void invoke() throws Exception {
            getStream().SetStreamType(stream, type);
        }
    }

    @Override
    public void SetStreamType(int stream, StreamEnum type) throws NA_Exception {
        execute(this, new SetStreamTypeCommand(stream, type));
    }

    protected class GetStreamTypeCommand extends Command {

        protected int stream;
        protected StreamEnum result;

        protected GetStreamTypeCommand(int stream) {
            this.stream = stream;
        }

        @Override
        public void invoke() throws Exception {
            result = getStream().GetStreamType(stream);
        }
    }

    @Override
    public StreamEnum GetStreamType(int stream) throws NA_Exception {
        GetStreamTypeCommand command = new GetStreamTypeCommand(stream);
        execute(this, command);
        return command.result;
    }

    /**
     * The caller's IntHolder is handed straight to the remote call, so the generation it receives
     * lands in the holder the caller passed in. That generation is the one GetStatusValues and
     * ResetStatusValues later send back.
     */
    protected class GetStatusDescriptionsCommand extends Command {

        protected int stream;
        protected IntHolder generationHolder;
        NA_StatusDescription[] result;

        protected GetStatusDescriptionsCommand(int stream, IntHolder generationHolder) {
            this.stream = stream;
            this.generationHolder = generationHolder;
        }

        @Override
        public void invoke() throws Exception {
            result = getStream().GetStatusDescriptions(stream, generationHolder);
        }
    }

    @Override
    public NA_StatusDescription[] GetStatusDescriptions(int stream, IntHolder generationHolder) throws NA_Exception {
        GetStatusDescriptionsCommand command = new GetStatusDescriptionsCommand(stream, generationHolder);
        execute(this, command);
        return command.result;
    }

    /**
     * Sends the caller's generation with the request; a mismatch is reported by the remote side as
     * NA_WrongGeneration.
     */
    protected class GetStatusValuesCommand extends Command {

        protected int stream;
        protected int generation;
        NA_StatusValue[] result;

        protected GetStatusValuesCommand(int stream, int generation) {
            this.stream = stream;
            this.generation = generation;
        }

        @Override
        public void invoke() throws Exception {
            result = getStream().GetStatusValues(stream, generation);
        }
    }

    @Override
    public NA_StatusValue[] GetStatusValues(int stream, int generation) throws NA_Exception, NA_WrongGeneration {
        GetStatusValuesCommand command = new GetStatusValuesCommand(stream, generation);
        try {
            executePromiscuous(this, command);
        } catch (NA_WrongGeneration e) {
            throw e;
        } catch (UserException e) {
            log(command, e);
        }
        return command.result;
    }

    protected class ResetStatusValuesCommand extends Command {

        protected int stream;
        protected int generation;
        /**
         * The indices array reference is kept and sent as is, so changes the caller makes to it
         * before invoke runs are what the remote side sees.
         */
        protected int[] indices;

        protected ResetStatusValuesCommand(int stream, int generation, int[] indices) {
            this.stream = stream;
            this.generation = generation;
            this.indices = indices;
        }

        @Override
        public void invoke() throws Exception {
            getStream().ResetStatusValues(stream, generation, indices);
        }
    }

    @Override
    public void ResetStatusValues(int stream, int generation, int[] indices) throws NA_Exception, NA_WrongGeneration {
        ResetStatusValuesCommand command = new ResetStatusValuesCommand(stream, generation, indices);
        try {
            executePromiscuous(this, command);
        } catch (NA_WrongGeneration e) {
            throw e;
        } catch (UserException e) {
            log(command, e);
        }
    }

}
