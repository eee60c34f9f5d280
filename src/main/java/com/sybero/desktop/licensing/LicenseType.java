/*
 * Ordinal order runs None, Trial, Standard, Enterprise, and compareTo follows it.
 */
package com.sybero.desktop.licensing;

/**
 * The kinds of license, from none to the enterprise license file.
 */
public enum LicenseType {
    None,
    Trial,
    Standard,
    Enterprise
}
