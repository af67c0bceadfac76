/*
 * Tests UpdateManager.checkForUpdate against the server's version answer: the question dialog, the
 * download into the progress bar, the install intent through the FileProvider, a forced update and
 * cases that show nothing. data() builds a per-test data folder from the top-level files of
 * stubs/data plus an update/version.txt with the given version and force flag. Its download URL
 * names a file that is not there, so any download from it fails. check() runs the call inside
 * SupportStub.settle, so the manager's own threads and the messages they post have finished before
 * anything is asserted.
 */
package com.welsara.kk.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.ProgressBar;

import com.welsara.kk.R;
import com.welsara.kk.update.UpdateManager;
import com.welsara.stub.StubServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	StubServer stub;
	/**
	 * JUnit creates a new instance for each test, so every test starts with a fresh activity and
	 * an empty record of started intents.
	 */
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@After
	public void tearDown() {
		SupportStub.stop(stub);
	}

	/** A data folder whose version answer is the given one (the installed app is 1.0.0.0). */
	File data(String version, boolean force) throws Exception {
		// TemporaryFolder refuses a second folder named "data", so data() can run only once per
		// test.
		File root = tmp.newFolder("data"), update = new File(root, "update");
		// Only plain files are copied; subfolders are skipped, so the update folder holds nothing
		// but the version.txt written below.
		for (File f : new File("stubs/data").listFiles()) if (f.isFile()) Files.copy(f.toPath(), new File(root, f.getName()).toPath());
		update.mkdir();
		Files.write(new File(update, "version.txt").toPath(), ("version=" + version + "\nforce=" + force
				+ "\nurl=http://www.app-vendor.example/app/server/update/missing.apk\ndescription=新版本\n").getBytes("UTF-8"));
		return root;
	}

	void check() throws Exception {
		SupportStub.settle(() -> new UpdateManager(activity).checkForUpdate());
	}

	@Test
	public void newerVersionAsksThenDownloadsAndInstallsThroughTheFileProvider() throws Exception {
		stub = SupportStub.start(new File("stubs/data"));
		check();
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本升级", shadowOf(asked).getTitle());
		assertEquals("新版本：录屏更流畅\n修复已知问题", shadowOf(asked).getMessage());
		// The click goes through settle as well, so the download threads have finished before the
		// progress bar is read.
		SupportStub.settle(() -> asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		ProgressBar bar = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dlProgressBar);
		byte[] apk = Files.readAllBytes(new File("stubs/data/update/kk.apk").toPath());
		// The progress counts bytes: it ends at the length of the served apk file.
		assertEquals(apk.length, bar.getProgress());
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		Uri uri = install.getData();
		assertEquals("content://com.welsara.kk.fileprovider", uri.getScheme() + "://" + uri.getAuthority());
		// Querying the content URI gives a SIZE equal to the downloaded byte count, which shows
		// the URI resolves to the file that was written.
		try (Cursor c = activity.getContentResolver().query(uri, null, null, null, null)) { // the file that the uri gives
			c.moveToFirst();
			assertEquals(apk.length, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
		}
	}

	@Test
	public void forcedUpdateDownloadsAtOnceAndAFailedDownloadShowsTheDownloadPage() throws Exception {
		stub = SupportStub.start(data("1.0.1", true));
		check();
		// A forced update skips the question, so the only dialog shown is the download's.
		assertEquals(1, ShadowDialog.getShownDialogs().size()); // the download's, not the question
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dlProgressBar));
		assertEquals("下载新版本失败，请手动下载！", ShadowToast.getTextOfLatestToast());
		assertEquals("http://www.app-download.example/app/m", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void sameVersionOrServerDownShowsNothing() throws Exception {
		stub = SupportStub.start(data("1.0.0.0", false));
		check();
		// The second check runs with the proxy on a closed port. The asserts that follow cover
		// both checks: neither the same-version answer nor the refused connection shows a dialog
		// or toast, or starts an activity.
		SupportStub.down();
		check();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(ShadowToast.getLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
