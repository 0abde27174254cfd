package com.tellano.engine.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ralvoto.fljh.ExampleActivity;
import com.tellano.PlatformTestBase;
import com.tellano.engine.TellanoPlatform;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackupTest extends PlatformTestBase {

	@Test
	public void backupCopiesDatabaseAndPreferencesOutAndTheNextInitCopiesThemBack() throws Exception {
		final ExampleActivity activity = startExample();
		waitFor("init", () -> activity.initCode != null);
		TellanoController controller = TellanoController.getInstance();
		controller.getUserInfoCache().saveUsername("player1");
		File db = activity.getDatabasePath("pt_example.db");
		File prefs = new File(activity.getDataDir(), "shared_prefs/SEVENGA_USERINFO.xml");
		byte[] dbBytes = Files.readAllBytes(db.toPath());
		byte[] prefsBytes = Files.readAllBytes(prefs.toPath());

		controller.backupDatabase();
		controller.backupSharedPrefers();

		File folder = new File(Environment.getExternalStorageDirectory(), "Tellano/" + activity.getPackageName());
		assertArrayEquals(dbBytes, Files.readAllBytes(new File(folder, "backup.db").toPath()));
		assertArrayEquals(prefsBytes, Files.readAllBytes(new File(folder, "backup.xml").toPath()));

		TellanoPlatform.release();
		assertTrue(db.delete() && prefs.delete());
		assertFalse(db.exists());
		final ExampleActivity next = startExample();
		waitFor("second init", () -> next.initCode != null);
		assertArrayEquals(dbBytes, Files.readAllBytes(db.toPath()));
		assertEquals(new String(prefsBytes, "UTF-8"), new String(Files.readAllBytes(prefs.toPath()), "UTF-8"));
	}
}
