// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback):
// asked before each request of a scheme it was registered for; it may answer the request itself.
package com.teamdev.jxbrowser.net.callback;

import com.teamdev.jxbrowser.net.UrlRequest;
import com.teamdev.jxbrowser.net.UrlRequestJob;

public interface InterceptUrlRequestCallback {

    Response on(Params params);

    final class Params {
        private final UrlRequest urlRequest;

        public Params(UrlRequest urlRequest) {
            this.urlRequest = urlRequest;
        }

        public UrlRequest urlRequest() {
            return urlRequest;
        }

        public UrlRequestJob newUrlRequestJob(UrlRequestJob.Options options) {
            return new UrlRequestJob(options);
        }
    }

    final class Response {
        private final UrlRequestJob job;

        private Response(UrlRequestJob job) {
            this.job = job;
        }

        public static Response proceed() {
            return new Response(null);
        }

        public static Response intercept(UrlRequestJob job) {
            return new Response(job);
        }

        /** The job answering the request, or null to let the network answer it. */
        public UrlRequestJob job() {
            return job;
        }
    }
}
