/*
 * Supplies a LogMessageBuilder template for an application file. AppFileExtension pairs a template
 * with a text value that toString returns.
 */
package com.sybero.desktop.logging;

import java.util.function.Supplier;

@FunctionalInterface
public interface AppFileInfo {

	public class AppFileExtension implements AppFileInfo {
		private final Supplier<CharSequence> standard;
		private final LogMessageBuilder template;

		public AppFileExtension(CharSequence standard, LogMessageBuilder template) { 
			// The fixed value is wrapped in a supplier so that both constructors share one lazy
			// toString path.
			this.standard = () -> standard; 
			this.template = template;
		}
		
		public AppFileExtension(Supplier<CharSequence> standard, LogMessageBuilder template) {
			this.standard = standard;
			this.template = template;
		}
		
		
		public String msg() {
			return "{0}";
		}
			
		@Override
		public LogMessageBuilder getTemplate() { return template; }

		/**
		 * The supplier is called again on each toString, so a changing supplier gives changing
		 * text.
		 */
		@Override
		public String toString() { return standard.get().toString(); }
	}

	LogMessageBuilder getTemplate();
	
}
