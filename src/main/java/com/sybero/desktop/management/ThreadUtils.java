/*
 * Writes a text dump of the JVM's threads to a timestamped file under the user data logs folder
 * and reports the write through a LogMessageBuilder. Each public entry point builds a header and
 * passes its StringBuilder to the private dumpAllThreads, which formats each thread with toString.
 * It then names the file with path() and writes inside the builder's open, succeeded or error
 * sequence. The exception variant also puts the exception and its frames first and creates the
 * logs directory before writing.
 */
package com.sybero.desktop.management;

import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.util.FileManager;

import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

/**
 * A collection of utilities for supporting thread operations within the application.
 * 
 */
public class ThreadUtils {
	/**
	 * Each call gives a new name, because the file name ends in a timestamp down to the
	 * millisecond.
	 */
	private static Path path() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss.SSS");
		return FileManager.getDefault().getUserDataPath().resolve("logs\\missionview_dump_" + sdf.format(Date.from(Instant.now())) + ".log");
	}
	
	/**
	 * Writes the JVM threads to file at the moment the method is called, akin to a JVM thread dump.
	 * @param builder a builder used to produce logging messages assisting with high level diagnostic data collection
	 */
	public static void dumpAllThreads(LogMessageBuilder builder) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
		Date date = Date.from(Instant.now());
		StringBuilder a = new StringBuilder("Dumping threads at ").append(sdf.format(date)).append('\n');
		a = dumpAllThreads(a);
		Path p = path();
		builder.level(LevelInfo.APPLICATION.level(Level.SEVERE))
			.operation("write")
			.add("purpose", "application thread dump");
		
		// succeeded() is reached only after the write returns; any exception skips it and is
		// recorded with builder.error instead.
		try (LogMessageBuilder.ResultHelper r = builder.open()) {
			// With CREATE_NEW the write fails if a file of that name already exists. The parent
			// directory is not created here, so a missing logs folder also ends in the catch.
			builder.add(Files.write(p, a.toString().getBytes(), StandardOpenOption.CREATE_NEW)).log();
			r.succeeded();
		} catch (Exception e) {
			builder.error(e);
		} finally {
			builder.log();
		}
	}
	
	/**
	 * Writes the JVM threads to file at the moment the method is called, preceded by the exception message and trace akin to {@link Exception#printStackTrace()} output.
	 * @param builder a builder used to produce logging messages assisting with high level diagnostic data collection
	 * @param e the exception to include in the dump as additional information
	 */
	public static void dumpAllThreads(LogMessageBuilder builder, final Exception e) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
		Date date = Date.from(Instant.now());
		StackTraceElement trace[] = e.getStackTrace();
		// The exception's toString comes first, then each of its frames on its own tab-indented
		// line, laid out like printStackTrace output.
		StringBuilder a = new StringBuilder("Dumping threads at ").append(sdf.format(date)).append("\n").append(e.toString());
		for (StackTraceElement element : trace) {
			a = a.append("\n\t").append(element);
		}
		a = dumpAllThreads(a);
		Path p = path();
		builder.level(LevelInfo.APPLICATION.level(Level.SEVERE))
				.operation("write")
				.add("purpose", "application thread dump");
		
		try (LogMessageBuilder.ResultHelper r = builder.open()) {
			Files.createDirectories(p.getParent());
			// CREATE with TRUNCATE_EXISTING overwrites a file of the same name instead of failing.
			builder.add(Files.write(p, a.toString().getBytes(), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)).log();
			r.succeeded();
		} catch (Exception exception) {
			builder.error(exception);
		} finally {
			builder.log();
		}
	}
	
	private static StringBuilder dumpAllThreads(StringBuilder blder) {
		java.lang.management.ThreadMXBean bean = ManagementFactory.getThreadMXBean();
		java.lang.management.ThreadInfo acc[] = null;
		
		long ids[] = bean.getAllThreadIds();
		
		if (ids != null) {
			// A depth of Integer.MAX_VALUE asks for each thread's full stack rather than a
			// shortened one.
			acc = bean.getThreadInfo(ids, Integer.MAX_VALUE);
		}
		
		if (acc != null) {
			for (ThreadInfo t : acc) {
				blder.append(ThreadUtils.toString(t));
			}
		}
		
		return blder;
	}
	
	private static String toString(ThreadInfo info) {
		// Finds the live Thread with the same id so its current stack can be printed. The search
		// stops at the first match; if the thread is gone, the ThreadInfo snapshot stack is used.
		Map<Thread, StackTraceElement[]> traces = Thread.getAllStackTraces();
		Thread thd = null;
		
		for (Iterator<Thread> itr = traces.keySet().iterator(); itr.hasNext() && thd == null; ) {
			Thread candidate = itr.next();
			thd = candidate.getId() == info.getThreadId() ? candidate : null;
		}
		
		StringBuilder sb = new StringBuilder("\"" + info.getThreadName() + "\"" + " Id=" + info.getThreadId() + " " + info.getThreadState());
		
		if (info.getLockName() != null) {
			sb.append(" on " + info.getLockName());
		}
		
		if (info.getLockOwnerName() != null) {
			sb.append(" owned by \"" + info.getLockOwnerName() + "\" Id=" + info.getLockOwnerId());
		}
		
		if (info.isSuspended()) {
			sb.append(" (suspended)");
		}
		
		if (info.isInNative()) {
			sb.append(" (in native)");
		}
		
		sb.append('\n');
		StackTraceElement[] stackTrace = thd == null ? info.getStackTrace() : thd.getStackTrace();
		StackTraceElement frame;
		
		// The Integer.MAX_VALUE bound is never reached before the array length, so every frame is
		// printed.
		for (int i = 0; i < stackTrace.length && i < Integer.MAX_VALUE; i++) {
			frame = stackTrace[i];
			sb.append("\tat " + frame.toString());
			sb.append('\n');
			LockInfo lock = info.getLockInfo();
			
			// The lock a blocked or waiting thread needs is shown once, under its top frame; other
			// states add nothing here.
			if (i == 0 && lock != null) {
				Thread.State ts = info.getThreadState();
				
				switch (ts) {
					case BLOCKED:
						sb.append("\t-  blocked on " + lock);
						sb.append('\n');
						break;
					case WAITING:
						sb.append("\t-  waiting on " + lock);
						sb.append('\n');
						break;
					case TIMED_WAITING:
						sb.append("\t-  waiting on " + lock);
						sb.append('\n');
						break;
					default:
				}
			}
			
			MonitorInfo monitors[] = info.getLockedMonitors();
			
			for (MonitorInfo mi : monitors) {
				// A monitor is listed under the frame whose index equals its locked stack depth,
				// so index 0 shows monitors taken in the innermost method.
				if (mi.getLockedStackDepth() == i) {
					sb.append("\t-  locked " + mi);
					sb.append('\n');
				}
			}
		}
		
		LockInfo synchronizers[] = info.getLockedSynchronizers();
		
		if (synchronizers.length > 0) {
			sb.append("\n\tNumber of locked synchronizers = " + synchronizers.length);
			sb.append('\n');
			
			for (LockInfo lock : synchronizers) {
				sb.append("\t- " + lock);
				sb.append('\n');
			}
		}
		
		sb.append('\n');
		return sb.toString();
	}
	
	private ThreadUtils() {
		
	}
}
