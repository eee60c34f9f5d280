/*
 * Subclasses the opencsv writer and passes the writer, and optionally the separator and quote
 * characters, straight to its constructors.
 */
package com.sybero.util;

import java.io.Writer;

/**
 * The program's CSV writer: the opencsv 2.x writer under the program's own name.
 */
public class CSVWriter extends au.com.bytecode.opencsv.CSVWriter {

	public CSVWriter(Writer writer) {
		super(writer);
	}

	public CSVWriter(Writer writer, char separator, char quotechar) {
		super(writer, separator, quotechar);
	}

}
