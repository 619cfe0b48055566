/*
 * Writes one HTTP/1.0 reply to a stream: the status line, Content-Type, each added header in
 * insertion order, a blank line, then the body copied from its stream. There is no Content-Length,
 * so the body ends where the connection closes.
 */
package com.normevan.cast.beach;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** A response of WebServer: status line, Content-Type, the added headers, then the body. */
public class HttpResponse {
    private final String status;
    private final String mimeType;
    private final InputStream data;
    /**
     * Adding a name again replaces its value but keeps its first position.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();

    public HttpResponse(String status, String mimeType, InputStream data) {
        this.status = status;
        this.mimeType = mimeType;
        this.data = data;
    }

    public HttpResponse(String status, String mimeType, String text) {
        this(status, mimeType, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    void send(OutputStream out) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.0 " + status + "\r\nContent-Type: " + mimeType + "\r\n");
        for (Map.Entry<String, String> header : headers.entrySet())
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        // Header text goes out as ISO-8859-1, and the body bytes are copied unchanged.
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        // The body stream is closed after copying, even when a write throws.
        try (InputStream in = data) {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer))
                out.write(buffer, 0, n);
        }
        out.flush();
    }
}
