/*
 * Runs a sequence of buffering checks on a data pipe, writing patterned blocks to one handle and
 * reading them back from another through the inherited na object. init resets the device through a
 * command handle, start runs every check on the calling thread, and a second writer thread
 * delivers writes that must arrive later so reads can be seen to block. The test thread queues
 * DeferredWrite entries and the writer takes them in order, both coordinating through this
 * object's monitor and the running flag, which ends the writer once the checks finish.
 */
package com.sybero.test;

import com.sybero.SybeRo.SybeRo;
import com.sybero.util.JFrameAsApplet;
import com.sybero.util.RTIException;

import java.util.Vector;

public class NaBuffering extends NaTest 
{

	//////////////////////////////////////////////////////////////////////////////////////
    // Static Methods
	public static void main(String args[])	{
		new JFrameAsApplet(new NaBuffering(), new String("NaBuffering"), args, 0, 0);
	}


	//////////////////////////////////////////////////////////////////////////////////////
	// Private Data
	private int						hRead, hWrite;
	private String					szIPaddr;
	private int						iPort;
	private int						iDebugLevel;
	/**
	 * FIFO queue of DeferredWrite entries guarded by this object's lock, filled by deferredWrite
	 * and drained by getNextWrite.
	 */
	private Vector					deferredWrites;
    /**
     * True while the checks run; cleared under the lock with notifyAll so a writer waiting in
     * getNextWrite wakes and stops.
     */
    boolean							running;

	
	//////////////////////////////////////////////////////////////////////////////////////
	// Public Methods
	public NaBuffering()
	{
		System.out.println("SybeRo(tm) Java(tm) Buffering Test v1.0");
		System.out.println("Copyright (c)1999 SybeRo Corporation\n"); }

	public void init()	{ 
		super.init();
		if (bInitFailed == true)
			usage(this, "");
		deferredWrites = new Vector();
	// Handle DAP reset . . . 
		int hCmd;
		try	{
			hCmd = na.NAOpenHandle("//./DAP0/$SysIn", SybeRo.NAOPEN_WRITE);
			}
		catch (RTIException e)	{
			fatalError(e.toString());
			return;
			}
	// Send DAP command . . . 
		if (na.NAPutString(hCmd, "RESET") < 0)
			fatalError("sending 'RESET'");
		if (na.NAConfig(hCmd, this, "latency.DAP") < 0)
			 fatalError("downloading command");
		try	{
			Thread.currentThread().sleep(2000);
			na.NACloseHandle(hCmd);
			}
		catch(Exception e)	{
			}
		}

	public void start()	{ 
		if (bInitFailed == true)
			return;
		setVisible(false);
		RunTest(); 
		finish(); }

