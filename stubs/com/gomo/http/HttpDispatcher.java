// Stand-in for the GOMO HTTP client's com.gomo.http.HttpDispatcher (an outside library no registry
// serves): runs queued calls on a small pool of worker threads.
package com.gomo.http;

import com.gomo.http.call.HttpCall;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpDispatcher {

    private static final HttpDispatcher INSTANCE = new HttpDispatcher();

    /** Daemon threads, so waiting calls never keep the process alive. */
    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "gomo-http");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static HttpDispatcher getInstance() {
        return INSTANCE;
    }

    public void enqueue(HttpCall call) {
        executor.execute(call);
    }
}
