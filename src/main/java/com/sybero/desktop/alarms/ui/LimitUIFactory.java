/*
 * Maps each alarm limit state name to a LimitUI appearance (text, colors, font and, for most
 * states, an audio file) kept in GlobalSettings. set writes a LimitUI's fields under keys of the
 * form "Alarm.<state>..<field>", and get reads the same keys back into a new LimitUI, so the two
 * switches must stay in step. getDefaults builds a fallback appearance without touching settings.
 * One shared instance is reached through getDefault, and its methods synchronize on that instance.
 */
package com.sybero.desktop.alarms.ui;

import com.sybero.desktop.util.GlobalSettings;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;

public class LimitUIFactory {
	
	/**
	 * Accepted state names; each is also the middle segment of the settings keys used by set and
	 * get, so renaming one moves where its values are stored.
	 */
	public final static String HINT_INNER_LIMIT_HIGH 	= "Inner High";
	public final static String HINT_OUTER_LIMIT_HIGH 	= "Outer High";
	public final static String HINT_INNER_LIMIT_LOW 	= "Inner Low";
	public final static String HINT_OUTER_LIMIT_LOW 	= "Outer Low";
	public final static String HINT_NOMINAL 			= "Nominal";
	public final static String HINT_DETECTED 			= "Detected";

	
	/**
	 * Created lazily by getDefault; the constructor is private, so this is the only instance.
	 */
	private static LimitUIFactory factory = null;

	/**
	 * Lazy creation is synchronized on the class so concurrent first calls cannot create two
	 * factories.
	 */
	public static synchronized LimitUIFactory getDefault() {
		if (factory == null) {
			factory = new LimitUIFactory();
		}
		return factory;
	}
	
	/**
	 * Stores each field of value under the keys for the named state; a null name fails at the
	 * switch with a NullPointerException, and an unknown name throws IllegalArgumentException
	 * before anything is written.
	 */
	public synchronized void set (String name, LimitUI value) {
		switch (name) {
			case HINT_INNER_LIMIT_HIGH: {
				GlobalSettings.setSetting("Alarm.Inner High..Text", value.getText());
				GlobalSettings.setColor("Alarm.Inner High..Background", value.getBackground());
				GlobalSettings.setColor("Alarm.Inner High..Foreground", value.getForeground());
				GlobalSettings.setFont("Alarm.Inner High..Font", value.getFont());
				GlobalSettings.setSetting("Alarm.Inner High..AudioFile", value.getAudio());
				break;
			}
			case HINT_OUTER_LIMIT_HIGH: {
				GlobalSettings.setSetting("Alarm.Outer High..Text", value.getText());
				GlobalSettings.setColor("Alarm.Outer High..Background", value.getBackground());
				GlobalSettings.setColor("Alarm.Outer High..Foreground", value.getForeground());
				GlobalSettings.setFont("Alarm.Outer High..Font", value.getFont());
				GlobalSettings.setSetting("Alarm.Outer High..AudioFile", value.getAudio());
				break;			
			}
			case HINT_INNER_LIMIT_LOW: {
				GlobalSettings.setSetting("Alarm.Inner Low..Text", value.getText());
				GlobalSettings.setColor("Alarm.Inner Low..Background", value.getBackground());
				GlobalSettings.setColor("Alarm.Inner Low..Foreground", value.getForeground());
				GlobalSettings.setFont("Alarm.Inner Low..Font", value.getFont());
				GlobalSettings.setSetting("Alarm.Inner Low..AudioFile", value.getAudio());
				break;				
			}
			case HINT_OUTER_LIMIT_LOW: {
				GlobalSettings.setSetting("Alarm.Outer Low..Text", value.getText());
				GlobalSettings.setColor("Alarm.Outer Low..Background", value.getBackground());
				GlobalSettings.setColor("Alarm.Outer Low..Foreground", value.getForeground());
				GlobalSettings.setFont("Alarm.Outer Low..Font", value.getFont());
				GlobalSettings.setSetting("Alarm.Outer Low..AudioFile", value.getAudio());
				break;				
			}
			// The nominal state has no audio key, so any audio set on value is not stored.
			case HINT_NOMINAL: {
				GlobalSettings.setSetting("Alarm.Nominal..Text", value.getText());
				GlobalSettings.setColor("Alarm.Nominal..Background", value.getBackground());
				GlobalSettings.setColor("Alarm.Nominal..Foreground", value.getForeground());
				GlobalSettings.setFont("Alarm.Nominal..Font", value.getFont());
				break;				
			}
			case HINT_DETECTED: {
				GlobalSettings.setSetting("Alarm.Detected..Text", value.getText());
				GlobalSettings.setColor("Alarm.Detected..Background", value.getBackground());
				GlobalSettings.setColor("Alarm.Detected..Foreground", value.getForeground());
				GlobalSettings.setFont("Alarm.Detected..Font", value.getFont());
				GlobalSettings.setSetting("Alarm.Detected..AudioFile", value.getAudio());
				break;				
			}
			default: {
				throw new IllegalArgumentException("limit LAF type name not supported: " + name);
			}
		}		
	}
	
