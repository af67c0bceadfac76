package com.welsara.kk;

import android.content.Intent;
import android.media.MediaFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * Not a test: the README's start command. Starts the app from its launcher activity as a phone's
 * launcher would and prints what each tab's screen shows (visible views' ids and texts); with -Drecord=true it
 * first records as described at record().
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordRig.Mirror.class, RecordRig.DeviceBitmap.class})
public class AppLauncher {
	@Test
	public void launch() {
		boolean record = Boolean.getBoolean("record");
		if (record) {
			RecordRig.device();
		}
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.welsara.kk", "com.welsara.kk.KKTabActivity");
		KKTabActivity tabs = Robolectric.buildActivity(KKTabActivity.class, intent).setup().get();
		if (record) {
			record(tabs);
		}
		for (int i = 0; i < tabs.getTabHost().getTabWidget().getTabCount(); i++) {
			tabs.getTabHost().setCurrentTab(i);
			ShadowLooper.idleMainLooper();
			System.out.println("=== tab " + tabs.getTabHost().getCurrentTabTag() + " ===");
			print(tabs.getWindow().getDecorView(), "");
		}
	}

	/**
	 * With -Drecord=true the device's parts are played as the recorder tests play them (capture allowed, a mirrored
	 * screen of four colours, encoders, microphone): taps record, lets the countdown run, mirrors 20 frames, taps
	 * stop and prints the file.
	 */
	static void record(KKTabActivity tabs) {
		MainActivity main = RecordRig.startByButton(tabs);
		RecordRig.frames(20, 100);
		RecordRig.until(() -> FloatWindow.getElapsedMicros() > 1500000, 5000);
		RecordRig.idle(1000);
		System.out.println("recording, time shown " + main.showTimeView.getText());
		main.recordButton.performClick();
		File mp4 = RecordRig.saved(".mp4")[0];
		System.out.println("recorded " + mp4 + ": " + RecordRig.samples(mp4, 'V').size() + " video samples ("
				+ RecordRig.videoFormat.getInteger(MediaFormat.KEY_WIDTH) + "x" + RecordRig.videoFormat.getInteger(MediaFormat.KEY_HEIGHT)
				+ " NV12 frames) and " + RecordRig.samples(mp4, 'A').size() + " audio samples (PCM) from the stand-in encoders");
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
