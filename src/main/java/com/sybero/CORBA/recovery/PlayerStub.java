/*
 * Exposes a remote player behind the NA_Player interface. Each interface call packs its arguments
 * into an inner Command and hands it to the inherited execute. That command's invoke makes the
 * remote call. invoke reaches the player through getPlayer, which casts get() to NA_Player;
 * retrieve narrows the reference that get() hands out. Results travel back in command fields and
 * are read once execute returns.
 */
package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CONTROL.NA_Player;
import com.sybero.CORBA.NA_CONTROL.NA_PlayerHelper;
import com.sybero.CORBA.NA_CONTROL.NA_PlayerPackage.NA_PlayerStatus;
import com.sybero.CORBA.NA_CONTROL.NA_PlayerPackage.NA_PlayerStatusHolder;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.util.RuntimeCredentialException;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

public class PlayerStub extends CommandingStub implements NA_Player{

    public static final String initRef = "dispatch/p_player";
    
    public PlayerStub(final CORBARecovery recovery, final CommandExecutor executor, final int portId) {

        // The lookup name joins initRef and the port number, so portId 3 gives
        // "dispatch/p_player/3".
        super(recovery, executor, initRef + '/' + Integer.toString(portId));
    }
    
    @Override
    protected org.omg.CORBA.Object retrieve() throws RuntimeCredentialException, SystemException, NA_Exception {


    	final org.omg.CORBA.Object ret = super.retrieve();
    	// A null reference from the base class passes through as null without narrowing. Otherwise
    	// it is narrowed to NA_Player, the type that getPlayer later casts to.
    	return ret == null ? null : (org.omg.CORBA.Object)NA_PlayerHelper.narrow(ret);
    }
    
    protected NA_Player getPlayer() throws RuntimeCredentialException, SystemException,	UserException {

    	return (NA_Player)get();
    }
  
    
    protected class JumpCommand extends Command {
    	protected long position;
    	protected NA_PlayerStatusHolder state;	
    	
    	@Override
    	public void invoke() throws Exception {
    		
    		// The player is fetched inside invoke, not when the command is built. The holder is
    		// the caller's own object, so the remote reply fills the holder passed to Jump.
    		getPlayer().Jump(position, state);
    	}

    }
	@Override
	public void Jump(long position, NA_PlayerStatusHolder state) throws NA_Exception {
		
		final JumpCommand command = new JumpCommand();
        command.position = position;
        command.state = state;
        this.execute(this,  command);
	}
	
	  protected class GetStateCommand extends Command {
	    	protected NA_PlayerStatus state;
	    	
	    	@Override
	    	public void invoke() throws Exception {
	    		
	    		state = getPlayer().GetState();
	    	}

	    }
	@Override
	public NA_PlayerStatus GetState() throws NA_Exception {

		final GetStateCommand command = new GetStateCommand();
		this.execute(this, command);
		// Reads the status that invoke stored in the command.
		return command.state;
	}

}