	private void RunTest()	{
		byte[] writeBuffer;
		byte[] readBuffer;

		hRead = hWrite = -1;
		try	{
			hWrite = na.NAOpenHandle("//./DAP0/$BinIn", SybeRo.NAOPEN_WRITE);
			hRead = na.NAOpenHandle("//./DAP0/$BinOut", SybeRo.NAOPEN_READ);
			}
		catch (RTIException e)	{
			if (hRead >= 0)	{
				try	{
					na.NACloseHandle(hRead);
					}
				catch (Exception e2)	{
					}
				}
			fatalError(e.toString());
			}
		// running must be true before the writer thread starts or its loop would exit at once, and
		// the thread must exist before the first deferredWrite.
		running = true;
		Runnable r = new Runnable () { public void run() { runWriter(); } };
		new Thread(r).start();
		try	{
			doOutput("SIMPLE WRITE & READ\n");
			// createDummy(64) fills every byte with 64; the 512- and 16384-byte buffers below are
			// all zeros, since (byte)512 and (byte)16384 both wrap to 0.
			writeBuffer = createDummy(64);
			readBuffer = new byte[64];
			doOutput("writing data..");
			na.NAPutData(hWrite, (short)64, writeBuffer);
			doOutput("done\nReading data..");
			na.NAGetData(hRead, 64, readBuffer);
			doOutput("done\n");
			if (!compareArrays(readBuffer, writeBuffer))
				throw new RuntimeException("Data comparison failed");
			if (na.NAGetAvail(hRead) > 0)
				throw new RuntimeException("Data leftovers");
			// 512 bytes are written but only 256 read, so exactly 256 must stay pending;
			// compareArrays checks only the 256-byte length of readBuffer against writeBuffer.
			doOutput("\nTWO-PART READ\n");
			writeBuffer = createDummy(512);
			readBuffer = new byte[256];
			doOutput("writing data..");
			na.NAPutData(hWrite, (short)512, writeBuffer);
			doOutput("done\n");
			doOutput("Reading data..");
			na.NAGetData(hRead, 256, readBuffer);
   			doOutput("done (reading)\n");
			if (!compareArrays(readBuffer,writeBuffer))
				throw new RuntimeException("Data comparison failed");
			doOutput("Checking residual data...");
			if (na.NAGetAvail(hRead) != 256)
				throw new RuntimeException("wrong amount of data left after read");
			doOutput("done\nReading data..");
			na.NAGetData(hRead, 256, readBuffer);
			doOutput("done (reading)\n");
			if (!compareArrays(readBuffer, writeBuffer))
				throw new RuntimeException("Data comparison failed");
			if (na.NAGetAvail(hRead) > 0)
				throw new RuntimeException("Data leftovers");
			doOutput("\nTWO-PART WRITE\n");
			writeBuffer = createDummy(512);
			readBuffer = new byte[512];
			na.NAPutData(hWrite, (short)256, writeBuffer);
			sleep(1000);
			// This sends the first 256 bytes of writeBuffer again. Every byte has the same value, so
			// the 512-byte read still matches once this part arrives about two seconds later.
			deferredWrite(writeBuffer, 256, 2000);
			doOutput("Reading data..");
			na.NAGetData(hRead, 512, readBuffer);
			doOutput("done (reading)\n");
			if (!compareArrays(readBuffer, writeBuffer))
				throw new RuntimeException("Data comparison failed");
			if (na.NAGetAvail(hRead) > 0)
				throw new RuntimeException("Data leftovers");
			// The whole block is deferred by two seconds, so NAGetData must wait for the writer
			// thread before it can fill the buffer.
			doOutput("\nINITIALLY BLOCKED READ\n");
			writeBuffer = createDummy(512);
			readBuffer = new byte[512];
			deferredWrite(writeBuffer, 512, 2000);
			doOutput("Reading data..");
			na.NAGetData(hRead, 512, readBuffer);
			doOutput("done (reading)\n");
			if (!compareArrays(readBuffer, writeBuffer))
				throw new RuntimeException("Data comparison failed");
			if (na.NAGetAvail(hRead) > 0)
				throw new RuntimeException("Data leftovers");
			doOutput("\nLARGE WRITE & BLOCKED READ\n");
			writeBuffer = createDummy(16384);
			readBuffer = new byte[16384];
			deferredWrite(writeBuffer, 16384, 2000);
			doOutput("Reading data..");
			na.NAGetData(hRead, 16384, readBuffer);
			doOutput("done (reading)\n");
			if (!compareArrays(readBuffer, writeBuffer))
				throw new RuntimeException("Data comparison failed");
			if (na.NAGetAvail(hRead) > 0)
				throw new RuntimeException("Data leftovers");
			// Checks the pending count against fixed values after the 16384-byte write and after
			// each 8192-byte read, expecting 0 at the end.
			doOutput("\nGETAVAIL\n");
			writeBuffer = createDummy(16384);
			readBuffer = new byte[8192];
			na.NAPutData(hWrite, (short)16384, writeBuffer);
			sleep(1000);
			doOutput("Checking available bytes...");
			if (na.NAGetAvail(hRead) != 8191)
				throw new RuntimeException();
			doOutput("done\n");
			na.NAGetData(hRead, 8192, readBuffer);
			doOutput("Checking available bytes...");
			if (na.NAGetAvail(hRead) != 8191)
				throw new RuntimeException();
			doOutput("done\n");
			na.NAGetData(hRead, 8192, readBuffer);
			doOutput("Checking available bytes...");
			if (na.NAGetAvail(hRead) != 0)
				throw new RuntimeException();
			doOutput("done\n");
			if (!compareArrays(readBuffer, writeBuffer))
				throw new RuntimeException("Data comparison failed");
			if (na.NAGetAvail(hRead) > 0)
				throw new RuntimeException("Data leftovers");
			}
		catch (Exception e)	{
			System.out.println("Error during tests: " + e);
			}
		// Reached after all checks or after the first failure, since any exception ends the
		// sequence at the catch above.
		synchronized (this)	{
			running = false;
			notifyAll();
			}
		try	{
			na.NACloseHandle(hWrite);
			}
		catch (RTIException e)	{
			doOutput("error closing pipe (write)");
			}
		try	{
			na.NACloseHandle(hRead);
		}
		catch (RTIException e)	{
			doOutput("error closing pipe (read)");
			}
		doOutput("Test Done.\n");
		}


