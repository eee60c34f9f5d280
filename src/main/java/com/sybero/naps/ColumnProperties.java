package com.sybero.naps;

import java.io.Serializable;

/**
 * <H1>ColumnProperties.java</H1>
 * <P>
 * Class represents the display columns in a table model.
 * For each column this class stores three arrays:
 *  <UL>
 *    <LI>saPublicationName - the publication name that is being viewed
 *    <LI>iaNumberBase - the radix to use when formatting the value of the
 *        publication, i.e. 2 = binary, 16 = hex
 *    <LI>saNumberFormat - defines the format of number, currently used when 
 *        base = 10, ex: "#,#.##"
 *  </UL>
 * <P>
 * All of the arrays are expected to have the same length, this length represents the 
 * number of columns. This invariant is not checked for; getLength() returns the longest
 * of the three lengths.
 */
public class ColumnProperties implements Serializable, Cloneable {
  /**
   * The arrays are stored as given, not copied, so later changes by the caller show through.
   */
  public ColumnProperties(String[] saPublicationName, int[] iaNumberBase, String[] saNumberFormat) {
    this.saPublicationName = saPublicationName;
    this.iaNumberBase = iaNumberBase;
    this.saNumberFormat = saNumberFormat; 
  }
  
  public ColumnProperties() {
    this(new String[0], new int[0], new String[0]);
  }
  
  public String getPublicationName(int nIndex) {
    return saPublicationName[nIndex];
  }
  
  public int getNumberBase(int nIndex) {
    return iaNumberBase[nIndex];
  }
  
  public String getNumberFormat(int nIndex) {
    return saNumberFormat[nIndex];
  }
  
  public void setPublicationName(int nIndex, String sName) {
    saPublicationName[nIndex] = sName;
  }
  
  public void setNumberBase(int nIndex, int nBase) {
    iaNumberBase[nIndex] = nBase;
  }
  
  public void setNumberFormat(int nIndex, String sFormat) {
    saNumberFormat[nIndex] = sFormat;
  }
  
  /**
   * These getters return the live arrays; writing into them changes this object.
   */
  public String[] getPublicationName() {
    return saPublicationName;
  }
  
  public int[] getNumberBase() {
    return iaNumberBase;
  }
  
  public String[] getNumberFormat() {
    return saNumberFormat;
  }
  
  public void setPublicationName(String[] saPublicationName) {
    this.saPublicationName = saPublicationName;
  }
  
  public void setNumberBase(int[] iaNumberBase) {
    this.iaNumberBase = iaNumberBase;
  }
  
  public void setNumberFormat(String[] saNumberFormat) {
    this.saNumberFormat = saNumberFormat;
  }
  
  /**
   * Any null array makes the length 0. Lengths 3, 2 and 3 give 3, yet index 2 then fails on the
   * shorter array.
   */
  public int getLength() {
    if (saPublicationName == null || iaNumberBase == null || saNumberFormat == null)
      return 0;
    
    return Math.max(saPublicationName.length, Math.max(iaNumberBase.length, saNumberFormat.length));  
  }
  
  /**
   * Copies the arrays but shares their String elements. A null array throws NullPointerException.
   */
  public Object clone() {
    String[] sapn = new String[saPublicationName.length];
    System.arraycopy(saPublicationName, 0, sapn, 0, sapn.length);
    int[] iaBase = new int[iaNumberBase.length];
    System.arraycopy(iaNumberBase, 0, iaBase, 0, iaBase.length);
    String[] sanf = new String[saNumberFormat.length];
    System.arraycopy(saNumberFormat, 0, sanf, 0, sanf.length);
    
    return new ColumnProperties(sapn, iaBase, sanf);
  }
  
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!(obj instanceof ColumnProperties))
      return false;
    
    ColumnProperties cpOther = (ColumnProperties)obj;
    // Only the publication-name lengths are compared; the other two arrays are indexed up to that
    // length, and a null element throws.
    boolean bResult = saPublicationName.length == cpOther.saPublicationName.length;
    for (int i = 0; bResult && (i < saPublicationName.length); i++) 
      bResult = saPublicationName[i].equals(cpOther.saPublicationName[i]) && 
                iaNumberBase[i] == cpOther.iaNumberBase[i] && 
                saNumberFormat[i].equals(cpOther.saNumberFormat[i]);
    
    return bResult;
  }
  
  private String[] saPublicationName;
  private int[] iaNumberBase;
  private String[] saNumberFormat;
}
