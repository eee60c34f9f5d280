/*
 * Joins the board I/O operations with CORBA object behaviour.
 */
package com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE;

public interface NA_PCI_Board_IO extends NA_PCI_Board_IOOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
} // interface NA_PCI_Board_IO
