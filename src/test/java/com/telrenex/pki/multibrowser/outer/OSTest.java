/*
 * Exercises OS's static queries by rewriting system properties before each call: platform and
 * architecture checks, home and cache directories, browser detection from an applet, and file
 * copying. The properties are cloned before each test and the clone is restored afterwards, with
 * registry queries switched back on, so a rewritten os.name, user.home or java.vendor never leaks
 * into another test.
 */
package com.telrenex.pki.multibrowser.outer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OSTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Properties saved;

	@Before
	public void saveProperties() {
		saved = (Properties) System.getProperties().clone();
	}

	@After
	public void restoreProperties() {
		System.setProperties(saved);
		OS.setAllowRegistryQueries(true);
	}

	@Test
	public void cacheHomeFallsBackToWritableTempFolder() throws Exception {
		// user.home points beneath a regular file, so no home folder can be made there;
		// getCacheHome is expected to fall back to a directory it can write, shown by the temp.dat
		// it leaves, which the test then removes.
		System.setProperty("user.home", new File(tmp.newFile(), "home").getPath());
		File cache = new File(OS.getCacheHome());
		assertTrue(cache.isDirectory());
		assertTrue(new File(cache, "temp.dat").exists());
		new File(cache, "temp.dat").delete();
		cache.delete();
	}

	@Test
	public void appDataLocalCacheDirectoryIsMade() {
		System.setProperty("os.name", "Linux");
		System.setProperty("user.home", tmp.getRoot().getPath());
		String dir = OS.appDataLocalCacheDirectory();
		// With os.name set to Linux, the cache directory is expected to be user.home plus
		// ScorePKI, and it must exist afterwards.
		assertEquals(tmp.getRoot().getPath() + File.separator + "ScorePKI", dir);
		assertTrue(new File(dir).isDirectory());
	}

	@Test
	public void userHome() {
		System.setProperty("java.vendor", "Microsoft Corp.");
		OS.setAllowRegistryQueries(false);
		System.setProperty("user.home", "C:\\Users\\x");
		// With the Microsoft vendor and registry lookups off, the expected home is only the drive
		// part: C: from C:\Users\x.
		assertEquals("C:", OS.getUserHome());

		System.setProperty("java.vendor", saved.getProperty("java.vendor"));
		System.setProperty("user.home", "a\0b");
		try {
			OS.getUserHome();
			// AssertionError is an Error, not a RuntimeException, so the catch below doesn't
			// swallow it when getUserHome throws nothing.
			throw new AssertionError("no exception for a NUL char");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void platformChecks() {
		System.setProperty("os.name", "Windows XP");
		assertTrue(OS.isOSWindows() && OS.isOSWindowsXP());
		assertFalse(OS.isOSWindowsVista() || OS.isOSWindows7() || OS.isOSLinux());
		System.setProperty("os.name", "Windows Vista");
		assertTrue(OS.isOSWindowsVista());
		assertFalse(OS.isOSWindowsXP());
		System.setProperty("os.name", "Windows 7");
		assertTrue(OS.isOSWindows7());
		System.setProperty("os.name", "Mac OS X");
		assertTrue(OS.isMac());
		assertFalse(OS.isOSWindows() || OS.isOSLinux());
		System.setProperty("os.name", "Linux");
		assertTrue(OS.isOSLinux());
		assertFalse(OS.isMac());
		System.setProperty("os.arch", "amd64");
		assertTrue(OS.is64BitJre() && OS.isOS64());
		System.setProperty("os.arch", "x86");
		assertFalse(OS.is64BitJre() || OS.isOS64());
	}

	private static Applet applet(String info, String context) {
		// Each proxy answers every method with one fixed object, so the context's toString yields
		// the given string and the stub's getAppletContext yields the context.
		AppletContext c = (AppletContext) Proxy.newProxyInstance(null, new Class<?>[] { AppletContext.class }, (p, m, a) -> context);
		Applet applet = new Applet() {
			public String getAppletInfo() {
				return info;
			}
		};
		applet.setStub((AppletStub) Proxy.newProxyInstance(null, new Class<?>[] { AppletStub.class }, (p, m, a) -> c));
		return applet;
	}

	@Test
	public void browser() {
		assertNull(OS.getBrowser(null));
		assertNull(OS.getBrowser(applet(null, "sun.applet.AppletViewer@1")));
		assertEquals("APPLETVIEWER", OS.getBrowser(applet("info", "sun.applet.AppletViewer@1")));
		assertEquals("OPERA", OS.getBrowser(applet("info", "com.opera.Context@2")));
		// A context that is neither the applet viewer nor Opera is expected back as its own
		// string, unchanged.
		assertEquals("other.Context@3", OS.getBrowser(applet("info", "other.Context@3")));
	}

	@Test
	public void copyFile() throws Exception {
		File src = tmp.newFile();
		// The bytes include 0 and -1, so a copy that is not byte-exact fails the comparison.
		Files.write(src.toPath(), new byte[] { 1, 2, 3, 0, -1 });
		File dest = new File(tmp.getRoot(), "copy");
		OS.copyFile(src, dest);
		assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(dest.toPath()));
	}
}
