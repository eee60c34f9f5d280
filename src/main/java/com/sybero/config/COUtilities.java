package com.sybero.config;

import com.sybero.SybeRo.Registry;
import com.sybero.util.RTIException;
import com.sybero.util.UncUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static helpers that read and write instance state in the registry; not instantiable.
 */
public class COUtilities {
  /* Runtime Instance Status */
  public static final String szINACTIVE_LEAF = "inactive";
  /**
   * The leaf is named "inactive", so 0 here means active and 1 means inactive.
   */
  public static final int iACTIVE_VALUE = 0;
  public static final int iINACTIVE_VALUE = 1;

  /* Runtime Command */
  public static final String szCOMMAND_LEAF = "command";
  public static final String[] saCOMMAND_VALUES = { "RESTART" };
  public static final int iRESTART_CMD = 0;

  /**
   * <p>Read instance detection values from the registry</p>
   *
   * @see #isDetected(Registry, String, int)
   *
   * @param rlRegistry
   *            Registry Lock
   * @param szLeaf
   *            Instance Leaf
   * @param bSweepAll Should non-enabled instances be included?
   * @return Instances
   */
  private static int[] sweepInstances(Registry rlRegistry, String szLeaf, boolean bSweepAll) {
    try{
    	// Child names that are not integers are skipped. Because Integer.valueOf accepts "07" and
    	// "7" alike, both yield instance 7.
    	String[] detectData = rlRegistry.list(szLeaf);
		List<Integer> detectedList = new ArrayList<Integer>();

		for (String detect : detectData) {
			try {
				Integer instance = Integer.valueOf(detect);

				// Include every instance when sweeping all, otherwise only detected ones.
				if (bSweepAll || COUtilities.isDetected(rlRegistry, szLeaf, instance)){
					detectedList.add(instance);
				}
			} catch (NumberFormatException nfe) {
				// This is not a detection value
			}
		}

		// Sort...
		Collections.sort(detectedList);
		int[] instances = new int[detectedList.size()];
		for (int index = 0; index < instances.length; index++) {
			instances[index] = detectedList.get(index);
		}
		return instances;
    }catch(RTIException e){
    	// Registry and network failures are both rethrown unchecked, with the registry error
    	// number included.
    	throw new RuntimeException("Registry error (the registry may be corrupt). " + refine(e), e);
    }catch(IOException e){
    	throw new RuntimeException("Network communication error (the SybeRo may be down).", e);
    }
  }

  /**
   * <p>Return a list of instances detected</p>
   *
   * @param rlRegistry
   *            Registry Lock
   * @param szInstanceLeaf
   *            Instance Leaf (e.g. Devices)
   * @param minimumInstanceCount
   *            Number of instances to return when none are found (this
   *            represents a device with some number of sub-instances)
   * @return All instances found under the leaf. If none are found,
   *         instances 0 to <i>minimumInstanceCount</i> - 1 are returned, even
   *         though these are not actually configured.
   */
  public static int[] findSubInstances(Registry rlRegistry, String szInstanceLeaf, int minimumInstanceCount)  {
    // Force the min count
    int[] piInstances = COUtilities.sweepInstances(rlRegistry, szInstanceLeaf, true);
    // If nothing is found, a minimum count of 3 gives [0, 1, 2], and a count of 0 gives an empty
    // array.
    if (piInstances.length < 1) {
      piInstances = new int[minimumInstanceCount];

      for (int index = 0; index < minimumInstanceCount; index++) {
        piInstances[index] = index;
      }
    }
    return piInstances;
  }

  /**
   * <p>Return a list of instances detected</p>
   *
   * @param rlRegistry
   *            Registry Lock
   * @param szInstanceLeaf
   *            Instance Leaf (e.g. Devices)
   * @return Instances that are currently detected.
   */
  public static int[] findInstances(Registry rlRegistry, String szInstanceLeaf){
    // Returns only instances whose inactive leaf reads 0.
    return COUtilities.sweepInstances(rlRegistry, szInstanceLeaf,
        false);
  }

  /**
   * <p>Return a list of instances</p>
   *
   * @param rlRegistry
   *            Registry Lock
   * @param szInstanceLeaf
   *            Instance Leaf (e.g. Devices)
   * @param bSweepAll
   *            Should all instances (true) or just detected instances (false)
   *            be returned?
   * @return Instances found under the leaf.
   */
  public static int[] findInstances(Registry rlRegistry, String szInstanceLeaf,
      boolean bSweepAll){
    return COUtilities.sweepInstances(rlRegistry, szInstanceLeaf,
        bSweepAll);
  }

