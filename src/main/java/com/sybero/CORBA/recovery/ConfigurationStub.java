/*
 * Adapts an entity's NA_Configuration interface (snapshot saving and loading, configuration
 * strings and entry arrays) to the recovering stub base. retrieve() gets the generic entity from
 * GenericEntityStub and narrows the interface it reports for the NA_ConfigurationHelper id, and
 * getConfiguration() casts the object supplied by get(). Each public operation copies its
 * arguments into a command through the constructor and submits it with execute(this, command). For
 * calls with a reply, it then returns the field that invoke() filled. Out-parameters travel as
 * holder references, so values written by the remote call reach the caller's own holder; these
 * commands extend Command directly and so lack the name suffix that PathCommand adds in the
 * commanding stub.
 */
package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CONTROL.NA_Configuration;
import com.sybero.CORBA.NA_CONTROL.NA_ConfigurationHelper;
import com.sybero.CORBA.NA_CONTROL.NA_Entry;
import com.sybero.CORBA.NA_CONTROL.NA_GenericEntity;
import com.sybero.CORBA.NA_CONTROL.NA_LoadCommandStatus;
import com.sybero.CORBA.NA_CONTROL.NA_LoadStrategy;
import com.sybero.CORBA.NA_CONTROL.NA_PostLoadActionHolder;
import com.sybero.CORBA.NA_CONTROL.NA_SnapshotAttributes;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.util.RuntimeCredentialException;

import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

/**
 * Recovering stub for the NA_Configuration interface of an entity; every call is wrapped in a command and run
 * through the command executor.
 */

public class ConfigurationStub extends GenericEntityStub implements NA_Configuration {
	
	/**
	 * Aliases of the NA_LoadStrategy values that let callers name a load strategy through this
	 * class; each is the very same object as the constant it copies.
	 */
	public static final NA_LoadStrategy replace_complete_configuration = NA_LoadStrategy.replace_complete_configuration;
	public static final NA_LoadStrategy replace_partial_configuration = NA_LoadStrategy.replace_partial_configuration;
	public static final NA_LoadStrategy append_only_if_not_already_used = NA_LoadStrategy.append_only_if_not_already_used;
	public static final NA_LoadStrategy append_only_choose_unused_indices = NA_LoadStrategy.append_only_choose_unused_indices;
	
	public ConfigurationStub(CORBARecovery recovery, CommandExecutor executor, String name) {
		super(recovery, executor, name);
	}

	/* Retriever */

	@Override
	protected org.omg.CORBA.Object retrieve() throws RuntimeCredentialException, SystemException, com.sybero.CORBA.NA_CORBA.NA_Exception {
		// A null entity yields null without calling GetInterface, so retrieve() passes the absence
		// on instead of failing here.
		final NA_GenericEntity entity = (NA_GenericEntity) super.retrieve();
		return entity == null ? null : NA_ConfigurationHelper.narrow(entity.GetInterface(NA_ConfigurationHelper.id()));
	}

	/**
	 * Each invoke() relies on this cast, which throws ClassCastException if get() supplies an
	 * object that is not an NA_Configuration.
	 */
	private NA_Configuration getConfiguration() throws RuntimeCredentialException, SystemException, UserException {
		return (NA_Configuration) get();
	}

	/* Command factory */

	/* SaveSnapshot(String snapshot_name, String snapshot_description) */
	/** Command: SaveSnapshot */
	protected class SaveSnapshotCommand extends Command {
		/**
		 * The arguments are captured at construction so that invoke, which takes none, can forward
		 * them; the fields are never cleared, so every invocation of the same command sends the
		 * same values.
		 */
		protected String snapshot_name;
		protected String snapshot_description;

		protected SaveSnapshotCommand(String snapshot_name, String snapshot_description) {
			this.snapshot_name = snapshot_name;
			this.snapshot_description = snapshot_description;
		}

		@Override
		public void invoke() throws Exception {
			getConfiguration().SaveSnapshot(snapshot_name, snapshot_description);
		}
	}

	@Override
	public void SaveSnapshot(String snapshot_name, String snapshot_description) throws NA_Exception {
		// The command is not kept because it holds no reply to read.
		execute(this, new SaveSnapshotCommand(snapshot_name, snapshot_description));
	}