	/**
	 * Every byte holds len cast to a byte, so the value depends only on the length: 64 gives 64,
	 * 256 gives 0.
	 */
	private byte[] createDummy(int len)
		{
		byte[] buffer = new byte[len];
		for(int i=0;i<len;i++)
			buffer[i] = (byte)len;
		return buffer;
		}

	/**
	 * Compares only the first min(A.length, B.length) bytes, so a 256-byte read against a 512-byte
	 * source checks just the first 256.
	 */
	private boolean compareArrays(byte[] A, byte[] B)
		{
		int lim = Math.min(A.length, B.length);
		for(int i=0;i<lim;++i) if (A[i] != B[i]) return false;
		return true;
		}

	private void sleep(long ms)
		{
		try { Thread.currentThread().sleep(ms); }
		catch (Exception ignored) {}
		}

	/**
	 * when is a delay in milliseconds, turned into an absolute due time; notifyAll wakes a writer
	 * blocked in getNextWrite.
	 */
	private synchronized void deferredWrite(byte[] data, int len, long when)
		{
		deferredWrites.addElement(new DeferredWrite(data, len, System.currentTimeMillis() + when));
		notifyAll();
		}

	/**
	 * Blocks until an entry is queued or running is cleared; once running is false it returns null
	 * even if entries remain.
	 */
	private synchronized DeferredWrite getNextWrite()	{
		while (deferredWrites.size() == 0 && running)
			{ try { wait(); } catch (Exception ignored) {} }
		if (!running)
			return null;
		DeferredWrite rv = (DeferredWrite)deferredWrites.elementAt(0);
		deferredWrites.removeElementAt(0);
		return rv;
		}
	

	/**
	 * Sleeps until each entry's due time, looping because a sleep can end early on interrupt;
	 * exceptions from a write are swallowed and the loop continues until running is false.
	 */
	void runWriter()
		{
		while (running)
			{
			try	{
				DeferredWrite dw = getNextWrite();
				if (dw != null)
					{
					while (dw.when > System.currentTimeMillis())
						{
						try
							{ Thread.currentThread().sleep(dw.when - System.currentTimeMillis()); }
						catch (InterruptedException ignored) {}
						}
					doOutput("writing data..");
					na.NAPutData(hWrite,dw.len, dw.data);
					doOutput("done (writing)\n");
					}
				}
			catch (Exception exc)	{}
			}
		}

	//////////////////////////////////////////////////////////////////////////////////////
	// Inner Classes
	class DeferredWrite
		{
		DeferredWrite(byte[] data, int len, long when) {
			this.when = when;
			// The narrowing keeps 16384 intact, while a length above 32767 would wrap to a
			// negative short.
			this.len = (short)len;
			this.data = data;
			}

		long when;		// milliseconds since 1970
		short len;
		byte[] data;
		}


	}
