/*
 * Holds one snapshot of the diagnostics state reported over CORBA, together with any extra test
 * statuses, and ranks it by its most severe result. The constructor maps the remote test mode and
 * scans every remote item and extra status. It keeps the lowest TestResult ordinal as the
 * priority, which compareTo uses to order snapshots. getResults builds a combined, severity-sorted
 * list on its first call and caches it. UNKNOWN and OK are shared constants: one for a snapshot
 * that could not be gathered, one for a plainly nominal system.
 */
package com.sybero.desktop.util;

import com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_Status;
import com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestItem_Status;
import com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestMode;
import com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestResult;
import com.sybero.desktop.resources.ResourceUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Icon;

/**
 * Status reported by the NA_DIAGNOSTICS subsystem via CORBA. Rather than poll
 * or re-poll for some internal state, the state provided is for a singular point in time
 */
public class DiagnosticsStatus implements Comparable<DiagnosticsStatus> {
    
    /**
     * The enumeration of system test mode states
     */
    public enum TestMode {

        Normal("Normal"),
        SelfTest("Self-Test"),
        ExtendedSelfTest("Extended Self-Test");
        
        private final String mode;
     
        TestMode(String mode) {
            this.mode = mode;
        }
        
        @Override
        public String toString() {
            return mode;            
        }
        
        /**
         * Remote value 1 maps to SelfTest and 2 to ExtendedSelfTest; every other value, 0
         * included, falls back to Normal.
         */
        public static TestMode valueOf(NA_TestMode mode) {
            TestMode tmResult;
            
            switch (mode.value()) {
                case 1:  tmResult = SelfTest;         break;
                case 2:  tmResult = ExtendedSelfTest; break;
                default: tmResult = Normal;           break;
            }
            
            return tmResult;
        }
    }

    /**
     * The enumeration of system test results, ordered from most to least severe
     */
    public enum TestResult {
        /**
         * Declaration order is the severity order, with lower ordinals worse. Both the priority
         * scan and the sorting rely on this, so reordering these constants changes every ranking.
         */
        Fault("Failure", ResourceUtils.redLED),
        Warning("Warning", ResourceUtils.yellowLED),
        Unknown("Unknown", ResourceUtils.yellowLED),
        Nominal("Nominal", ResourceUtils.greenLED),
        NotCompleted("Not Complete", ResourceUtils.whiteLED),
        ;
        
        private final String name;
        private final Icon icon;
     
        TestResult(String name, Icon icon) {
            this.name = name;
            this.icon = icon;
        }
        
        public boolean isNominal() {
            // NotCompleted counts as nominal, so a test that has not finished is not reported as a
            // problem.
            return this == Nominal || this == NotCompleted;
        }
        
        public Icon getIcon() {
            return icon;            
        }
        
        @Override
        public String toString() {
            return name;            
        }
        
        public static TestResult valueOf(NA_TestResult status) {
            // Values 0 to 4 map in order from NotCompleted to Fault; any other value stays
            // Unknown.
            TestResult result = Unknown;
            switch (status.value()) {
                case 0:  result = NotCompleted; break;
                case 1:  result = Nominal;      break;
                case 2:  result = Warning;      break;
                case 3:  result = Unknown;      break;
                case 4:  result = Fault;        break;
            }
            return result;
        }
    }
    
    /**
     * The basic representation of a system diagnostics test
     */
    public static interface TestStatus {
        
        String getName();
        
        String getDescription();
        
        TestResult getResult();
        
        /**
         * Returns a fixed status that is not backed by CORBA; the OK constant is built from one.
         */
        public static TestStatus create(final String name, final String description, final TestResult result) {
            return new TestStatus() {
                @Override
                public String getName() {
                    return name;
                }

                @Override
                public String getDescription() {
                    return description;
                }

                @Override
                public TestResult getResult() {
                    return result;
                }
            };
        }
    }
    
    /**
     * A test status that is backed by CORBA
     */
    public static class CorbaTestStatus implements TestStatus {