	/* SaveSnapshotSubset(String old_name, String new_name, String snapshot_document, String snapshot_description) */
	/** Command: SaveSnapshotSubset */
	protected class SaveSnapshotSubsetCommand extends Command {
		protected String old_name;
		protected String new_name;
		protected String snapshot_document;
		protected String snapshot_description;

		protected SaveSnapshotSubsetCommand(String old_name, String new_name, String snapshot_document, String snapshot_description) {
			this.old_name = old_name;
			this.new_name = new_name;
			this.snapshot_document = snapshot_document;
			this.snapshot_description = snapshot_description;
		}

		@Override
		public void invoke() throws Exception {
			getConfiguration().SaveSnapshotSubset(old_name, new_name, snapshot_document, snapshot_description);
		}
	}

	@Override
	public void SaveSnapshotSubset(String old_name, String new_name, String snapshot_document, String snapshot_description) throws NA_Exception {
		execute(this, new SaveSnapshotSubsetCommand(old_name, new_name, snapshot_document, snapshot_description));
	}

	/* LoadSnapshot(String snapshot_name, NA_LoadStrategy strategy, boolean apply_changes) */
	/** Command: LoadSnapshot */
	protected class LoadSnapshotCommand extends Command {
		/**
		 * Holds the status from the remote LoadSnapshot and stays null if invoke never assigns it
		 * before execute returns.
		 */
		protected NA_LoadCommandStatus result;
		protected String snapshot_name;
		protected NA_LoadStrategy strategy;
		protected boolean apply_changes;

		protected LoadSnapshotCommand(String snapshot_name, NA_LoadStrategy strategy, boolean apply_changes) {
			this.snapshot_name = snapshot_name;
			this.strategy = strategy;
			this.apply_changes = apply_changes;
		}

		@Override
		public void invoke() throws Exception {
			// strategy and apply_changes are passed through unchecked, so any NA_LoadStrategy
			// value, including the aliases above or null, reaches the entity as given.
			result = getConfiguration().LoadSnapshot(snapshot_name, strategy, apply_changes);
		}
	}

	@Override
	public NA_LoadCommandStatus LoadSnapshot(String snapshot_name, NA_LoadStrategy strategy, boolean apply_changes) throws NA_Exception {
		final LoadSnapshotCommand command = new LoadSnapshotCommand(snapshot_name, strategy, apply_changes);
		execute(this, command);
		// Read after execute because invoke writes the status into the command rather than
		// returning it.
		return command.result;
	}

	/* LoadSnapshotSubset(String snapshot_name, String snapshot_document, NA_LoadStrategy strategy, boolean apply_changes) */
	/** Command: LoadSnapshotSubset */
	protected class LoadSnapshotSubsetCommand extends Command {
		protected NA_LoadCommandStatus result;
		protected String snapshot_name;
		protected String snapshot_document;
		protected NA_LoadStrategy strategy;
		protected boolean apply_changes;

		protected LoadSnapshotSubsetCommand(String snapshot_name, String snapshot_document, NA_LoadStrategy strategy, boolean apply_changes) {
			this.snapshot_name = snapshot_name;
			this.snapshot_document = snapshot_document;
			this.strategy = strategy;
			this.apply_changes = apply_changes;
		}

		@Override
		public void invoke() throws Exception {
			result = getConfiguration().LoadSnapshotSubset(snapshot_name, snapshot_document, strategy, apply_changes);
		}
	}

	@Override
	public NA_LoadCommandStatus LoadSnapshotSubset(String snapshot_name, String snapshot_document, NA_LoadStrategy strategy, boolean apply_changes)
			throws NA_Exception {
		final LoadSnapshotSubsetCommand command = new LoadSnapshotSubsetCommand(snapshot_name, snapshot_document, strategy, apply_changes);
		execute(this, command);
		// Null when invoke did not run to completion before execute returned.
		return command.result;
	}

	/* GetSnapshotAttributes(String snapshot_name) */
	/** Command: GetSnapshotAttributes */
	protected class GetSnapshotAttributesCommand extends Command {
		protected String snapshot_name;
		protected NA_SnapshotAttributes result;

