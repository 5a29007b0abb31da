package com.sellenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chatuidemo.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import kankan.wheel.widget.WheelView;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.List;

/**
 * The app's start (README): the shop server's stand-in and the launcher under Robolectric. Taps the
 * texts given in -Dtap (comma-separated; "=text" types into the first empty field, "=SMS" the newest code the
 * server has sent, "#id" taps the view of that id, "#id=n" turns that wheel to item n), then prints the screen's
 * texts and saves target/screen.png. A screen that closes hands its result to the one that started it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private int codes;

	@Test
	public void start() throws Exception {
		ShopServerHelper.output();
		ArrayDeque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
		ArrayDeque<IntentForResult> requests = new ArrayDeque<>();
		screens.push(Robolectric.buildActivity(MainActivity.class).setup());
		ShopServerHelper.settle();
		for (String text : System.getProperty("tap", "").split(",")) {
			if (text.isEmpty()) {
				continue;
			}
			Activity activity = screens.peek().get();
			if (text.equals("=SMS")) {
				type(top(activity), newestCode());
			} else if (text.startsWith("=")) {
				type(top(activity), text.substring(1));
			} else if (text.startsWith("#")) {
				String[] idItem = text.substring(1).split("=");
				View view = top(activity).findViewById(
						activity.getResources().getIdentifier(idItem[0], "id", activity.getPackageName()));
				if (view == null) {
					throw new AssertionError("no view " + text + " on " + activity.getClass().getSimpleName());
				}
				if (idItem.length > 1) {
					((WheelView) view).setCurrentItem(Integer.parseInt(idItem[1]));
				} else {
					view.performClick();
				}
			} else {
				ShopServerHelper.tapText(top(activity), text);
			}
			ShopServerHelper.settle();
			IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
			if (next != null) {
				screens.peek().pause().stop();
				requests.push(next);
				screens.push(Robolectric.buildActivity(
						Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class), next.intent)
						.setup());
			}
			// A closed screen gives way to the one below it, with its result when one was asked for.
			while (screens.size() > 1 && screens.peek().get().isFinishing()) {
				Activity closed = screens.pop().pause().stop().destroy().get();
				IntentForResult request = requests.pop();
				screens.peek().restart();
				if (request.requestCode >= 0) {
					shadowOf(screens.peek().get()).receiveResult(request.intent, shadowOf(closed).getResultCode(),
							shadowOf(closed).getResultIntent());
				}
				screens.peek().resume();
			}
			ShopServerHelper.settle();
		}
		Activity activity = screens.peek().get();
		View screen = top(activity);
		System.out.println("== " + activity.getClass().getSimpleName());
		print(screen);
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		screen.layout(0, 0, screen.getMeasuredWidth(), screen.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), Math.max(1, screen.getHeight()),
				Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xffffffff);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/screen.png");
		for (String line : ShopServerHelper.output()) {
			System.out.println("server: " + line);
		}
	}

	/** The window on top: a showing dialog, else the screen. */
	private static View top(Activity activity) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
				: activity.getWindow().getDecorView();
	}

	/** The newest verification code the server has printed ("SMS <phone> <code>"), waiting for one not typed yet. */
	private String newestCode() throws Exception {
		List<String> lines = ShopServerHelper.output();
		ShopServerHelper.waitFor(() -> ShopServerHelper.codes(lines, "SMS ").size() > codes);
		List<String> sent = ShopServerHelper.codes(lines, "SMS ");
		codes = sent.size();
		return sent.get(codes - 1);
	}

	/** Types into the first empty field. */
	private static boolean type(View view, String text) {
		if (view instanceof EditText && view.getVisibility() == View.VISIBLE
				&& ((EditText) view).getText().length() == 0) {
			((EditText) view).setText(text);
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (type(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