        private final NA_TestItem_Status status;
        
        public CorbaTestStatus(NA_TestItem_Status status) {
            this.status = status;
        }
        
        @Override
        public String getName() {
            return status.name;
        }

        @Override
        public String getDescription() {
            return status.description;
        }

        @Override
        public TestResult getResult() {
            // The result is mapped from the remote item on each call rather than stored.
            return TestResult.valueOf(status.status);
        }
    }
    
    /**
     * Result that represents truly unknown, e.g. failure to gather anything
     */
    public static final DiagnosticsStatus UNKNOWN = new DiagnosticsStatus();
    static {
        // UNKNOWN is built from an empty Normal-mode state, so its priority stays NotCompleted.
        // This flag makes getResults return an empty list for it.
        UNKNOWN.unknown = true;
    }
    
    public static final DiagnosticsStatus OK = DiagnosticsStatus.create(TestStatus.create("System", "Nominal", TestResult.Nominal));
    
    
    public static DiagnosticsStatus create(TestStatus... additional) {
        return new DiagnosticsStatus(additional);
    }
    
    private final NA_Status status;
    private final TestMode mode;
    /**
     * Starts at the least severe value and only moves toward Fault. Example: remote items Nominal
     * (ordinal 3) and Warning (ordinal 1) leave maximum at Warning; no items and no extras leave
     * it at NotCompleted.
     */
    private TestResult maximum = TestResult.NotCompleted;
    private boolean unknown = false;
    /**
     * Empty by default; it is replaced only when extra statuses are passed.
     */
    private List<TestStatus> additional = Collections.emptyList();

    /**
     * Built lazily by getResults and reused afterwards; that method is synchronized, so two
     * threads cannot both build it.
     */
    private List<TestStatus> results = null;
    
    private DiagnosticsStatus(TestStatus... additional) {
        this(new NA_Status(NA_TestMode.Normal, new NA_TestItem_Status[0]), additional);
    }
    
    public DiagnosticsStatus(NA_Status remoteState, TestStatus... additional) {
        this.status = remoteState;
        this.mode = TestMode.valueOf(remoteState.state);

        for (NA_TestItem_Status status : remoteState.testItemStatus) {
            TestResult result = TestResult.valueOf(status.status);
            if (result.ordinal() < maximum.ordinal()) {
                maximum = result;
            }
        }
        
        if (additional.length > 0) {
            this.additional = Arrays.asList(additional);
        }
        
        for (TestStatus c : additional) {
            TestResult result = c.getResult();
            if (result.ordinal() < maximum.ordinal()) {
                maximum = result;
            }
        }
    }
    
    /**
     * Returns if things can't be retrieved
     * @return true if the status could not be retrieved
     */
    public boolean isUnknown() {
        return unknown;
    }
    
    @Override
    public int compareTo(DiagnosticsStatus t) {
        // More severe snapshots sort first, since Fault has the lowest ordinal.
        return getPriority().compareTo(t.getPriority());
    }
    
    public TestResult getPriority() {
        return maximum;
    }
    
    public TestMode getMode() {
        return mode;
    }
    
    public synchronized List<TestStatus> getResults() {
        List<TestStatus> result;
        
        if (unknown) {
            result = Collections.emptyList();
        }
        else {
            if (null == results) {
                results = new LinkedList<>();
                
                for (NA_TestItem_Status status : status.testItemStatus) {
                    results.add(new CorbaTestStatus(status));
                }
                
                results.addAll(additional);
                // Sorts by TestResult ordinal, so Fault entries come first and NotCompleted
                // entries last. The sort is stable, so among equal results the remote items stay
                // ahead of the extras.
                Collections.sort(results, (a, b)  -> a.getResult().compareTo(b.getResult()));
            }
            result = results;
        }
        
        return result;
    }
    
    @Override
    public String toString() {
        return "DiagnosticsState{" + "mode=" + mode + ", maximum=" + maximum + ", unknown=" + unknown + '}';
    }    
}
