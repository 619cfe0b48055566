/*
 * Answers HTTP with one daemon thread per connection, each started by a daemon listener thread
 * that the constructor creates. Each request's line, headers and query are parsed and decoded,
 * then passed to the subclass's serve, and the HttpResponse it returns is sent before the socket
 * closes. Request bodies are never read, and files is always empty.
 */
package com.normevan.cast.beach;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * A small HTTP server. Constructing it binds the port, so a port in use throws
 * java.net.BindException; it then answers each connection on a background thread through serve.
 */
public abstract class WebServer {
    private final ServerSocket serverSocket;

    public WebServer(int port, File rootDir) throws IOException {
        serverSocket = new ServerSocket(port);
        Thread listener = new Thread(this::acceptConnections, "WebServer " + port);
        listener.setDaemon(true);
        listener.start();
    }

    public abstract HttpResponse serve(String uri, String method, Properties header, Properties parms, Properties files);

    private void acceptConnections() {
        try {
            while (true) {
                final Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> answer(socket));
                worker.setDaemon(true);
                worker.start();
            }
        } catch (IOException e) {
            Log.e("WebServer", "Stopped accepting connections", e);
        }
    }

    private void answer(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            // An empty connection gives readLine null, and a short request line runs out of
            // tokens; both throw, and the catch below logs the failure.
            StringTokenizer requestLine = new StringTokenizer(in.readLine());
            String method = requestLine.nextToken();
            String uri = requestLine.nextToken();
            Properties header = new Properties();
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                int colon = line.indexOf(':');
                // Names are trimmed and lower-cased, so Content-Type is stored as content-type,
                // and a line with nothing before its colon is skipped.
                if (colon > 0)
                    header.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            Properties parms = new Properties();
            int query = uri.indexOf('?');
            if (query >= 0) {
                for (String pair : uri.substring(query + 1).split("&")) {
                    int equals = pair.indexOf('=');
                    // A pair without '=' or with an empty name is dropped, and a repeated name
                    // keeps its last value, so a=1&b&a=2 gives a=2.
                    if (equals > 0)
                        parms.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
                }
                // The query is cut off before decoding, so an encoded %3F stays in the path.
                uri = uri.substring(0, query);
            }
            serve(decode(uri), method, header, parms, new Properties()).send(s.getOutputStream());
        } catch (IOException | RuntimeException e) {
            Log.e("WebServer", "Request failed", e);
        }
    }

    private static String decode(String text) throws IOException {
        // '+' decodes to a space, and a malformed % escape throws IllegalArgumentException, which
        // answer catches and logs.
        return URLDecoder.decode(text, "UTF-8");
    }
}
