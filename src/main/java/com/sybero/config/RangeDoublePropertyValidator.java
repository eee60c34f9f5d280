/*
 * Double validator that accepts values within inclusive bounds and otherwise returns a message; a
 * null result means valid.
 */
package com.sybero.config;

public class RangeDoublePropertyValidator  implements DoubleProperty.Validator
 {
  protected double minValue ;
  protected double maxValue;
  protected String rangeDescription;

  public RangeDoublePropertyValidator(double minValue, double maxValue) {
    this(minValue,maxValue,"in the range of ["+minValue+".."+maxValue+"]");
  }
  
  public RangeDoublePropertyValidator(double minValue, double maxValue, String rangeDescription) {
    this.minValue = minValue;
    this.maxValue = maxValue;
    this.rangeDescription = rangeDescription;
  }
  
  /**
   * For example, bounds 0 and 1 with input 1.5 give "value 1.5 is not in the range of [0.0..1.0]".
   */
  public String validate(double num){
    if(num < minValue || num > maxValue){
      return "value " + num + " is not " + rangeDescription;
    }
    return null;
  }
}
