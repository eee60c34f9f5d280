/*
 * Stand-in for the NA server's control entities (CONTROL/ControlService and the entities below
 * it: system, system/recording_manager, dispatch/p_recorder/N, ...): a tree of named entities,
 * each served through NA_System_Tie; "system" also answers NA_DynamicStatus with values computed
 * from the stand-in, takes the power commands (Restart, Reboot, Shutdown) and applies modes at once.
 */
package com.sybero.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StringHolder;

import com.sybero.CORBA.NA_CONTROL.NA_CommandingHelper;
import com.sybero.CORBA.NA_CONTROL.NA_DynamicContainerHolder;
import com.sybero.CORBA.NA_CONTROL.NA_DynamicStatusHelper;
import com.sybero.CORBA.NA_CONTROL.NA_DynamicStatusOperations;
import com.sybero.CORBA.NA_CONTROL.NA_DynamicStatus_Tie;
import com.sybero.CORBA.NA_CONTROL.NA_EntityRecord;
import com.sybero.CORBA.NA_CONTROL.NA_GenericEntityHelper;
import com.sybero.CORBA.NA_CONTROL.NA_ImportCommandStatus;
import com.sybero.CORBA.NA_CONTROL.NA_AdvancedCommandStatusHolder;
import com.sybero.CORBA.NA_CONTROL.NA_ScriptCommandStatus;
import com.sybero.CORBA.NA_CONTROL.NA_ScriptCommandStatusHelper;
import com.sybero.CORBA.NA_CONTROL.NA_ScriptCommandStatusOperations;
import com.sybero.CORBA.NA_CONTROL.NA_ScriptCommandStatus_Tie;
import com.sybero.CORBA.NA_CONTROL.NA_StatusDescription;
import com.sybero.CORBA.NA_CONTROL.NA_StatusDirection;
import com.sybero.CORBA.NA_CONTROL.NA_StatusType;
import com.sybero.CORBA.NA_CONTROL.NA_StatusValue;
import com.sybero.CORBA.NA_CONTROL.NA_SystemHelper;
import com.sybero.CORBA.NA_CONTROL.NA_SystemOperations;
import com.sybero.CORBA.NA_CONTROL.NA_System_Tie;
import com.sybero.CORBA.NA_CONTROL.NA_WrongGeneration;
import com.sybero.CORBA.NA_CONTROL.NA_SystemPackage.NA_UNC;
import com.sybero.CORBA.NA_CONTROL.NA_SystemPackage.NA_UNCDirection;
import com.sybero.CORBA.NA_CONTROL.NA_SystemPackage.NA_UNCStreamType;
import com.sybero.CORBA.NA_CORBA.NA_Exception;

public class StandInEntity implements NA_SystemOperations, NA_DynamicStatusOperations {

	private static final Logger logger = StandInWeb.LOG;
	/** The status list of "system" never changes, so it has one generation. */
	static final int GENERATION = 1;
	static final String[] POWER_COMMANDS = {"Restart", "Reboot", "Shutdown"};

	private final ORB orb;
	private final String name;
	private final int index;
	private final String[] path;
	private final Map<String, StandInEntity> children = new LinkedHashMap<>();
	private final Map<String, Supplier<NA_StatusValue>> status = new LinkedHashMap<>();
	private NA_System_Tie tie;
	private NA_DynamicStatus_Tie statusTie;
	private String state = "Running";

	StandInEntity(ORB orb, String name, int index, String... path) {
		this.orb = orb;
		this.name = name;
		this.index = index;
		this.path = path;
	}

	/** Builds CONTROL/ControlService and the entities below it. */
	static StandInEntity createControlService(ORB orb, StandInRegistry registry, StandInPipes pipes) {
		final long start = System.currentTimeMillis();
		StandInEntity root = new StandInEntity(orb, "ControlService", 0);
		StandInEntity system = root.add("system", 0);
		system.add("recording_manager", 0);
		system.status.put("uptime", () -> {
			NA_StatusValue value = new NA_StatusValue();
			value.Integer64Value((System.currentTimeMillis() - start) / 1000);
			return value;
		});
		system.status.put("registry_keys", () -> {
			NA_StatusValue value = new NA_StatusValue();
			value.Integer64Value(registry.count());
			return value;
		});
		system.status.put("dap0_looped_back", () -> {
			NA_StatusValue value = new NA_StatusValue();
			value.Integer32Value(pipes.isRead("DAP0/$BinOut") ? 1 : 0);
			return value;
		});
		StandInEntity dispatch = root.add("dispatch", 0);
		for (String kind : new String[] {"p_recorder", "p_player", "p_bert"})
			dispatch.add(kind, 0).add("0", 0);
		return root;
	}

