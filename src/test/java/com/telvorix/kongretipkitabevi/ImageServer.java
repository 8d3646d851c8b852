/*
 * Serves one PNG, encoded once in the constructor from a blank image, so tests can point image
 * URLs at it and compare the decoded width with WIDTH; close stops the server.
 */
package com.telvorix.kongretipkitabevi;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

/** A small HTTP server on 127.0.0.1 serving a 3x2 PNG image at /kapak.png; other paths answer 404. */
class ImageServer implements AutoCloseable {
    static final int WIDTH = 3;
    static final int HEIGHT = 2;
    /**
     * Port 0 lets the system pick a free port, which url reads back once the server is bound.
     */
    private final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);

    ImageServer() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB), "png", png);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/kapak.png");
            // A length of -1 means no body, which is why the 404 branch writes nothing.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
            if (found) {
                png.writeTo(exchange.getResponseBody());
            }
            exchange.close();
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
