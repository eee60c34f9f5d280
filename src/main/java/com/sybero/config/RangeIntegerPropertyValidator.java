/*
 * Integer validator that scales the input down by a factor, then checks it against inclusive
 * bounds; a null result means valid.
 */
package com.sybero.config;

public class RangeIntegerPropertyValidator  implements IntegerProperty.Validator {

  protected int minValue ;
  protected int maxValue;
  protected int factorValue;
  protected String rangeDescription;

  public RangeIntegerPropertyValidator(int minValue, int maxValue) {
    this(minValue,maxValue,"in the range of ["+minValue+".."+maxValue+"]");
  }
  
  public RangeIntegerPropertyValidator(int minValue, int maxValue, String rangeDescription) {
    this.minValue = minValue;
    this.maxValue = maxValue;
    this.factorValue = 1;
    this.rangeDescription = rangeDescription;
  }
  
  /**
   * The factor replaces the default of 1 set by the delegated constructor.
   */
  public RangeIntegerPropertyValidator(int minValue, int maxValue, int factorValue, String rangeDescription) {
    this(minValue,maxValue,rangeDescription);
    this.factorValue = factorValue;
  }  
   
  /**
   * Integer division truncates before the check, and the message shows the scaled value: with
   * factor 1000 and bounds 1..60, input 999 becomes 0 and fails. A zero factor throws
   * ArithmeticException.
   */
  public String validate(int num){
    num = num/factorValue;
    if(num < minValue || num > maxValue){
      return "value " + num + " is not " + rangeDescription;      
    }
    return null;
  }
}
