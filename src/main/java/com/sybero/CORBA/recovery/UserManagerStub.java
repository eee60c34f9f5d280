/*
 * Adapts the NA_UserManager interface onto the command machinery inherited from Stub.DefaultStub.
 * Each interface operation stores its arguments in a matching inner Command and passes that
 * command, with this stub, to execute. The remote call therefore happens only when the executor
 * runs the command's invoke. Every invoke gets the remote reference through getService, which
 * delegates to the inherited get. retrieve builds a reference by resolving the USER/UserManager
 * name path with find and narrowing the result to the typed interface.
 */
package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.NA_USER.NA_UserManager;
import com.sybero.CORBA.NA_USER.NA_UserManagerHelper;
import com.sybero.CORBA.util.RuntimeCredentialException;

import java.util.Arrays;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

/**
 * The CORBA Recovery stub for {@link NA_UserManager} services.
 */
public class UserManagerStub extends Stub.DefaultStub<NA_UserManager> implements NA_UserManager {

    /**
     * Two-part name path that retrieve resolves through find; toString also prints it, giving e.g.
     * UserManagerStub[USER, UserManager].
     */
    private static final String[] name = { "USER", "UserManager" };

    /**
     * Construct the CORBA <b>UserManager</b> Recovery stub, from which commands may be invoked against the
     * service with the entry point of <b>{@link #execute(Object,Command)}</b>.
     *
     * @see #execute(Object,Command)
     *
     * @param recovery The CORBA Recovery facility that is responsible for the overall management of various services,
     *          and for the singular entry point to commands.
     * @param executor The executor (invoker) of the stub {@link Command}.
     */
    public UserManagerStub(final CORBARecovery recovery, final CommandExecutor executor) {
        super(recovery, executor);
    }

    @Override
    public String toString() {
        // Arrays.toString yields the bracketed, comma-separated form, so the printed stub names
        // the service path it targets.
        return getClass().getSimpleName() + Arrays.toString(name);
    }

    @Override
    protected NA_UserManager retrieve() throws RuntimeCredentialException, SystemException, UserException {
        // find may return null when the path cannot be resolved, and that null is returned as is
        // rather than narrowed; a non-null object of another type makes the generated narrow throw
        // a CORBA system exception.
        final org.omg.CORBA.Object obj = find(name);
        return obj == null ? null : NA_UserManagerHelper.narrow(obj);
    }

    /**
     * The single access point the inner commands use for the service reference; each invoke calls
     * it at run time rather than holding a reference taken at construction.
     */
    protected NA_UserManager getService() throws RuntimeCredentialException, SystemException, UserException {
        return get();
    }

    /**
     * Each Command subclass keeps its call's arguments in fields because the remote call is made
     * later, in invoke, not in the interface method that creates the command.
     */
    protected class NewUserCommand extends Command {
        protected String user, password;
        protected int permissions;
        protected boolean force_change;

        /**
         * Parameter order matches the NewUser interface method, so NewUser passes its arguments
         * straight through.
         */
        protected NewUserCommand(final String user, final String password, final boolean force_change, final int permissions) {
            this.user = user;
            this.password = password;
            this.force_change = force_change;
            this.permissions = permissions;
        }

        @Override
        public void invoke() throws Exception {
            getService().NewUser(user, password, force_change, permissions);
        }
    }

    @Override
    public void NewUser(String user, String password, boolean force_change, int permissions) throws NA_Exception {
        // Hands this stub and the command to the inherited execute, which the constructor
        // documentation names as the single entry point for running commands; the same pattern
        // repeats for every operation below.
        execute(this, new NewUserCommand(user, password, force_change, permissions));
    }

    protected class ChangePasswordCommand extends Command {
        protected String user, password;

        protected ChangePasswordCommand(final String user, final String password) {
            this.user = user;
            this.password = password;
        }

        @Override
        public void invoke() throws Exception {
            getService().ChangePassword(user, password);
        }
    }

    @Override
    public void ChangePassword(String user, String password) throws NA_Exception {
        execute(this, new ChangePasswordCommand(user, password));
    }

    protected class ResetPasswordCommand extends Command {
        protected String user, password;

        protected ResetPasswordCommand(final String user, final String password) {
            this.user = user;
            this.password = password;
        }

        @Override
        public void invoke() throws Exception {
            getService().ResetPassword(user, password);
        }
    }

    @Override
    public void ResetPassword(String user, String password) throws NA_Exception {
        execute(this, new ResetPasswordCommand(user, password));
    }

    protected class DeleteUserCommand extends Command {
        protected String user;

        protected DeleteUserCommand(final String user) {
            this.user = user;
        }

        @Override
        public void invoke() throws Exception {
            getService().DeleteUser(user);
        }
    }

    @Override
    public void DeleteUser(String user) throws NA_Exception {
        execute(this, new DeleteUserCommand(user));
    }

    protected class ChangePermissionsCommand extends Command {
        protected String user;
        protected int permissions;

        protected ChangePermissionsCommand(final String user, final int permissions) {
            this.user = user;
            this.permissions = permissions;
        }

        @Override
        public void invoke() throws Exception {
            getService().ChangePermissions(user, permissions);
        }
    }

    @Override
    public void ChangePermissions(String user, int permissions) throws NA_Exception {
        execute(this, new ChangePermissionsCommand(user, permissions));
    }

    protected class AuthorizeUserCommand extends Command {
        protected String user;
        protected int permissions;
        @SuppressWarnings("unused")
        protected String credentials;

        protected AuthorizeUserCommand(final String user, final int permissions) {
            this.user = user;
            this.permissions = permissions;
        }

        @Override
        public void invoke() throws Exception {
            getService().AuthorizeUser(user, permissions);
        }
    }

    @Override
    public void AuthorizeUser(String user, int permissions) throws NA_Exception {
        execute(this, new AuthorizeUserCommand(user, permissions));
    }

    protected class ForgetUserCommand extends Command {
        protected String user;

        protected ForgetUserCommand(final String user) {
            this.user = user;
        }

        @Override
        public void invoke() throws Exception {
            getService().ForgetUser(user);
        }
    }

    @Override
    public void ForgetUser(String user) throws NA_Exception {
        execute(this, new ForgetUserCommand(user));
    }

}