	private StandInEntity add(String child, int childIndex) {
		String[] childPath = Arrays.copyOf(path, path.length + 1);
		childPath[path.length] = child;
		StandInEntity entity = new StandInEntity(orb, child, childIndex, childPath);
		children.put(child.toLowerCase(), entity);
		return entity;
	}

	StandInEntity child(String childName) {
		return children.get(childName.toLowerCase());
	}

	static String format(NA_StatusValue value) {
		switch (value.discriminator().value()) {
		case NA_StatusType._Integer64Type: return Long.toString(value.Integer64Value());
		case NA_StatusType._DoubleType: return Double.toString(value.DoubleValue());
		default: return Integer.toString(value.Integer32Value());
		}
	}

	/** The object reference of this entity, connected to the ORB on first use. */
	synchronized NA_System_Tie tie() {
		if (tie == null) {
			tie = new NA_System_Tie(this);
			orb.connect(tie);
		}
		return tie;
	}

	private NA_EntityRecord record() {
		return new NA_EntityRecord(name, index, tie(), null);
	}

	private NA_Exception unsupported(String what) {
		return new NA_Exception(-1, what + " is not supported by " + Arrays.toString(path));
	}

	// NA_GenericEntity

	@Override public String GetEntityName() { return name; }
	@Override public String[] GetEntityPath() { return path.clone(); }
	@Override public int GetEntityIndex() { return index; }

	@Override public String[] GetSupportedInterfaces() {
		List<String> ids = new ArrayList<>(Arrays.asList(NA_GenericEntityHelper.id(), NA_CommandingHelper.id()));
		if (isSystem())
			ids.addAll(Arrays.asList(NA_SystemHelper.id(), NA_DynamicStatusHelper.id()));
		return ids.toArray(new String[0]);
	}

	@Override public synchronized org.omg.CORBA.Object GetInterface(String interfaceType) throws NA_Exception {
		if (interfaceType.equals(NA_DynamicStatusHelper.id()) && isSystem()) {
			if (statusTie == null) {
				statusTie = new NA_DynamicStatus_Tie(this);
				orb.connect(statusTie);
			}
			return statusTie;
		}
		if (Arrays.asList(GetSupportedInterfaces()).contains(interfaceType))
			return tie();
		throw unsupported(interfaceType);
	}

	private boolean isSystem() {
		return path.length == 1 && name.equals("system");
	}

	@Override public boolean IsContainer(NA_DynamicContainerHolder dch) {
		dch.value = null;
		return !children.isEmpty();
	}

	@Override public NA_EntityRecord[] GetContainedEntities() {
		return children.values().stream().map(StandInEntity::record).toArray(NA_EntityRecord[]::new);
	}

	@Override public NA_EntityRecord GetEntityByName(String entityName) throws NA_Exception {
		StandInEntity child = children.get(entityName.toLowerCase());
		if (child == null)
			throw new NA_Exception(StandInRegistry.NOT_FOUND, "No entity " + entityName + " in " + Arrays.toString(path));
		return child.record();
	}

	@Override public NA_EntityRecord GetEntityByPath(String[] entityPath) throws NA_Exception {
		StandInEntity entity = this;
		for (String element : entityPath)
			if (!element.isEmpty()) {
				entity = entity.children.get(element.toLowerCase());
				if (entity == null)
					throw new NA_Exception(StandInRegistry.NOT_FOUND, "No entity " + String.join("/", entityPath));
			}
		return entity.record();
	}

	// NA_Commanding

	@Override public String[] GetSupportedCommands() {
		return isSystem() ? POWER_COMMANDS.clone() : new String[0];
	}

	@Override public synchronized void CommandEntity(String command) throws NA_Exception {
		if (!Arrays.asList(GetSupportedCommands()).contains(command))
			throw unsupported("Command " + command);
		logger.log(Level.INFO, "{0} commanded: {1}", new Object[] {String.join("/", path), command});
		state = command;
	}

