/*
 * Classifies a GLG object as text, numeric, geometric or object data. DATA and ATTRIBUTE objects
 * are classified by their data type constant, and every other object by its exact Java class.
 * Anything unmatched maps to Indeterminate.
 */
package com.sybero.desktop.glg;

import com.genlogic.GlgDDataPoint;
import com.genlogic.GlgDDataValue;
import com.genlogic.GlgGDataPoint;
import com.genlogic.GlgGDataValue;
import com.genlogic.GlgObject;
import com.genlogic.GlgSDataPoint;
import com.genlogic.GlgSDataValue;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * GLG record data types
 *
 */
public enum DataType{

  Text(1),
  Numeric(2),
  Geometric(3),
  Object(4),
  Indeterminate(-1);

  private static final Map<Integer, DataType> byConstant = new HashMap<>();
  private static final Map<Class<? extends GlgObject>, DataType> byClass = new HashMap<>();
  static {
    byClass.put(GlgSDataValue.class, Text);
    byClass.put(GlgSDataPoint.class, Text);
    byClass.put(GlgDDataValue.class, Numeric);
    byClass.put(GlgDDataPoint.class, Numeric);
    byClass.put(GlgGDataValue.class, Geometric);
    byClass.put(GlgGDataPoint.class, Geometric);
    // Built from values(), so each constant, including Indeterminate's -1, maps back to its own
    // enum value.
    for(DataType type : values()) {
      byConstant.put(type.getValue(), type);
    }
  }

  private final int value;
  
  DataType(int value){
    this.value = value;
  }

  public int getValue(){
    return this.value;
  }
  
  /**
   * The GLG data type for bindings and formal data objects, else indeterminate.
   * 
   * @param object
   * @return
   */
  public static DataType typeOf(GlgObject object) {
    Objects.requireNonNull(object,"GlgObject cannot be null");
    ObjectType type = ObjectType.typeOf(object);
    DataType results;
    switch(type) {
    
    // Determined based on c-constants
    case DATA:
    case ATTRIBUTE:
      int value = object.GetDataType();
      // For example, a constant of 2 gives Numeric, and a constant with no entry gives
      // Indeterminate.
      DataType other = byConstant.get(value);
      results =  other == null ? DataType.Indeterminate : other;
      break;
      
    // Determined based on class type.
    default:
      // Exact class lookup: subclasses of the listed classes are not matched, and Object is never
      // returned on this path.
      DataType test = byClass.get(object.getClass());
      results =  test == null ? DataType.Indeterminate : test;
    }
    return results;
  }



}