		protected GetSnapshotAttributesCommand(String snapshot_name) {
			this.snapshot_name = snapshot_name;
		}

		@Override
		public void invoke() throws Exception {
			result = getConfiguration().GetSnapshotAttributes(snapshot_name);
		}
	}

	@Override
	public NA_SnapshotAttributes GetSnapshotAttributes(String snapshot_name) throws NA_Exception {
		final GetSnapshotAttributesCommand command = new GetSnapshotAttributesCommand(snapshot_name);
		execute(this, command);
		// Returns the attributes object as received from the remote call, or null if invoke never
		// assigned it.
		return command.result;
	}

	/* SetSnapshotDescription(String snapshot_name, String description) */
	/** Command: SetSnapshotDescription */
	protected class SetSnapshotDescriptionCommand extends Command {
		protected String snapshot_name;
		protected String description;

		protected SetSnapshotDescriptionCommand(String snapshot_name, String description) {
			this.snapshot_name = snapshot_name;
			this.description = description;
		}

		@Override
		public void invoke() throws Exception {
			getConfiguration().SetSnapshotDescription(snapshot_name, description);
		}
	}

	@Override
	public void SetSnapshotDescription(String snapshot_name, String description) throws NA_Exception {
		execute(this, new SetSnapshotDescriptionCommand(snapshot_name, description));
	}

	/* GetCompleteConfigString() */
	/** Command: GetCompleteConfigString */
	protected class GetCompleteConfigStringCommand extends Command {
		/**
		 * No constructor is declared, so the implicit one is used, and result starts as null.
		 */
		protected String result;

		@Override
		public void invoke() throws Exception {
			result = getConfiguration().GetCompleteConfigString();
		}
	}

	@Override
	public String GetCompleteConfigString() throws NA_Exception {
		final GetCompleteConfigStringCommand command = new GetCompleteConfigStringCommand();
		execute(this, command);
		return command.result;
	}

	/* LoadCompleteConfigString(String config_fragment, NA_LoadStrategy load_strategy, boolean apply_changes, */
	/* BooleanHolder all_changes_applied) */
	/** Command: LoadCompleteConfigString */
	protected class LoadCompleteConfigStringCommand extends Command {
		protected String config_fragment;
		protected NA_LoadStrategy load_strategy;
		protected boolean apply_changes;
		/**
		 * The caller's holder itself is stored, not a copy, so whatever the remote call writes to
		 * its value is visible to the caller after execute returns.
		 */
		protected BooleanHolder all_changes_applied;

		protected LoadCompleteConfigStringCommand(String config_fragment, NA_LoadStrategy load_strategy, boolean apply_changes, BooleanHolder all_changes_applied) {
			this.config_fragment = config_fragment;
			this.load_strategy = load_strategy;
			this.apply_changes = apply_changes;
			this.all_changes_applied = all_changes_applied;
		}

		@Override
		public void invoke() throws Exception {
			// Under CORBA holder rules the ORB sets all_changes_applied.value from the reply; if
			// invoke never runs, the holder keeps whatever value the caller put in it.
			getConfiguration().LoadCompleteConfigString(config_fragment, load_strategy, apply_changes, all_changes_applied);
		}
	}

	@Override
	public void LoadCompleteConfigString(String config_fragment, NA_LoadStrategy load_strategy, boolean apply_changes, BooleanHolder all_changes_applied)
			throws NA_Exception {
		// Nothing is returned, because the only output travels back through the holder.
		execute(this, new LoadCompleteConfigStringCommand(config_fragment, load_strategy, apply_changes, all_changes_applied));
	}

	/* GetConfig() */
	/** Command: GetConfig */
	protected class GetConfigCommand extends Command {
		/**
		 * The entries as returned by the remote GetConfig, handed on to the caller without
		 * copying.
		 */
		protected NA_Entry[] result;

		protected GetConfigCommand() {
		}

		@Override
		public void invoke() throws Exception {
			result = getConfiguration().GetConfig();
		}
	}

	@Override
	public NA_Entry[] GetConfig() throws NA_Exception {
		final GetConfigCommand command = new GetConfigCommand();
		execute(this, command);
		return command.result;
	}

