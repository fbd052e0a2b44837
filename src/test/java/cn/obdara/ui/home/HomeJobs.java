/*
 * Base for the home tests: before each test both users exist in Acme. Helpers install a text file
 * viewer and read back what the app asked it to open.
 */
package cn.obdara.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import cn.obdara.server.Scene;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;

/**
 * What the home and weibo jobs start from: Li who made the organisation Acme and Wang who joined it,
 * logged in.
 */
public abstract class HomeJobs extends Scene {

	@Before
	public void liAndWangInAcme() throws Exception {
		inAcme(true);
	}

	/** Installs an app that views text files. */
	protected void installTextViewer() throws Exception {
		ComponentName viewer = new ComponentName("viewer.app", "viewer.app.Text");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataType("text/plain");
		filter.addDataScheme("file");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// The activity is registered before its filter, which matches a VIEW of a text/plain file
		// URI in the default category.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
	}

	/** The text of the file the app asked the text viewer to open, once it asks. */
	protected String openedText() throws Exception {
		untilStarted();
		Intent opened = started();
		assertEquals("text/plain", opened.getType());
		// The intent's data is a file URI whose path is read as UTF-8.
		return new String(Files.readAllBytes(Paths.get(opened.getData().getPath())), "UTF-8");
	}
}
