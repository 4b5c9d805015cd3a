/*
 * Serves each remote file through a local HTTP server like AndroidVideoCache, but downloads the
 * whole file before sending a byte and never deletes cached files, where the library streams to
 * the player while downloading and keeps its cache under a size limit, 512 MB by default.
 */
package com.danikula.videocache;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for AndroidVideoCache (not served): the local caching proxy for audio and video. A
 * plain HTTP server on 127.0.0.1 that fetches each remote file once into the app's cache folder
 * and then serves it from there, honouring {@code Range} requests so players can seek.
 */
public class HttpProxyCacheServer {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final File cacheDir;
    private ServerSocket serverSocket;

    public HttpProxyCacheServer(Context context) {
        this.cacheDir = new File(context.getApplicationContext().getCacheDir(), "video-cache");
    }

    /** The local URL that plays {@code url} through the cache. */
    public synchronized String getProxyUrl(String url) {
        try {
            if (serverSocket == null) {
                serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
                startThread(this::acceptLoop);
            }
            // The library returns a file URI for a file that is already fully cached and starts
            // its server in the constructor; this stub always returns the proxy URL and starts the
            // server on the first call.
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/"
                    + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            // Without the proxy the player reads the remote file directly.
            return url;
        }
    }

    private static void startThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "video-cache");
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptLoop() {
        while (true) {
            try {
                Socket socket = serverSocket.accept();
                startThread(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] requestLine = String.valueOf(reader.readLine()).split(" ");
            Matcher range = null;
            for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
                if (line.toLowerCase().startsWith("range:")) {
                    range = RANGE.matcher(line.substring(6).trim());
                }
            }
            OutputStream out = s.getOutputStream();
            File file;
            try {
                file = cachedFile(URLDecoder.decode(requestLine[1].substring(1), "UTF-8"));
            } catch (IOException | RuntimeException e) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            long length = file.length();
            long from = 0;
            long to = length - 1;
            String status = "200 OK";
            String contentRange = "";
            if (range != null && range.matches() && Long.parseLong(range.group(1)) < length) {
                from = Long.parseLong(range.group(1));
                if (!range.group(2).isEmpty()) {
                    to = Math.min(to, Long.parseLong(range.group(2)));
                }
                status = "206 Partial Content";
                contentRange = "Content-Range: bytes " + from + "-" + to + "/" + length + "\r\n";
            }
            out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/octet-stream\r\n"
                    + "Accept-Ranges: bytes\r\n" + contentRange + "Content-Length: " + (to - from + 1)
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                in.seek(from);
                byte[] buffer = new byte[8192];
                long left = to - from + 1;
                int n;
                while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
                    out.write(buffer, 0, n);
                    left -= n;
                }
            }
            out.flush();
        } catch (IOException ignored) {
            // The player closed the connection.
        }
    }

    /** The cached copy of {@code url}, fetched on first use. */
    private synchronized File cachedFile(String url) throws IOException {
        File file;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            String name = new BigInteger(1, md5.digest(url.getBytes(StandardCharsets.UTF_8))).toString(16);
            file = new File(cacheDir, name);
        } catch (Exception e) {
            throw new IOException(e);
        }
        if (file.exists()) {
            return file;
        }
        cacheDir.mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            File part = new File(cacheDir, file.getName() + ".download");
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot store " + file);
            }
        } finally {
            connection.disconnect();
        }
        return file;
    }
}
