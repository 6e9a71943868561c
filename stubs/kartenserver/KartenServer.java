/*
 * Stand-in for the map server, which can't be had here: a small HTTPS file server on loopback that
 * serves the files of one folder (the catalogue, .map files and their .sha1 files) as they are.
 * Its self-signed certificate is in stubs/kartenserver.p12 (password "kartenserver"); tests and the
 * start trust it through javax.net.ssl.trustStore.
 */
package kartenserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class KartenServer {

	private static final char[] PASSWORT = "kartenserver".toCharArray();

	/** Starts serving ordner on a free loopback port; the caller stops it. */
	public static HttpsServer start(final File ordner, File keystore) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keystore)) {
			ks.load(in, PASSWORT);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORT);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", exchange -> {
			File datei = new File(ordner, exchange.getRequestURI().getPath());
			if (datei.isFile()) {
				byte[] inhalt = Files.readAllBytes(datei.toPath());
				exchange.sendResponseHeaders(200, inhalt.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(inhalt);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

}
