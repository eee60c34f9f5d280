/*
 * Installs the Chromium binaries as a standalone program by creating one JxBrowser engine in the
 * directory given as the first argument, then closing it at once. Progress lines are kept in
 * messages and written only at the end. They go to a timestamped log in that directory, or to the
 * user's home directory if that write fails. The process always ends with System.exit(code): 0 on
 * success, 1 on a caught failure or missing argument. Code stays 2 when the outer catch is
 * reached, as with a null args array.
 */
package com.sybero.desktop.net.jxbrowser;

import com.teamdev.jxbrowser.VersionInfo;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.engine.Language;
import com.teamdev.jxbrowser.engine.RenderingMode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.LinkedList;
import java.util.List;

public class Installer {

	private final List<String> messages = new LinkedList<> ();
	private Path log = getDefaultPath();
	private int code = 2;
	
	private Installer ()  {
		/*
		 * do-nothing
		 */
	}
	
	public static void main (String[] args) {
		new Installer().install(args);
	}
	
	void install (String[] args) {
		try {
			messages.add("starting JxBrowser install");
			try {
				if (args.length > 0) {
					try {
						Path path = Paths.get(args[0]).normalize();
						// The log path is chosen before the directory is created, so a failure
						// here still tries that location first and then falls back.
						log = path.resolve("mv.jxb.install." + Instant.now().toEpochMilli()  + ".log");
						path = Files.createDirectories(path).normalize();
						log("created " + path);
						// These logging properties are set before the engine is created, so the
						// engine's own install log is written next to the installer's log.
						System.setProperty("jxbrowser.logging.level", "ALL");
						
						final String version = VersionInfo.version();
						log("version " + version);
						final Path browserlog = path.resolve("jxbrowser." + version + ".install.log");
						System.setProperty("jxbrowser.logging.file", browserlog.toString());
						log("browser install log " + browserlog);
						
						final String key = Licensing.licenseKey();
						final EngineOptions options  = EngineOptions.newBuilder(RenderingMode.OFF_SCREEN)
							.language (Language.ENGLISH_US)
							.chromiumDir(path)
							.disableChromiumTraffic()
							.addSwitch("--disable-google-traffic")
							.addSwitch("--do-not-de-elevate")
							.licenseKey(key)
							.build();
						log("builder configured");
						
						final Engine engine = Engine.newInstance(options);
						log("engine instance created");
						
						// Creating the engine is what unpacks Chromium into chromiumDir, so it is
						// closed straight away.
						engine.close();
						log("engine instance closed");
						
						code = 0;
					} catch (Throwable t) {
						log(t);
						code = 1;
					}
				} else {
					log("no args provided");
					code = 1;
				}
			} catch (Throwable t) {
				log(t);
			}
			log("exit code " + code);
			try {
				Files.write(log, messages, StandardOpenOption.CREATE);
			} catch (Exception e) {
				// This line is added before the fallback write, so the home-directory log records
				// why the first write failed.
				log("failed to write to standard log location " + e.toString());
				try {
					Files.write(getDefaultPath(), messages, StandardOpenOption.CREATE);
				} catch (Exception e1) {
					System.err.println(e);
				}
			}
		} finally {
			// The exit call sits in finally, so the process ends with the current code even if
			// writing the log throws an Error.
			System.exit(code);
		}
	}
	
	void log (String s) {
		messages.add(Instant.now() + ":" + s);
	}
	
	void log (Throwable t) {
		messages.add(Instant.now() + ": " + t.toString());
		for (StackTraceElement ste: t.getStackTrace()) {
			messages.add(ste.toString());
		}
	}
	
	/**
	 * Each call takes a fresh timestamp, so the fallback file name differs from the initial
	 * default.
	 */
	Path getDefaultPath () {
		return Paths.get(System.getProperty("user.home"))
				.resolve("missionview.jxbrowser.install." + Instant.now().toEpochMilli() + ".log");
	}
}
