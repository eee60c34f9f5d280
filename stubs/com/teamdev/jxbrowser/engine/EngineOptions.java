// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.engine.EngineOptions): how an engine is made.
// The stand-in has no Chromium: rendering mode, switches and the licence key change nothing.
package com.teamdev.jxbrowser.engine;

import com.teamdev.jxbrowser.net.Scheme;
import com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback;

import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class EngineOptions {

    final Language language;
    final Path userDataDir;
    final Path chromiumDir;
    final Map<String, InterceptUrlRequestCallback> schemes;

    private EngineOptions(Builder b) {
        language = b.language;
        userDataDir = b.userDataDir;
        chromiumDir = b.chromiumDir;
        schemes = Collections.unmodifiableMap(new HashMap<>(b.schemes));
    }

    /**
     * The rendering mode is ignored here, unlike JxBrowser, where it chooses how the engine draws.
     */
    public static Builder newBuilder(RenderingMode renderingMode) {
        return new Builder();
    }

    public static final class Builder {
        private Language language = Language.ENGLISH_US;
        private Path userDataDir;
        private Path chromiumDir;
        private final Map<String, InterceptUrlRequestCallback> schemes = new HashMap<>();

        private Builder() {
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

        /** There is no Chromium to keep quiet. */
        public Builder disableChromiumTraffic() {
            return this;
        }

        /** There is no Chromium to pass switches to. */
        public Builder addSwitch(String sw) {
            return this;
        }

        /** Requests of the scheme are first offered to the callback. */
        public Builder addScheme(Scheme scheme, InterceptUrlRequestCallback callback) {
            schemes.put(scheme.name(), callback);
            return this;
        }

        /** The stand-in needs no licence key. */
        public Builder licenseKey(String key) {
            return this;
        }

        public EngineOptions build() {
            return new EngineOptions(this);
        }
    }
}
