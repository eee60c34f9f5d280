/*
 * Lists the number-formatting choices for logger output, each with a display label returned by
 * toString and a name that convert maps back to a constant.
 */
package com.sybero.desktop.naps.logger;

/**
 * Logger Format Type
 *
 */
public enum LoggerFormatType {
  
  Native ("Native", "Native Double Formatting"), 
  Custom ("Custom Format", "ColumnProperties Mirror"),
  Apache("High Perfomance", "Apache XML Graphics Formatting");
  
  private final String descr;
  private final String name;
  
  private LoggerFormatType(String descr, String name) {
    this.descr = descr;
    this.name = name;
  }
  
  public String getName() {
    return name;
  }
  
  @Override
  public String toString() {
    return descr;
  }
  
  /**
   * Matches names exactly; any other string, including 'Native Double Formatting', gives Native,
   * and null makes the string switch throw NullPointerException.
   */
  public static LoggerFormatType convert(String name) {
    LoggerFormatType result;
    
    switch( name ) {
      case "ColumnProperties Mirror": {
        result = Custom;
        break;
      }
      case "Apache XML Graphics Formatting": { 
        result = Apache;
        break;
      }
      default: {
        result = Native;
        break;
      }
    }
    
    return result;
  }
  
};
