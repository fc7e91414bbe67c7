/*
 * Runs OuterForUAC.main with the cert-folder-delete command on a background thread and checks the
 * result that readResult() reads back afterwards. It also checks that getJavaExePath matches
 * java.exe under java.home.
 */
package com.telrenex.pki.multibrowser.outer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OuterForUACTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void removeResult() {
		new File("shm.raw").delete();
	}

	/** Runs the command as the program does, closing its dialog once it shows. */
	private static void runMain(String path) throws Exception {
		// main runs on its own thread because it shows a dialog; this thread disposes each showing
		// JDialog on the event thread and checks again every 100 ms until main returns.
		Thread t = new Thread(() -> OuterForUAC.main(new String[] { OuterForUAC.CERT_FOLDER_DELETE, path }));
		t.start();
		while (t.isAlive()) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					SwingUtilities.invokeAndWait(w::dispose);
				}
			}
			t.join(100);
		}
	}

	@Test(timeout = 60000)
	public void certFolderDeleteWritesResult() throws Exception {
		// Deleting at C: is expected to fail, while a folder holding only the cert files is
		// expected to vanish entirely.
		runMain("C:");
		assertEquals("boolean:false", OuterForUAC.readResult());

		File folder = CertFolderDeleteTest.withCertFiles(tmp.newFolder());
		runMain(folder.getPath());
		assertFalse(folder.exists());
		assertEquals("boolean:true", OuterForUAC.readResult());

		File java = new File(new File(System.getProperty("java.home"), "bin"), "java.exe");
		assertEquals(java.getAbsolutePath(), OuterForUAC.getJavaExePath());
	}
}
