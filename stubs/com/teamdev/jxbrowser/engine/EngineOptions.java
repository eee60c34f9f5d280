// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.engine.EngineOptions): how an engine is made.
// The stand-in has no Chromium: switches and the licence key are kept but change nothing.
package com.teamdev.jxbrowser.engine;

import com.teamdev.jxbrowser.net.Scheme;
import com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EngineOptions {

    final RenderingMode renderingMode;
    final Language language;
    final Path userDataDir;
    final Path chromiumDir;
    final boolean chromiumTrafficDisabled;
    final List<String> switches;
    final Map<String, InterceptUrlRequestCallback> schemes;
    final String licenseKey;

    private EngineOptions(Builder b) {
        renderingMode = b.renderingMode;
        language = b.language;
        userDataDir = b.userDataDir;
        chromiumDir = b.chromiumDir;
        chromiumTrafficDisabled = b.chromiumTrafficDisabled;
        switches = Collections.unmodifiableList(new ArrayList<>(b.switches));
        schemes = Collections.unmodifiableMap(new HashMap<>(b.schemes));
        licenseKey = b.licenseKey;
    }

    public static Builder newBuilder(RenderingMode renderingMode) {
        return new Builder(renderingMode);
    }

    public static final class Builder {
        private final RenderingMode renderingMode;
        private Language language = Language.ENGLISH_US;
        private Path userDataDir;
        private Path chromiumDir;
        private boolean chromiumTrafficDisabled;
        private final List<String> switches = new ArrayList<>();
        private final Map<String, InterceptUrlRequestCallback> schemes = new HashMap<>();
        private String licenseKey;

        private Builder(RenderingMode renderingMode) {
            this.renderingMode = renderingMode;
        }

        public Builder language(Language language) {
            this.language = language;
            return this;
        }

        public Builder userDataDir(Path dir) {
            this.userDataDir = dir;
            return this;
        }

        public Builder chromiumDir(Path dir) {
            this.chromiumDir = dir;
            return this;
        }

        public Builder disableChromiumTraffic() {
            this.chromiumTrafficDisabled = true;
            return this;
        }

        public Builder addSwitch(String sw) {
            switches.add(sw);
            return this;
        }

        /** Requests of the scheme are first offered to the callback. */
        public Builder addScheme(Scheme scheme, InterceptUrlRequestCallback callback) {
            schemes.put(scheme.name(), callback);
            return this;
        }

        public Builder licenseKey(String key) {
            this.licenseKey = key;
            return this;
        }

        public EngineOptions build() {
            return new EngineOptions(this);
        }
    }
}
