/*
 * Asks whether to restart, reboot or shut down a server and then sends the chosen power operation
 * to it. perform first rejects read-only users with a warning. Otherwise it builds the operations
 * the server allows from its version, its restriction hint and the user's permission. A background
 * task then removes any operations listed in the server's registry excludes entry. Next, unless a
 * non-Cancel operation was preset, the user picks from the remaining operations in a dialog. A
 * final asynchronous stage on the shared executor performs any choice other than Cancel.
 */
package com.sybero.desktop.ui;

import com.sybero.NAServer;
import com.sybero.SybeRo.UsernamePasswordCredentials;
import com.sybero.RemotingException;
import com.sybero.config2.CorbaRegistry;
import com.sybero.config2.Registry;
import com.sybero.config2.RegistryException;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.ServerVersion;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.util.Authenticator;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Helper class for restarting, rebooting or shutting down a server.
 */
public class RebootHelper
{
    /**
     * Servers at version 8.0 or later are the only ones offered Restart.
     */
    public static final ServerVersion v8 = ServerVersion.of(8, 0);
    public static final String RESTART = "Restart";
    public static final String CANCEL = "Cancel";
    public static final String SHUTDOWN = "Shutdown";
    public static final String REBOOT = "Reboot";
    
    public static enum Operation
    {
        Restart (NAServer.PowerOperation.Restart, "Restarting {0}"),
        Reboot (NAServer.PowerOperation.Reboot, "Rebooting {0}"),
        Shutdown (NAServer.PowerOperation.Shutdown, "Shutting down {0}"),
        /**
         * Cancel has no power operation. perform never sends it to the server because Cancel is
         * filtered out before svr.perform.
         */
        Cancel (null, "Cancelled");
        private final NAServer.PowerOperation power;
        private final String message;
        private Operation(NAServer.PowerOperation power, String message)
        {
            this.power = power;
            this.message = message;
        }
        public NAServer.PowerOperation getPower() {return power;}
        public String getMessage() {return message;}
        
        public static Operation parse(String cmd) {
            Operation ret;
            // Matching ignores case and surrounding whitespace, so " Reboot " gives Reboot. Null,
            // blank or unknown text all give Cancel.
            cmd = cmd==null?"":cmd.trim().toLowerCase();
            switch(cmd) {
                case "restart": ret = Operation.Restart; break;
                case "reboot": ret = Operation.Reboot; break;
                case "shutdown": ret = Operation.Shutdown; break;
                default: ret = Operation.Cancel;
            }
            return ret;
        }
    }
    
    private final Component context;
    private final GenesisServer svr;
    private final Operation op;
    
    public RebootHelper(Component context, GenesisServer svr, String op)
    {
        // A null string stays a null operation, which perform treats like Cancel and so shows the
        // selection dialog.
        this(context, svr, op==null?null:Operation.parse(op));
    }
    
    public RebootHelper(Component context, GenesisServer svr, Operation op)
    {
        this.context = context;
        this.svr = svr;
        this.op = op;
    }
    
