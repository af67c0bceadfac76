package com.welsara.stub;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for WeChat's sign-in server (https://api.weixin.qq.com/sns/oauth2/access_token, not to be
 * had here): trades a sign-in code that it issued for the user's openid, once. It is reached as
 * https through a CONNECT proxy on this machine (https.proxyHost=127.0.0.1, https.proxyPort=proxyPort());
 * its certificate for api.weixin.qq.com is made by keytool at start and trusted by clientContext().
 */
public class WxSignInService {
	static final String HOST = "api.weixin.qq.com";
	final Map<String, String> codes = new ConcurrentHashMap<>();
	final SecureRandom random = new SecureRandom();
	final HttpsServer server;
	final ServerSocket proxy;
	final KeyStore keys = KeyStore.getInstance("PKCS12");

	public WxSignInService() throws IOException, GeneralSecurityException, InterruptedException {
		File store = File.createTempFile("wxsignin", ".p12");
		store.delete();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", HOST,
				"-keyalg", "EC", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-validity", "2", "-storetype", "PKCS12",
				"-keystore", store.getPath(), "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
		if (keytool.waitFor() != 0) throw new IOException("keytool failed");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, "changeit".toCharArray());
		}
		store.delete();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "changeit".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.createContext("/sns/oauth2/access_token", e -> {
			String openid = codes.remove(StubServer.form(e).getOrDefault("code", ""));
			StubServer.reply(e, openid == null ? "{\"errcode\":40029,\"errmsg\":\"invalid code\"}"
					: "{\"access_token\":\"" + token() + "\",\"expires_in\":7200,\"refresh_token\":\"" + token()
					+ "\",\"openid\":\"" + openid + "\",\"scope\":\"snsapi_userinfo\"}");
		});
		server.start();
		proxy = new ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
		Thread accept = new Thread(this::acceptTunnels, "wx-proxy");
		accept.setDaemon(true);
		accept.start();
	}

	/** The code that WeChat gives the app for the user's sign-in; it is good for one exchange. */
	public String issueCode(String openid) {
		String code = token();
		codes.put(code, openid);
		return code;
	}

	public int proxyPort() {
		return proxy.getLocalPort();
	}

	/** A TLS context that trusts this server's certificate, for the client side. */
	public SSLContext clientContext() throws GeneralSecurityException {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keys);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, tmf.getTrustManagers(), null);
		return context;
	}

	public void stop() throws IOException {
		proxy.close();
		server.stop(0);
	}

	String token() {
		return new BigInteger(96, random).toString(36);
	}

	// CONNECT api.weixin.qq.com:443 is tunnelled to the https server; other hosts are refused.
	void acceptTunnels() {
		while (!proxy.isClosed()) {
			try {
				Socket client = proxy.accept();
				StringBuilder head = new StringBuilder();
				InputStream in = client.getInputStream();
				while (!head.toString().endsWith("\r\n\r\n")) {
					int b = in.read();
					if (b < 0) break;
					head.append((char) b);
				}
				OutputStream out = client.getOutputStream();
				if (!head.toString().startsWith("CONNECT " + HOST + ":443 ")) {
					out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
					client.close();
					continue;
				}
				Socket target = new Socket("127.0.0.1", server.getAddress().getPort());
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				pipe(in, target.getOutputStream(), target);
				pipe(target.getInputStream(), out, client);
			} catch (IOException e) {
				// the proxy was closed, or one tunnel failed
			}
		}
	}

	static void pipe(InputStream from, OutputStream to, Socket close) {
		Thread t = new Thread(() -> {
			try (Socket s = close) {
				from.transferTo(to);
			} catch (IOException e) {
				// the other side closed
			}
		}, "wx-tunnel");
		t.setDaemon(true);
		t.start();
	}
}