	@Override public String[] GetSupportedQueries() { return new String[] {"state"}; }

	@Override public String QueryEntity(String query) throws NA_Exception {
		if (!query.equals("state"))
			throw unsupported("Query " + query);
		return GetEntityState();
	}

	@Override public synchronized String GetEntityState() { return state; }

	@Override public String GetEntityReport() {
		return String.join("/", path) + ": " + GetEntityState();
	}

	@Override public void CommandContainedEntities(String command, int[] indices) throws NA_Exception {
		for (StandInEntity child : contained(indices))
			child.CommandEntity(command);
	}

	@Override public String[] QueryContainedEntities(String query, int[] indices) throws NA_Exception {
		List<String> answers = new ArrayList<>();
		for (StandInEntity child : contained(indices))
			answers.add(child.QueryEntity(query));
		return answers.toArray(new String[0]);
	}

	@Override public String[] GetContainedEntityState(int[] indices) {
		return contained(indices).stream().map(StandInEntity::GetEntityState).toArray(String[]::new);
	}

	private List<StandInEntity> contained(int[] indices) {
		List<StandInEntity> list = new ArrayList<>();
		for (StandInEntity child : children.values())
			if (Arrays.stream(indices).anyMatch(i -> i == child.index))
				list.add(child);
		return list;
	}

	// NA_System

	/** The pipes the stand-in serves (see StandInPipes). */
	@Override public NA_UNC[] GetUNCList() {
		List<NA_UNC> list = new ArrayList<>();
		for (String channel : new String[] {"$SysIn", "$SysOut", "$BinIn", "$BinOut"}) {
			NA_UNCDirection direction = channel.endsWith("In") ? NA_UNCDirection.InputDirection : NA_UNCDirection.OutputDirection;
			list.add(new NA_UNC("DAP0/" + channel, channel, "DAP0", 0, direction, NA_UNCStreamType.ByteStreamType, false));
		}
		return list.toArray(new NA_UNC[0]);
	}

	@Override public NA_ImportCommandStatus ImportTMATS(String filePath, String script) throws NA_Exception {
		throw unsupported("ImportTMATS");
	}

	/** Applies the mode at once: the status answers complete, with the mode applied as its output. */
	@Override public NA_ScriptCommandStatus ApplyMode(String mode) throws NA_Exception {
		logger.log(Level.INFO, "{0} mode applied: {1}", new Object[] {String.join("/", path), mode});
		final String output = "mode " + mode + " applied to " + String.join("/", path);
		NA_ScriptCommandStatus_Tie status = new NA_ScriptCommandStatus_Tie(new NA_ScriptCommandStatusOperations() {
			@Override public boolean CommandIsComplete(StringHolder result) {
				result.value = output;
				return true;
			}
			@Override public boolean SupportsAdvancedStatus(NA_AdvancedCommandStatusHolder iface) {
				return false;
			}
			@Override public String GetScriptOutput() {
				return output;
			}
		});
		orb.connect(status);
		return NA_ScriptCommandStatusHelper.narrow(status);
	}

	// NA_DynamicStatus of "system"

	@Override public NA_StatusDescription[] GetStatusDescriptions(int group, IntHolder generation) {
		generation.value = GENERATION;
		List<NA_StatusDescription> list = new ArrayList<>();
		for (Map.Entry<String, Supplier<NA_StatusValue>> entry : status.entrySet()) {
			NA_StatusDescription description = new NA_StatusDescription();
			description.Name = entry.getKey();
			description.Type = entry.getValue().get().discriminator();
			description.Direction = NA_StatusDirection.NoDirection;
			description.SupportsReset = false;
			list.add(description);
		}
		return list.toArray(new NA_StatusDescription[0]);
	}

	@Override public NA_StatusValue[] GetStatusValues(int group, int generation) throws NA_WrongGeneration {
		if (generation != GENERATION)
			throw new NA_WrongGeneration();
		return status.values().stream().map(Supplier::get).toArray(NA_StatusValue[]::new);
	}

	@Override public void ResetStatusValues(int group, int generation, int[] indices) throws NA_Exception, NA_WrongGeneration {
		if (generation != GENERATION)
			throw new NA_WrongGeneration();
		if (indices.length > 0)
			throw unsupported("ResetStatusValues");
	}
}
