/*
 * Checks CertFolderDelete.perform() against real files in a JUnit temporary folder: each test
 * fills a fresh folder, runs perform() on its path, then asserts the return value and which
 * entries remain.
 */
package com.telrenex.pki.multibrowser.outer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CertFolderDeleteTest {
	/**
	 * The five entry names that withCertFiles creates; OuterForUACTest reuses that helper, so both
	 * tests work on the same set.
	 */
	static final String[] NAMES = { "kmcert.der", "signcert.der", "kmpri.key", "signpri.key", "capubs" };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static File withCertFiles(File folder) throws IOException {
		for (String name : NAMES) {
			new File(folder, name).createNewFile();
		}
		return folder;
	}

	@Test
	public void deletesCertFilesAndKeepsFolderWithOtherFiles() throws IOException {
		File folder = withCertFiles(tmp.newFolder());
		File other = new File(folder, "other.txt");
		other.createNewFile();
		assertTrue(new CertFolderDelete(folder.getPath()).perform());
		for (String name : NAMES) {
			assertFalse(name, new File(folder, name).exists());
		}
		assertTrue(other.exists());
	}

	@Test
	public void undeletableFileStopsPerform() throws IOException {
		File folder = tmp.newFolder();
		// capubs is made a directory holding ca.der, and File.delete cannot remove a non-empty
		// directory, so perform() is expected to report false and leave capubs in place.
		File capubs = new File(folder, "capubs");
		capubs.mkdir();
		new File(capubs, "ca.der").createNewFile();
		assertFalse(new CertFolderDelete(folder.getPath()).perform());
		assertTrue(capubs.exists());
	}
}
