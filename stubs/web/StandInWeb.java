// Stand-in for the outside sites that the app reads with jsoup (Google Play's app page, the beta
// feed, WhatsApp's FAQ page): http and https are routed inside the JVM to page files in a folder,
// so the app's URLs stay as they are and no request leaves the machine.
package web;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class StandInWeb {

    /** The system property that names the folder of page files. */
    public static final String ROOT_PROPERTY = "standin.web.root";

    /**
     * Serves the pages under root from now on. The handler is installed once per JVM (Java allows
     * only one factory); it reads the folder from the system property at each request.
     */
    public static synchronized void install(File root) {
        System.setProperty(ROOT_PROPERTY, root.getAbsolutePath());
        try {
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    if (!protocol.equals("http") && !protocol.equals("https")) return null;
                    return new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL url) throws IOException {
                            return new PageConnection(url);
                        }
                    };
                }
            });
        } catch (Error alreadyInstalled) {
            // an earlier install in this JVM set the factory; the property above now points it here
        }
    }

    /**
     * The page file for a URL: root/host/path, with "index" for a path that ends in "/" and
     * "?query" after it when there is one; path and query are decoded.
     */
    public static File pageFile(URL url) throws IOException {
        try {
            URI uri = url.toURI();
            String path = uri.getPath().isEmpty() || uri.getPath().endsWith("/") ? uri.getPath() + "index" : uri.getPath();
            String query = uri.getQuery() == null ? "" : "?" + uri.getQuery();
            return new File(System.getProperty(ROOT_PROPERTY), uri.getHost() + path + query);
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /** An HTML answer read from the page file, or 404 when there is none. */
    private static class PageConnection extends HttpURLConnection {
        private final File page;

        PageConnection(URL url) throws IOException {
            super(url);
            page = pageFile(url);
            responseCode = page.isFile() ? HTTP_OK : HTTP_NOT_FOUND;
            responseMessage = page.isFile() ? "OK" : "Not Found";
        }

        @Override
        public void connect() {
            connected = true;
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }

        @Override
        public int getResponseCode() {
            return responseCode;
        }

        @Override
        public String getHeaderFieldKey(int n) {
            // Only one header, Content-Type, is reported; a real connection reports the server's
            // headers.
            return n == 0 ? "Content-Type" : null;
        }

        @Override
        public String getHeaderField(int n) {
            return n == 0 ? "text/html; charset=UTF-8" : null;
        }

        @Override
        public String getHeaderField(String name) {
            return "Content-Type".equalsIgnoreCase(name) ? getHeaderField(0) : null;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            if (!page.isFile()) throw new FileNotFoundException(url.toString());
            return new FileInputStream(page);
        }
    }
}
