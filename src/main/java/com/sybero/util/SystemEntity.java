/*
 * Reads an entity's state text and UNC list through a lazily created SystemStub, and turns remote
 * NA_Exception failures into RemotingException. Each distinct state text is wrapped once in a
 * cached SystemState. Its predicates test the text case-insensitively for safe mode, running or
 * self test.
 */
package com.sybero.util;

import com.sybero.CORBA.NA_CONTROL.NA_SystemPackage.NA_UNC;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.recovery.SystemStub;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.RemotingException;
import com.sybero.unc.NaUNC;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Pattern;

public class SystemEntity
{

    /**
     * Each call compiles a new pattern. asPredicate uses find, so the text matches wherever "safe
     * mode" appears, not only at its start.
     */
    public static Predicate<String> getSafeMode()
    {
        return Pattern.compile("safe mode.*", Pattern.CASE_INSENSITIVE).asPredicate();
    }

    public static Predicate<String> getNormalMode()
    {
        return Pattern.compile("running.*", Pattern.CASE_INSENSITIVE).asPredicate();
    }

    public static Predicate<String> getSelfTest()
    {
        return Pattern.compile("self test.*", Pattern.CASE_INSENSITIVE).asPredicate();
    }

    /**
     * Immutable holder of one raw state string; toString returns it unchanged.
     */
    public static class SystemState
    {

        public SystemState(String state)
        {
            this.state = state;
        }

        private final String state;

        public String getState()
        {
            return state;
        }

        @Override
        public String toString()
        {
            return getState();
        }

        public boolean isSafeMode()
        {
            return SystemEntity.getSafeMode().test(getState());
        }

        public boolean isNormal()
        {
            return SystemEntity.getNormalMode().test(getState());
        }

        public boolean getSelfTest()
        {
            return SystemEntity.getSelfTest().test(getState());
        }

    }

    public static final String PAGE_ONLINE_TARGET = "/natestp.txt";

    /**
     * Maps state text to its SystemState, so repeated reports of the same text return the same
     * instance.
     */
    private final Map<String, SystemState> states = Collections.synchronizedMap(new HashMap<>());
    private final ConfigurationUtilities.CORBASupport remotable;
    /**
     * Either passed to the stub constructor or built on first use by getStub from remotable.
     */
    private SystemStub stub = null;

    public SystemEntity(ConfigurationUtilities.CORBASupport remotable)
    {
        this.remotable = remotable;
    }

    /**
     * Passes a null remotable, so getStub never builds a stub and returns this one as given.
     */
    public SystemEntity(SystemStub stub)
    {
        this((ConfigurationUtilities.CORBASupport) null);
        this.stub = stub;
    }

    public SystemState getState() throws RemotingException
    {
        try
        {
            String stateText = getStub().GetEntityState();
            return states.computeIfAbsent(stateText, SystemState::new);
        } catch (NA_Exception ex)
        {
            throw new RemotingException(ex);
        }
    }

    public NaUNC[] getUncs() throws RemotingException
    {
        try
        {
            NA_UNC[] uncs = getStub().GetUNCList();
            // Wraps each NA_UNC in a NaUNC in the same order; an empty remote list gives an empty
            // array.
            NaUNC[] recovered = new NaUNC[uncs.length];
            for (int i = 0; i < recovered.length; i++)
            {
                recovered[i] = new NaUNC(uncs[i]);
            }

            return recovered;
        } catch (NA_Exception ex)
        {
            throw new RemotingException(ex);
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one stub. Returns null when neither a
     * stub nor remotable was supplied.
     */
    private synchronized SystemStub getStub()
    {
        if (stub == null && remotable != null)
        {
            stub = new SystemStub(remotable.getRecovery(), remotable.getExecutor());
        }

        return stub;
    }

    @FunctionalInterface
    public interface SystemStateProvider
    {

        SystemState getSystemState() throws RemotingException;
    }

}
