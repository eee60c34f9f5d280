package com.sybero.SybeRo;

import com.sybero.io.ErrorCodes;

/***
 * Package access to the error codes of com.sybero.io.ErrorCodes and their messages.
 */
class RTIErrors extends com.sybero.io.ErrorCodes {

  /**
   * Looks the code up in the default ErrorCodes table.
   */
  public static String getRTIErrorMsg(int iRTICode) {
    return ErrorCodes.getDefault().getMessage(iRTICode);
  }

}