	/**
	 * Returns a fresh LimitUI on every call, built from whatever GlobalSettings currently holds
	 * for the named state; callers changing it must pass it back to set for the change to persist.
	 */
	public synchronized LimitUI get(String name) {
		LimitUI value;
		
		switch (name) {
			case HINT_INNER_LIMIT_HIGH: {
				value = new LimitUI (
						GlobalSettings.getSetting("Alarm.Inner High..Text"), 
						GlobalSettings.getColor("Alarm.Inner High..Background"), 
						GlobalSettings.getColor("Alarm.Inner High..Foreground"), 
						GlobalSettings.getFont("Alarm.Inner High..Font")
						);
				value.setAudio(GlobalSettings.getSetting("Alarm.Inner High..AudioFile"));
				break;
			}
			case HINT_OUTER_LIMIT_HIGH: {
				value = new LimitUI (GlobalSettings.getSetting("Alarm.Outer High..Text"), 
						GlobalSettings.getColor("Alarm.Outer High..Background"), 
						GlobalSettings.getColor("Alarm.Outer High..Foreground"), 
						GlobalSettings.getFont("Alarm.Outer High..Font")
						);
				value.setAudio(GlobalSettings.getSetting("Alarm.Outer High..AudioFile"));
				break;			
			}
			case HINT_INNER_LIMIT_LOW: {
				value = new LimitUI (GlobalSettings.getSetting("Alarm.Inner Low..Text"), 
						GlobalSettings.getColor("Alarm.Inner Low..Background"), 
						GlobalSettings.getColor("Alarm.Inner Low..Foreground"), 
						GlobalSettings.getFont("Alarm.Inner Low..Font")
						);
				value.setAudio(GlobalSettings.getSetting("Alarm.Inner Low..AudioFile"));
				break;				
			}
			case HINT_OUTER_LIMIT_LOW: {
				value = new LimitUI (GlobalSettings.getSetting("Alarm.Outer Low..Text"), 
						GlobalSettings.getColor("Alarm.Outer Low..Background"), 
						GlobalSettings.getColor("Alarm.Outer Low..Foreground"), 
						GlobalSettings.getFont("Alarm.Outer Low..Font")
						);
				value.setAudio(GlobalSettings.getSetting("Alarm.Outer Low..AudioFile"));
				break;				
			}
			// No audio is read for the nominal state, which matches set writing none.
			case HINT_NOMINAL: {
				value = new LimitUI (GlobalSettings.getSetting("Alarm.Nominal..Text"), 
						GlobalSettings.getColor("Alarm.Nominal..Background"), 
						GlobalSettings.getColor("Alarm.Nominal..Foreground"), 
						GlobalSettings.getFont("Alarm.Nominal..Font")
						);
				break;				
			}
			case HINT_DETECTED: {
				value = new LimitUI (GlobalSettings.getSetting("Alarm.Detected..Text"), 
						GlobalSettings.getColor("Alarm.Detected..Background"), 
						GlobalSettings.getColor("Alarm.Detected..Foreground"), 
						GlobalSettings.getFont("Alarm.Detected..Font")
						);
				value.setAudio(GlobalSettings.getSetting("Alarm.Detected..AudioFile"));
				break;				
			}
			// Unknown names throw, so value is always assigned when the return is reached.
			default: {
				throw new IllegalArgumentException("limit LAF type name not supported: " + name);
			}
		}
			
		return value;
	}
	
	/**
	 * Ignores settings: the name becomes the text, shown black on white in a plain version of the
	 * look and feel's label font, for example "Inner High" in plain Label.font.
	 */
	public synchronized LimitUI getDefaults(String name) {
		return new LimitUI(name, Color.white, Color.black, UIManager.getFont("Label.font").deriveFont(Font.PLAIN));
	}
	
	private LimitUIFactory() {
		
	}
}
