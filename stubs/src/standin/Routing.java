// Stand-in for the internet: sends every http and https URL of the app to the StandInServer,
// keeping path and query.
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Routing {
    // The port is JVM-wide, so a test class loader that installs again only moves the target.
    private static final String PORT = "standin.port";

    public static void install(StandInServer server) throws IOException {
        if (System.getProperty(PORT) == null) {
            // Made before the factory, so URLs made against it keep the JDK's own http handler.
            final URL direct = new URL("http", InetAddress.getLoopbackAddress().getHostAddress(), "/");
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") && !protocol.equals("https") ? null
                    : new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL u) throws IOException {
                            return new URL(direct, "http://" + direct.getHost() + ":" + System.getProperty(PORT)
                                    + u.getFile()).openConnection();
                        }
                    });
        }
        System.setProperty(PORT, String.valueOf(server.port()));
    }
}
