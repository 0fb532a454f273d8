// Stand-in for the outside servers the app calls, which cannot be reached here: the theme store
// and its red point, file downloads, the sports schedule, weather and city search, the upgrade
// check and the news server. One small HTTP server on the JDK's com.sun.net.httpserver, bound to
// 127.0.0.1, answers all of their paths from the data it holds. The app never starts it: tests and
// the start run call StubServer.start(port) and point the app's one server setting at it
// (com.evrotia.darlingclock.Utils.ServerUrls.BASE_URL = server.getBaseUrl()).
package com.evrotia.stubserver;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StubServer {

    private final HttpServer server;
    private final ExecutorService executor;
    private final List<String> requests = new ArrayList<String>();

    private StubServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /**
     * Starts a server on 127.0.0.1 at the port (0 picks a free one).
     */
    public static StubServer start(int port) throws IOException {
        HttpServer httpServer = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "stub-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        StubServer stub = new StubServer(httpServer, executor);
        stub.route(ThemeStoreService.MODULE_PATH, ThemeStoreService.MODULE);
        stub.route(ThemeStoreService.UPDATE_TIME_PATH, ThemeStoreService.UPDATE_TIME);
        stub.route("/rings/", FileService.FILES);
        stub.route("/files/", FileService.FILES);
        stub.route("/images/", FileService.FILES);
        stub.route(SportsService.PATH, SportsService.SCHEDULE);
        stub.route(WeatherService.GPS_PATH, WeatherService.GPS);
        stub.route(WeatherService.SEARCH_PATH, WeatherService.SEARCH);
        stub.route(WeatherService.FORECAST_PATH, WeatherService.FORECAST);
        stub.route(UpgradeService.PATH, UpgradeService.CHECK);
        stub.route(NewsService.PATH, new NewsService().handler);
        httpServer.setExecutor(executor);
        httpServer.start();
        return stub;
    }

    private void route(String path, HttpHandler handler) {
        server.createContext(path, handler).getFilters().add(new Filter() {
            @Override
            public void doFilter(HttpExchange exchange, Chain chain) throws IOException {
                synchronized (requests) {
                    requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                }
                chain.doFilter(exchange);
            }

            @Override
            public String description() {
                return "request log";
            }
        });
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The address to point the app at, e.g. "http://127.0.0.1:8080".
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /**
     * The requests served so far, oldest first, as "METHOD /path?query".
     */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }
}