	/* LoadConfig(NA_Entry[] config, boolean apply_changes, BooleanHolder all_changes_applied) */
	/** Command: LoadConfig */
	protected class LoadConfigCommand extends Command {
		/**
		 * Shares the caller's array, so changes made to its elements before invoke runs are what
		 * the remote call sends.
		 */
		protected NA_Entry[] config;
		protected boolean apply_changes;
		protected BooleanHolder all_changes_applied;

		protected LoadConfigCommand(NA_Entry[] config, boolean apply_changes, BooleanHolder all_changes_applied) {
			this.config = config;
			this.apply_changes = apply_changes;
			this.all_changes_applied = all_changes_applied;
		}

		@Override
		public void invoke() throws Exception {
			getConfiguration().LoadConfig(config, apply_changes, all_changes_applied);
		}
	}

	@Override
	public void LoadConfig(NA_Entry[] config, boolean apply_changes, BooleanHolder all_changes_applied) throws NA_Exception {
		execute(this, new LoadConfigCommand(config, apply_changes, all_changes_applied));
	}

	/* LoadEntityConfig(NA_Entry[] config, boolean apply_changes, NA_PostLoadActionHolder action) */
	/** Command: LoadEntityConfig */
	protected class LoadEntityConfigCommand extends Command {
		protected NA_Entry[] config;
		protected boolean apply_changes;
		/**
		 * Out-parameter for the post-load action; as with the BooleanHolder fields, the caller's
		 * own holder is the one the remote call fills.
		 */
		protected NA_PostLoadActionHolder action;

		protected LoadEntityConfigCommand(NA_Entry[] config, boolean apply_changes, NA_PostLoadActionHolder action) {
			this.config = config;
			this.apply_changes = apply_changes;
			this.action = action;
		}

		@Override
		public void invoke() throws Exception {
			getConfiguration().LoadEntityConfig(config, apply_changes, action);
		}
	}

	@Override
	public void LoadEntityConfig(NA_Entry[] config, boolean apply_changes, NA_PostLoadActionHolder action) throws NA_Exception {
		execute(this, new LoadEntityConfigCommand(config, apply_changes, action));
	}

	/* SaveCompleteConfig(String config_name) */
	/** Command: SaveCompleteConfig : Deprecated */
	protected class SaveCompleteConfig extends Command {
		protected String config_name;

		protected SaveCompleteConfig(String config_name) {
			this.config_name = config_name;
		}

		@Override
		public void invoke() throws Exception {
			getConfiguration().SaveCompleteConfig(config_name);
		}
	}

	@Override
	@Deprecated
	public void SaveCompleteConfig(String config_name) throws NA_Exception {
		// The name resolves to the nested SaveCompleteConfig class because it is used with new,
		// even though this method has the same name.
		execute(this, new SaveCompleteConfig(config_name));
	}

	/* LoadSavedConfig(String config_name, NA_LoadStrategy load_strategy, boolean apply_changes, */
	/* BooleanHolder all_changes_applied) */
	/** Command: LoadSavedConfig : deprecated */
	protected class LoadSavedConfigCommand extends Command {
		protected String config_name;
		protected NA_LoadStrategy load_strategy;
		protected boolean apply_changes;
		protected BooleanHolder all_changes_applied;

		protected LoadSavedConfigCommand(String config_name, NA_LoadStrategy load_strategy, boolean apply_changes, BooleanHolder all_changes_applied) {
			this.config_name = config_name;
			this.load_strategy = load_strategy;
			this.apply_changes = apply_changes;
			this.all_changes_applied = all_changes_applied;
		}

		@Override
		public void invoke() throws Exception {
			// Same out-parameter handling as LoadCompleteConfigString: the holder the caller
			// passes is the one the remote call fills.
			getConfiguration().LoadSavedConfig(config_name, load_strategy, apply_changes, all_changes_applied);
		}
	}

	@Override
	@Deprecated
	public void LoadSavedConfig(String config_name, NA_LoadStrategy load_strategy, boolean apply_changes, BooleanHolder all_changes_applied)
			throws NA_Exception {
		execute(this, new LoadSavedConfigCommand(config_name, load_strategy, apply_changes, all_changes_applied));
	}
}
