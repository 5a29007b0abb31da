package com.sellenex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the shop server's stand-in (stubs/server) once per test JVM, bound to the address that
 * stubs/hosts gives the shop's names, and keeps its output (the SMS codes it "sends").
 */
public class ShopServerHelper {
	@SuppressWarnings("unchecked")
	public static synchronized List<String> output() throws Exception {
		// System properties are shared by every Robolectric sandbox of this JVM.
		Object kept = System.getProperties().get("shop.server.output");
		if (kept != null) {
			return (List<String>) kept;
		}
		String hosts = System.getProperty("jdk.net.hosts.file", "stubs/hosts");
		String ip = Files.readAllLines(new File(hosts).toPath()).get(0).split("\\s+")[0];
		final Process server = new ProcessBuilder("java", "-Dfile.encoding=UTF-8", "-Djava.awt.headless=true",
				"-Dbind=" + ip, "-cp", System.getProperty("gson.jar"), "stubs/server/ShopServer.java")
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
		final BufferedReader in = new BufferedReader(
				new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && !line.equals("READY")) {
		}
		if (line == null) {
			throw new IllegalStateException("the shop server did not start");
		}
		Thread reader = new Thread(() -> {
			try {
				for (String l; (l = in.readLine()) != null;) {
					lines.add(l);
				}
			} catch (Exception ignored) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		System.getProperties().put("shop.server.output", lines);
		return lines;
	}

	/** Runs the main looper until the condition holds (replies arrive from other threads). */
	public static void waitFor(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}

	/** Runs the main looper for a while, for replies that nothing waits for. */
	public static void settle() throws Exception {
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	/** The code the server printed for this phone, waiting for it. */
	public static String smsCode(String phone) throws Exception {
		List<String> lines = output();
		waitFor(() -> !codes(lines, "SMS " + phone + " ").isEmpty());
		List<String> codes = codes(lines, "SMS " + phone + " ");
		return codes.get(codes.size() - 1);
	}

	/** The codes in the server's lines that start with the prefix ("SMS <phone> <code>"), oldest first. */
	public static List<String> codes(List<String> lines, String prefix) {
		List<String> codes = new ArrayList<>();
		synchronized (lines) {
			for (String l : lines) {
				if (l.startsWith(prefix)) {
					codes.add(l.substring(l.lastIndexOf(' ') + 1));
				}
			}
		}
		return codes;
	}

	/** The visible view whose text is exactly the given text. */
	public static View findByText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findByText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps what shows the text as a finger would: its nearest clickable view, else its list row. */
	public static void tapText(View root, String text) {
		View view = findByText(root, text);
		if (view == null) {
			throw new AssertionError("no view shows " + text);
		}
		for (ViewParent p = view.getParent(); !view.isClickable(); view = (View) p, p = p.getParent()) {
			if (p instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) p;
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		view.performClick();
	}
}
