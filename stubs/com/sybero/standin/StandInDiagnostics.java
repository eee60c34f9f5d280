/*
 * Stand-in for the NA server's diagnostics (DIAGNOSTICS/DiagnosticsAdmin): a self test that
 * checks the stand-in's own parts (its registry and its pipe service) and reports the result.
 */
package com.sybero.standin;

import com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminOperations;
import com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_Status;
import com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_StatusHolder;
import com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestItem_Status;
import com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestMode;
import com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestResult;

public class StandInDiagnostics implements NA_DiagnosticsAdminOperations {

	private final StandInRegistry registry;
	private final StandInPipes pipes;
	private NA_TestMode mode = NA_TestMode.Normal;
	private NA_TestItem_Status[] results = new NA_TestItem_Status[0];

	public StandInDiagnostics(StandInRegistry registry, StandInPipes pipes) {
		this.registry = registry;
		this.pipes = pipes;
	}

	@Override
	public synchronized NA_Status GetStatus() {
		return new NA_Status(mode, results.clone());
	}

	@Override
	public synchronized boolean InitiateTest(NA_TestMode eTestMode, boolean bInterruptTest) {
		mode = eTestMode;
		if (eTestMode.value() == NA_TestMode._Normal) {
			results = new NA_TestItem_Status[0];
		} else {
			boolean registryOk = registry.get("/netacq/server/build/full_version") != null;
			boolean pipesOk = pipes.getPort() > 0;
			results = new NA_TestItem_Status[] {
				new NA_TestItem_Status("registry", registryOk ? NA_TestResult.Nominal : NA_TestResult.Failure,
					registry.count() + " keys"),
				new NA_TestItem_Status("pipes", pipesOk ? NA_TestResult.Nominal : NA_TestResult.Failure,
					"port " + pipes.getPort())
			};
		}
		return true;
	}

	@Override
	public synchronized boolean GetSelfTestResults(NA_TestMode eTestMode, NA_StatusHolder status) {
		status.value = GetStatus();
		return eTestMode.value() == mode.value();
	}
}
