package com.briteria.shop.stub;

import java.io.IOException;
import java.net.InetAddress;

/** The one back-end stand-in of the test JVM, on port 80 of the address the hosts file gives app.example. */
public final class Backend {
    private static ShopServer server;

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = ShopServer.start(InetAddress.getByName("app.example").getHostAddress(), 80);
        }
        ShopServer.reset();
    }
}
