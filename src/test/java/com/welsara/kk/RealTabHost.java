package com.welsara.kk;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Host part: Robolectric's own TabHost, TabSpec, TabActivity and ActivityGroup shadows keep tabs as
 * a list and start no tab activity. The first four shadows here implement nothing, so the
 * framework's real tab code runs; the LocalActivityManager one hosts each tab's activity through
 * Robolectric's controller (created and resumed, its window embedded in the tab, the tab activity its
 * parent), as a phone does.
 */
public class RealTabHost {
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	@Implements(LocalActivityManager.class)
	public static class Manager {
		@RealObject
		LocalActivityManager realManager;
		final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
		String currentId;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			if (currentId != null && !currentId.equals(id)) {
				started.get(currentId).pause();
			}
			ActivityController<? extends Activity> controller = started.get(id);
			if (controller == null) {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				controller = Robolectric.buildActivity(type, intent);
				Shadows.shadowOf(controller.get()).setParent(ReflectionHelpers.getField(realManager, "mParent"));
				controller.create().start().postCreate(null);
				started.put(id, controller);
			}
			currentId = id;
			controller.resume();
			return controller.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return currentId == null ? null : started.get(currentId).get();
		}

		@Implementation
		protected String getCurrentId() {
			return currentId;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return started.containsKey(id) ? started.get(id).get() : null;
		}

		@Implementation
		protected void dispatchResume() {
			if (currentId != null) {
				started.get(currentId).resume();
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			if (currentId != null) {
				started.get(currentId).pause();
			}
		}
	}
}
