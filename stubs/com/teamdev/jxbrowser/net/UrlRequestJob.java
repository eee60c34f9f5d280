// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.net.UrlRequestJob): a response a
// callback makes itself in place of the network's.
package com.teamdev.jxbrowser.net;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class UrlRequestJob {

    private final Options options;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private volatile boolean complete;

    public UrlRequestJob(Options options) {
        this.options = options;
    }

    public void write(byte[] bytes) {
        synchronized (data) {
            data.write(bytes, 0, bytes.length);
        }
    }

    /**
     * There is no fail(NetError) here, unlike JxBrowser, so a job ends only by complete().
     */
    public void complete() {
        complete = true;
    }

    /** Whether complete() was called: the response is whole. */
    public boolean isComplete() {
        return complete;
    }

    public byte[] data() {
        synchronized (data) {
            return data.toByteArray();
        }
    }

    public HttpStatus status() {
        return options.status;
    }

    public List<HttpHeader> headers() {
        return options.headers;
    }

    /** Status and headers of the response. */
    public static final class Options {

        private final HttpStatus status;
        private final List<HttpHeader> headers;

        private Options(HttpStatus status, List<HttpHeader> headers) {
            this.status = status;
            this.headers = Collections.unmodifiableList(new ArrayList<>(headers));
        }

        public static Builder newBuilder(HttpStatus status) {
            return new Builder(status);
        }

        public static final class Builder {
            private final HttpStatus status;
            private final List<HttpHeader> headers = new ArrayList<>();

            private Builder(HttpStatus status) {
                this.status = status;
            }

            public Builder addHttpHeader(HttpHeader header) {
                headers.add(header);
                return this;
            }

            public Options build() {
                return new Options(status, headers);
            }
        }
    }
}
