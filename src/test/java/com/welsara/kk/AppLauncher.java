package com.welsara.kk;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test: the README's start command. Starts the app from its launcher activity as a phone's
 * launcher would and prints what each tab's screen shows (visible views' ids and texts).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.welsara.kk", "com.welsara.kk.KKTabActivity");
		KKTabActivity tabs = Robolectric.buildActivity(KKTabActivity.class, intent).setup().get();
		for (int i = 0; i < tabs.getTabHost().getTabWidget().getTabCount(); i++) {
			tabs.getTabHost().setCurrentTab(i);
			ShadowLooper.idleMainLooper();
			System.out.println("=== tab " + tabs.getTabHost().getCurrentTabTag() + " ===");
			print(tabs.getWindow().getDecorView(), "");
		}
	}

	static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = "";
		if (view.getId() != View.NO_ID) {
			try {
				id = view.getResources().getResourceEntryName(view.getId());
			} catch (RuntimeException e) {
				// an id made in code
			}
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (!id.isEmpty() || !text.isEmpty()) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
