package com.sybero.desktop.licensing;

import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.util.DesktopUtils;
import com.wyday.turboactivate.TurboActivate;

import java.nio.file.Paths;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lazily creates the activation object for the designer and reports a masked product key. The body
 * of init runs once per instance, on the first call, and does nothing on macOS. key calls init
 * first; taDesigner stays null when init was skipped or construction failed, and key then returns
 * empty.
 */
class DesignerLicenseUtils {

    void init() {

        if (initialized.compareAndSet(false, true) && !DesktopUtils.isMac()) {

            // The designer-specific install directory wins; the general install directory variable
            // is read only when the first one is unset.
            String home = System.getenv("MISSIONVIEW_DESIGNER_INSTALL_DIR");

            if (home == null) {
                home = System.getenv("MISSIONVIEW_INSTALL_DIR");
            }

            final LogMessageBuilder b = LogMessageBuilder.create(LevelInfo.LICENSING).add("designer", "checkLicense").debug();


            Optional.ofNullable(home).ifPresent(s -> b.add(Paths.get(s).resolve("mvdesigner.dat")));

            try {
                taDesigner = new TurboActivate("YOUR_TURBOACTIVATE_GUID",
                                               home, // path to TurboActivate.dat
                                               "mvdesigner.dat");

                b.result("success");
            } catch (final UnsatisfiedLinkError e) {
                b.result("fail").add("reason", "unsatisfiedlinkerror");
            } catch (final Throwable e) {
                b.result("fail").error(e);
            } finally {
                b.log();
            }
        }
    }


    /**
     * A null activation object or a masked key that is blank after trimming both give an empty
     * Optional.
     */
    public Optional<String> key() {
        init();
        String pkey = taDesigner == null ? "" : LicenseUtils.maskPKey(taDesigner);
        return pkey.trim().isEmpty() ? Optional.empty() : Optional.of(pkey);
    }


    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private TurboActivate taDesigner = null;

}
