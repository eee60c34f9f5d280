/*
 * Stands in for the host's NA_ObjectFactory, obtained through retrieve and used through Command
 * objects passed to the inherited execute. retrieve asks CORBAUtils.find for the object on the
 * recovery agent's host, with a null path and the agent's ORB and credentials, then narrows it.
 * Each public method packs its arguments into a command whose invoke calls get() when it runs. For
 * queries, the command stores the answer, and the method returns it after execute.
 */
package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_AUTH.NA_ObjectFactory;
import com.sybero.CORBA.NA_AUTH.NA_ObjectFactoryHelper;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.util.CORBAUtils;
import com.sybero.CORBA.util.RuntimeCredentialException;

import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;

/**
 * Stand-in for the per-host NA_ObjectFactory service.
 *
 */
public class ObjectFactoryStub extends Stub.DefaultStub<NA_ObjectFactory> implements NA_ObjectFactory {

	public ObjectFactoryStub(CORBARecovery recovery, CommandExecutor executor) {
		super(recovery, executor);
	}


    /**
     * The text is the same for every instance and does not name the host.
     */
    @Override
    public String toString() {
        return "c_na " + NA_ObjectFactory.class.getSimpleName();
    }

    /**
     * A null from find is returned as null instead of being narrowed.
     */
    @Override
	protected NA_ObjectFactory retrieve() throws RuntimeCredentialException, SystemException {
		final ORB orb = recovery.getORB();
		final org.omg.CORBA.Object r = CORBAUtils.find(recovery.getHostName(), null, orb, recovery.getCredentials());
		return r == null ? null : NA_ObjectFactoryHelper.narrow(r);
	}

	protected class GetObjectCommand extends Command {

		protected String name;
		protected String credential;
		/**
		 * Holds the reference GetObject returns, or null if invoke never assigned it.
		 */
		protected org.omg.CORBA.Object result;

		protected GetObjectCommand(String name, String credential) {
			this.name = name;
			this.credential = credential;
		}

		@Override
		public void invoke() throws Exception {
			result = get().GetObject(name, credential);
		}
	}

	@Override
	public org.omg.CORBA.Object GetObject(String name, String credential) throws NA_Exception {
		final GetObjectCommand command = new GetObjectCommand(name, credential);
		execute(this, command);
		return command.result;
	}

	protected class GetObjectNamesCommand extends Command {

		protected String credential;
		protected String[] result;

		protected GetObjectNamesCommand(String credential) {
			this.credential = credential;
		}

		@Override
		public void invoke() throws Exception {
			result = get().GetObjectNames(credential);
		}
	}

	/**
	 * The array comes back exactly as the command stored it, and is null when invoke did not run
	 * to completion.
	 */
	@Override
	public String[] GetObjectNames(String credential) throws NA_Exception {
		final GetObjectNamesCommand command = new GetObjectNamesCommand(credential);
		execute(this, command);
		return command.result;
	}

	protected class VerifyPasswordCommand extends Command {

		protected String credential;
		protected boolean result;

		protected VerifyPasswordCommand(String credential) {
			this.credential = credential;
		}

		@Override
		public void invoke() throws Exception {
			result = get().VerifyPassword(credential);
		}
	}

	/**
	 * Returns false both when the remote call answers false and when execute returns without
	 * invoke setting result.
	 */
	@Override
	public boolean VerifyPassword(String credential) throws NA_Exception {
		final VerifyPasswordCommand command = new VerifyPasswordCommand(credential);
		execute(this, command);
		return command.result;
	}

	protected class ChangePasswordCommand extends Command {

		protected String credential;
		protected String user;
		protected String new_password;

		/**
		 * The arguments are forwarded to the remote ChangePassword in the same order: credential,
		 * user, new_password.
		 */
		protected ChangePasswordCommand(String credential, String user, String new_password) {
			this.credential = credential;
			this.user = user;
			this.new_password = new_password;
		}

		@Override
		public void invoke() throws Exception {
			get().ChangePassword(credential, user, new_password);
		}
	}

	@Override
	public void ChangePassword(String credential, String user, String new_password) throws NA_Exception {
		execute(this, new ChangePasswordCommand(credential, user, new_password));
	}

}
