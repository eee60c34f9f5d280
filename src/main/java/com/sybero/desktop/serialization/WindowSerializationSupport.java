package com.sybero.desktop.serialization;

import jakarta.json.JsonValue;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.swing.JInternalFrame;

/**
 * WindowSerializationSupport should be implemented by all
 * UI windows that need to support serialization. This contract
 * would allow window state information to be saved across sessions,
 * if the {@link WindowInfo} can restore the window. This
 * object is optional, because the {@link WindowInfo} could
 * be handled by whatever is opening the window.
 
 * <br /><br /> For example, a world map with locations
 * that need to open external windows can utilize this
 * interface to provide the needed information.
 * 
 * @see {@link WindowInfo}
 * @see {@link WindowInfo#getClassname()}
 * 
 */
public interface WindowSerializationSupport {

	/**
	 * @return the serialization data as a {@link WindowInfo} object.
	 */
	public WindowInfo getSerializationData();

	/**
	 * Restore the state based on the given persisent state.
	 *
	 * @see {@link WindowSerializationSupport#getSerializationData()}
	 *
	 * @param info is the persisted state in the frame.
	 */
	public void setSerializationData(WindowInfo info);
	
    /**
     * Read at runtime on a window type; names the replacer class used for that type's saved info.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.TYPE})
    public @interface WindowInfoReplacement {
        public Class<? extends WindowInfoReplacer> getSerializationData();
    }

    public interface WindowInfoReplacer<Type extends WindowInfo> {

        /**
         * One saved info may be replaced by several.
         */
        public WindowInfo[] replace(Type info) throws ReflectiveOperationException;
    }

    public static abstract class ReplacementInfo extends WindowInfo {

        private static final long serialVersionUID = 5116748788908832039L;

        /**
         * Copies the given info, then overrides hostname, class and position. The new window opens
         * neither iconified nor maximized. These setters must run after super(info) or the copy
         * would overwrite them.
         */
        public ReplacementInfo(WindowInfo info, Class<? extends JInternalFrame> clazz, PositioningInfo found) {
            super(info);
            setHostname(info.getHostname());
            setClass(clazz);
            setPositioning(found);
            setIconified(false);
            setMaximized(false);
        }
        
        public ReplacementInfo(JInternalFrame frame) {
            super(frame);
        }
        
        public ReplacementInfo(JsonValue json) throws JsonSerializationException {
            super(json);
        }
    };
}
