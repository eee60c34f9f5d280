/*
 * Subclasses the opencsv reader and passes the source reader straight to it, adding nothing of its
 * own.
 */
package com.sybero.util;

import java.io.Reader;

/**
 * The program's CSV reader: the opencsv 2.x reader under the program's own name.
 */
public class CSVReader extends au.com.bytecode.opencsv.CSVReader {

	public CSVReader(Reader reader) {
		super(reader);
	}

}
