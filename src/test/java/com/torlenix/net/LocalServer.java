package com.torlenix.net;

import java.io.IOException;

import server.StubServer;

/**
 * Starts the replacement server (stubs/server) once per test JVM on a free loopback port and points
 * WebRequest at it through orbis.server.url. Call it before anything builds WebRequest's client.
 */
public final class LocalServer {

    public static String url() throws IOException {
        String url = System.getProperty("orbis.server.url");
        if (url == null) {
            url = StubServer.start(0, StubServer.DEFAULT_USERS).baseUrl();
            System.setProperty("orbis.server.url", url);
        }
        return url;
    }
}
