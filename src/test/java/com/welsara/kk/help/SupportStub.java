package com.welsara.kk.help;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welsara.stub.StubServer;

import java.io.File;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;

/** The maker's server stand-in reached through the JVM proxy, and waiting for the app's own threads. */
class SupportStub {
	static StubServer start(File dataDir) throws Exception {
		StubServer stub = StubServer.start(0, dataDir);
		proxy(stub.port());
		return stub;
	}

	static void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Points the proxy at a closed port: the server is down. */
	static void down() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			proxy(socket.getLocalPort());
		}
	}

	static void stop(StubServer stub) {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (stub != null) stub.stop();
	}

	/** Runs the action, then the threads the app starts (new Thread) and the main looper, until both are done. */
	static void settle(Runnable action) throws InterruptedException {
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		action.run();
		while (true) {
			boolean joined = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (!before.contains(t) && t.isAlive() && t.getName().startsWith("Thread-")) {
					t.join(20000);
					joined = true;
				}
			}
			// a thread that ended has sent its message first, so an empty queue means all is done
			if (!joined && shadowOf(Looper.getMainLooper()).isIdle()) return;
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
