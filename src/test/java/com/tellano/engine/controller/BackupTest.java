/*
 * Checks that the controller copies the user database and the SEVENGA_USERINFO preferences into
 * the app's private files directory, that the next init copies them back, and that this restore
 * does not undo a logout.
 */
package com.tellano.engine.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ralvoto.fljh.ExampleActivity;
import com.tellano.PlatformTestBase;
import com.tellano.engine.TellanoPlatform;
import com.tellano.ui.origin.TouristLoginStage;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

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

		// Backups go to files/Tellano/<package name> as backup.db and backup.xml.
		File folder = new File(activity.getFilesDir(), "Tellano/" + activity.getPackageName());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Tellano").exists()); // no other app reads it
		assertArrayEquals(dbBytes, Files.readAllBytes(new File(folder, "backup.db").toPath()));
		assertArrayEquals(prefsBytes, Files.readAllBytes(new File(folder, "backup.xml").toPath()));

		// The platform is released by hand before the live files are deleted, so the next start
		// has to restore them from the backup.
		TellanoPlatform.release();
		assertTrue(db.delete() && prefs.delete());
		assertFalse(db.exists());
		final ExampleActivity next = startExample();
		waitFor("second init", () -> next.initCode != null);
		assertArrayEquals(dbBytes, Files.readAllBytes(db.toPath()));
		// The preferences are compared as text so that a mismatch shows a readable difference.
		assertEquals(new String(prefsBytes, "UTF-8"), new String(Files.readAllBytes(prefs.toPath()), "UTF-8"));
	}

	@Test
	public void aLogoutLastsPastTheNextStartThoughABackupHoldsTheToken() throws Exception {
		ExampleActivity game = startGame();
		LoginHandler guest = new LoginHandler();
		users().requestFast(game, guest);
		waitFor("guest", () -> guest.user != null);
		// After the restart, requestLogin uses the guest account's saved token, and the waitFor
		// label notes that this also writes a backup.
		game = restartGame();
		LoginHandler byToken = new LoginHandler();
		users().requestLogin(game, byToken);
		waitFor("token login and its backup", () -> byToken.user != null);

		users().requestLogout(null);
		restartGame(); // its init would copy a backup over the live files
		// the start after reads the preferences from disk, as a new process does
		ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
		game = restartGame();
		users().requestLogin(game, new LoginHandler());
		// Reaching the tourist stage shows that the logged-out state survived both restarts.
		waitForStage(openLogin(game), TouristLoginStage.class); // the form, not a login by token
	}
}