    public void perform()
    {
        if (svr!=null) 
        {
            ExecutorService exec = ExecutorServices.getDefault().getService();
                
            if (svr.getPermissions() == Authenticator.Permission.READ_ONLY)
            {
                // Read-only users get only this warning on the Swing thread; no operation is
                // offered or sent.
                SwingUtilities.invokeLater(() -> 
                {
                    UsernamePasswordCredentials creds = svr.getCORBAAuth();
                    JOptionPane.showMessageDialog(context, "Current user (" + creds.getUsername() +
                        ") has insufficient permissions (Read Only) to restart or shut down the server.",
                        "Insufficient Access", JOptionPane.WARNING_MESSAGE);
                });
            }
            else
            {
                boolean is8 = svr.getVersion().compareTo(v8) >= 0;
                List<Operation> ops = new ArrayList<>(is8 ?
                    Arrays.asList(Operation.Restart, Operation.Reboot, Operation.Shutdown, Operation.Cancel) :
                    Arrays.asList(Operation.Reboot, Operation.Shutdown, Operation.Cancel));
                
                Integer restricted = svr.getHint("hintRestricted", -1);
                Authenticator.Permission perms = svr.getPermissions();
                // Restricted mode applies when the hint is positive, and a READ_WRITE_MANAGE user
                // escapes it. For example, a version-8 server with hint 1 and a READ_WRITE user
                // offers only Restart and Cancel.
                boolean limited = restricted>0 && perms!= Authenticator.Permission.READ_WRITE_MANAGE;
                if (limited)
                {
                    ops.remove(Operation.Reboot);
                    ops.remove(Operation.Shutdown);
                }

                CompletableFuture.runAsync(() ->
                {
                    try
                    {
                        // The registry read runs on the executor rather than the Swing thread.
                        Registry reg = new CorbaRegistry.StubWrapperRegistry(svr.getRegistry());
                        Registry.KeyValue[] entries = reg.read(new String[]{
                            "/netacq/server/dispatch/www/restart/excludes"}, false, false);
                        if (entries != null && entries.length > 0)
                        {
                            String excludes = entries[0].getValue().toString();
                            // The value is split on CRLF, CR or LF line breaks, one operation name
                            // per line.
                            for (String s : excludes.split("\\r\\n|\\r|\\n"))
                            {
                                Operation action = Operation.parse(s);
                                // Lines that parse to Cancel, such as blank lines, are skipped, so
                                // Cancel is never removed and ops.get(0) below always has an
                                // element. Removing an operation that is already absent is logged.
                                // An example is "restart" on a server older than 8.0.
                                if (action != Operation.Cancel && !ops.remove(action))
                                {
                                    svr.getLogger().log(Level.WARNING,
                                        "Unable to exclude \"{0}\" from reboot actions", s);
                                }
                            }
                        }
                    }
                    catch (RemotingException | RegistryException x)
                    {
                        // keep the options determined so far
                    }
                }, exec).thenApply((Void x) -> 
                {
                    // A preset operation other than Cancel skips the dialog and goes straight to
                    // the final stage.
                    Operation main = op==null?Operation.Cancel:op;
                    if (Operation.Cancel == main) {
                        // A lambda can only capture effectively final locals, so the selection is
                        // passed out through this mutable holder.
                        Holder<Operation> holder = new Holder<Operation>();
                        DesktopUtils.executeSwing(() -> 
                        {
                            int selection = JOptionPane.showOptionDialog(
                                 context,
                                 "<html>You are about to proceed with a restart or shutdown of your SybeRo\u00ae server." +
                                    "<br><br>" +
                                    "<strong>NOTE</strong>: Pressing one of the buttons below immediately triggers the selected action" +
                                    "<br>" + 
                                    "on the SybeRo server. If the application is being restarted or the system" +
                                    "<br>" + 
                                    "rebooted, then after re-initialization the server will re-appear as \"online\". In case" +
                                    "<br>" +
                                    "of a reboot this can take one minute or longer. If the server is being shutdown the" +
                                    "<br>" +
                                    "unit will power off automatically. <strong>Any pending configuration or software upgrade" +
                                    "<br>" +
                                    "transactions will be interrupted by this operation. In order to prevent system failure," +
                                    "<br>" +
                                    "make sure that all configuration and upgrade sessions have completed.</strong></html>",
                                 "Shutdown or Restart Server",
                                 JOptionPane.DEFAULT_OPTION,
                                 JOptionPane.PLAIN_MESSAGE,
                                 null, 
                                 ops.toArray(),
                                 ops.get(0));
                                 // showOptionDialog returns -1 when the dialog is closed without a
                                 // button. The holder then stays empty, and the return below turns
                                 // that into Cancel.
                                 if (selection>=0)
                                 holder.setValue(ops.get(selection));
                        });
                        main = holder.getValue();
                     }
                     return main==null?Operation.Cancel:main;
                }).thenAcceptAsync((Operation action) ->
                {
                    if (Operation.Cancel != action)
                    {
                        // The server call runs on the executor, away from the Swing thread.
                        svr.perform(action.getPower());
                    }
                }, exec);
            }
        }
    }
    
    static class Holder<T>
    {
        private T value;
        
        public Holder() {}
        
        public T getValue() {return value;}
        public void setValue(T value) {this.value=value;}
    }
}