  /**
   * @param rlRegistry
   *            Registry Lock
   * @param szInstanceLeaf
   *            Instance Leaf (e.g. Devices)
   * @param iInstance
   *            Instance integer (this is the device integer). This number must
   *            be positive.
   * @return Whether the instance's inactive leaf holds the active value. An
   *         instance can be detected but explicitly be disabled.
   */
  public static boolean isDetected(Registry rlRegistry, String szInstanceLeaf, int iInstance) {
    String detect_UNC = UncUtil.buildUnc(szInstanceLeaf,
    		String.valueOf(iInstance), COUtilities.szINACTIVE_LEAF);
    try{
	    String detect = rlRegistry.read(detect_UNC);

	    // A missing leaf means not detected. A non-numeric value throws NumberFormatException,
	    // which is not caught.
	    return Integer.parseInt(detect.trim()) == COUtilities.iACTIVE_VALUE;
    }catch(RTIException e){
    	return false;
    }catch(IOException e){
    	throw new RuntimeException("Network communication error (the SybeRo may be down).", e);
    }
  }

  /**
   * @param rlRegistry
   *            Registry Lock
   * @param szInstanceLeaf
   *            Instance Leaf (e.g. Devices)
   * @param iInstance
   *            Instance integer (this is the device integer). This number must
   *            be positive.
   * @param strict
   *            If false: Return true if any value exists at the registry leaf.
   *            If true: same as {@link #isDetected(Registry, String, int)}.
   * @return Whether the instance is detected.
   */
  public static boolean isDetected(Registry rlRegistry, String szInstanceLeaf, int iInstance, boolean strict) {
	  if(strict){
		  return isDetected(rlRegistry, szInstanceLeaf, iInstance);
	  }
    String detect_UNC = UncUtil.buildUnc(szInstanceLeaf,
    		String.valueOf(iInstance), COUtilities.szINACTIVE_LEAF);
    try{
	    // The value is read only to prove the leaf exists; any content counts, even non-numeric.
	    rlRegistry.read(detect_UNC).trim();

	    // Any readable value counts
	    return true;
    }catch(RTIException e){
    	return false;
    }catch(IOException e){
    	throw new RuntimeException("Network communication error (the SybeRo may be down).", e);
    }
  }

  /**
   * <p>A 'leaf' value of <b>szINACTIVE_LEAF</b> is appended to the instance leaf.</p>
   *
   * @param rlRegistry
   *            Registry Lock
   * @param szInstance
   *            Instance Leaf. This is the <i>value</i>
   * @return Whether the instance is active; a missing value counts as active
   */
  public static boolean isActive(Registry rlRegistry, String szInstance)  {
    String sActive_UNC = UncUtil.buildUnc(szInstance,
            COUtilities.szINACTIVE_LEAF);
    try{
	    String sActive = rlRegistry.read(sActive_UNC).trim();

	    return Integer.parseInt(sActive) == COUtilities.iACTIVE_VALUE;
    }catch(RTIException e){
    	// Unlike isDetected, a missing inactive leaf counts as active here.
    	return true; // Not existing is active
    }catch(IOException e){
    	throw new RuntimeException("Network communication error (the SybeRo may be down).", e);
    }
  }

  /**
   * <p>
   * A 'leaf' value of <b>szINACTIVE_LEAF</b> is appended to the instance leaf.
   * </p>
   *
   * @param rlRegistry
   *            Registry Lock
   * @param szInstance
   *            Instance Leaf. This is the <i>value</i>
   * @param bIsActive
   *            State: Active/Inactive.
   */
  public static void setActive(Registry rlRegistry, String szInstance, boolean bIsActive){
    String sActive_UNC = UncUtil.buildUnc(szInstance,
            COUtilities.szINACTIVE_LEAF);
    try{
	    if (bIsActive){
	      rlRegistry.write(sActive_UNC,
	          String.valueOf(COUtilities.iACTIVE_VALUE), false);
	    }
	    else{
	      rlRegistry.write(sActive_UNC,
	          String.valueOf(COUtilities.iINACTIVE_VALUE), false);
	    }
    }catch(RTIException e){
    	throw new RuntimeException("The registry rejected the write (the registry may be corrupt). " + refine(e), e);
    }catch(IOException e){
    	throw new RuntimeException("Network communication error (the SybeRo may be down).", e);
    }
  }

  public static String refine(Exception e){
	  // Registry errors get their error number appended; other exceptions give only their
	  // localized message.
	  return (e instanceof RTIException ? refine((RTIException)e) : e.getLocalizedMessage());
  }
  public static String refine(RTIException e){
	  // For example, message "not found" with number 5 gives "not found (5)".
	  return e.getMessage() + " (" + e.getNumber() + ")";
  }

  public static RuntimeException refine(String msg, RTIException e){
	  // Builds the exception but does not throw it; the caller must throw it.
	  return new RuntimeException(msg + ": " + e.getMessage() + " (" + e.getNumber() + ")", e);
  }

  // ------------------------------------------
  //  PRIVATE CONSTRUCTORS
  // ------------------------------------------

  private COUtilities(){
  } // PRIVATE CONSTRUCTOR
};
