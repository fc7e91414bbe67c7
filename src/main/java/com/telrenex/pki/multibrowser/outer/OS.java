/*
 * Static helpers that read system properties and environment variables to classify the OS, JVM
 * vendor and architecture, name the browser from the applet context's class name, and choose
 * directories for user files. getCacheHome fills the shared cacheHome on first use through
 * updateCacheHome. That method starts from getUserHome and falls back through three temporary
 * locations, each tested with isDirWriteable; later calls reuse the stored result.
 * appDataLocalCacheDirectory builds on appDataDirectory inside a privileged action and creates the
 * folder. appletSupport and baseUrl are plain static slots that callers set and read.
 */
package com.telrenex.pki.multibrowser.outer;

import com.telrenex.pki.multibrowser.pkitoolkit.applet.AppletSupport;

import java.applet.Applet;
import java.applet.AppletContext;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

public class OS {
	private static AppletSupport appletSupport;


	public static AppletSupport getAppletSupport() {
		return appletSupport;
	}

	public static void setAppletSupport(AppletSupport sup) {
		appletSupport = sup;
	}

	public static boolean isMsJVM() {
		// Matches only when the vendor string begins with "Microsoft"; a vendor name with
		// "Microsoft" later in it returns false.
		return System.getProperty("java.vendor").indexOf("Microsoft") == 0;
	}

	/**
	 * False by default; set once by the static initializer below and read here only for the log
	 * line.
	 */
	private static boolean javaplugin;

	// if javaplugin.version is present we consider it as Java2 security
	static {
		String pluginVersion = System.getProperty("javaplugin.version");
		if (pluginVersion != null) {
			javaplugin = true;
		}
		FileLog.debug((OS.javaplugin) ? "Using Java2 security" : "Using Java1 secrity");
	}


	/**
	 * Returns whether this java process runs on Linux.
	 */
	public static boolean isOSLinux() {
		if (System.getProperty("os.name").toLowerCase().startsWith("linux")) {
			return true;
		}
		return false;
	}

	/**
	 * Returns whether this java process runs on Windows.
	 */
	public static boolean isOSWindows() {
		if (System.getProperty("os.name").toLowerCase().startsWith("win")) {
			return true;
		}
		return false;
	}

	public static boolean isOSWindowsXP() {
		// Both tests are case-insensitive, e.g. "Windows XP" lowercases to "windows xp", which
		// starts with "win" and contains "xp".
		if (System.getProperty("os.name").toLowerCase().startsWith("win") && System.getProperty("os.name").toLowerCase().contains("xp") ) {
			return true;
		}
		return false;
	}

	public static boolean isOSWindowsVista() {
		if (System.getProperty("os.name").toLowerCase().startsWith("win") && System.getProperty("os.name").toLowerCase().contains("vista") ) {
			return true;
		}
		return false;
	}
	public static boolean isOSWindows7() {
		// e.g. "Windows 7" lowercases to "windows 7", which starts with "win" and contains "7".
		if (System.getProperty("os.name").toLowerCase().startsWith("win") && System.getProperty("os.name").toLowerCase().contains("7") ) {
			return true;
		}
		return false;
	}
	


	/**
	 * Returns whether this JRE is 64 bits:
	 */
	public static boolean is64BitJre(){
		String arch = System.getProperty("os.arch");
		if(arch==null)return false;
		// e.g. "amd64" or "x86_64" gives true, "x86" gives false; a missing property gives false.
		return arch.indexOf("64")!=-1;
	}

	/**
	 * The OS is 64 bits, but JRE may still be 32
	 */
	public static boolean isOS64(){
		boolean is64bit = false;
		// os.arch reports the JRE's architecture, so on Windows the presence of the
		// ProgramFiles(x86) variable is used to detect a 64-bit OS under a 32-bit JRE. This name
		// test is case-sensitive, unlike isOSWindows.
		if (System.getProperty("os.name").contains("Windows")) {
			is64bit = (System.getenv("ProgramFiles(x86)") != null);
		} else {
			is64bit = (System.getProperty("os.arch").indexOf("64") != -1);
		}
		return is64bit;
	}

	private static String baseUrl;

	public static String getBaseUrl() {
		return baseUrl;
	}

	public static void setBaseUrl(String url) {
		baseUrl = url;
	}

	/**
	 * Returns the operating system's default file separator (/ or \).
	 */
	public static String getFileSeperator() {
		return System.getProperty("file.separator");
	}

	public static void copyFile(File srcFile, File destFile) throws IOException {
		try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(srcFile));
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(destFile))) {
			int c;
			// Copies one byte per call; the buffers keep this from turning into one system call
			// per byte.
			while ((c = in.read()) != -1)
				out.write(c);
		}
	}

	/**
	 * Return the browser being used, derived from the class name of the applet context.
	 */
	public static String getBrowser(Applet applet) {
		// Returns null when the applet, its info string or its context is missing.
		if (applet == null) return null;
		String s = applet.getAppletInfo();
		if (s == null) return null;
		AppletContext c = applet.getAppletContext();
		if (c == null) return null;
		String appletContext = applet.getAppletContext().toString();
		// Prefixes are tested in order and the first match wins; an unrecognised context returns
		// its full toString text.
		String theBrowser = appletContext;
		if (appletContext.startsWith("sun.applet.AppletViewer")) {
			theBrowser = "APPLETVIEWER";
		} else if(appletContext.startsWith("netscape.applet.")) {
			theBrowser = "NETSCAPE";
		} else if(appletContext.startsWith("com.ms.applet.")) {
			theBrowser = "MICROSOFT";
		} else if(appletContext.startsWith("sunw.hotjava.tags.TagAppletPanel")) {
			theBrowser = "HOTJAVA";
		} else if(appletContext.startsWith("sun.plugin.navig.win32.AppletPlugin" )) {
			theBrowser = "NETSCAPEPLUGIN";
		} else if(appletContext.startsWith("sun.plugin.ocx.ActiveXApplet")) {
			theBrowser = "MICROSOFTPLUGIN";
		} else if(appletContext.startsWith("sun.plugin.viewer.context.IExplorerAppletContext")) {
			theBrowser = "MICROSOFTPLUGINJRE1.4";
		} else if(appletContext.startsWith("com.opera." )) {
			theBrowser = "OPERA";
		}
		return theBrowser;
	}


	private static final String DEFAULT_WINDOWS_HOME = "C:";
	public static String getUserHome(){
			// Microsoft JVMs take the registry-free path below; every other JVM uses user.home
			// after the NUL-character check.
			if (isMsJVM()) return getMsUserHome();
			return nullChecked( System.getProperty("user.home") );
	}

	/**
	 * Checks that the property doesn't contain a null char.
	 */
	private static String nullChecked(String prop){
		// Throws RuntimeException at the first '\0' character; otherwise the string is returned
		// unchanged.
		for (int i = 0; i < prop.length(); i++) {
			if(prop.charAt(i)==0){
				throw new RuntimeException("Illegal null char present");
			}
		}
		return prop;
	};


	/**
	 * Dir where cache can be stored
	 */
	private static String cacheHome = null;

	public static String getCacheHome() {
		// Only the first call computes the directory; every call logs the value it returns.
		if(cacheHome==null){
			updateCacheHome();
		}
		FileLog.info("MsRestrictedAction getCacheHome returning dir: "+cacheHome);
		return cacheHome;
	}

	/**
	 * When false, getMsUserHome cuts the drive from user.home instead of parsing os.version.
	 */
	private static boolean allowRegistryQueries = true;
	static void setAllowRegistryQueries(boolean b) {
		allowRegistryQueries = b;
	}

	/**
	 * Returns the user home for Microsoft JVMs, logging the detected Windows version.
	 */
	private static String getMsUserHome() {
		String userHome = DEFAULT_WINDOWS_HOME;
		if (!allowRegistryQueries) {
			userHome = System.getProperty("user.home");
			// Keeps the text before the first backslash, e.g. "C:\Users\a" becomes "C:".
			userHome = userHome.substring(0, userHome.indexOf("\\")).replace('\\', '/');
		} else {
			String osVersion = System.getProperty("os.version");
			// Only the "d.d" form is accepted, e.g. "5.1"; "10.0" has length 4 and falls back to
			// "C:".
			if (osVersion.length() != 3 || osVersion.charAt(1) != '.') {
				FileLog.error("unknown Windows version format: " + osVersion + " returning C:\\ as userHome");
				return DEFAULT_WINDOWS_HOME;
			}
			int major = Integer.parseInt(osVersion.substring(0, 1));
			int minor = Integer.parseInt(osVersion.substring(2, 3));
			// e.g. "5.1" gives major 5 and minor 1, so version is 51.
			int version = major * 10 + minor;

			String userDir = System.getProperty("user.dir");
			// These branches only log; on this path userHome stays "C:" whatever the version.
			if (version == 40) FileLog.error("Windows NT/95 not supported");
			else if (version == 41) FileLog.info("Windows 98");
			else if (version == 49) FileLog.info("Windows ME");
			else if (version == 50 || version == 51) {
				// no message for these versions
			} else FileLog.error("Unexpected value of os.version: " + version);
			FileLog.debug("UserHome: " + userHome + " version: " + version + " userDir: " + userDir);
		}
		return userHome;
	}

	private static void updateCacheHome(){
		if(cacheHome!=null){
			return ;
		}

		// In case the user.home directory is not writable, try a folder at a new temp file's path,
		// then AppData\local\temp\low, then AppData\locallow
		cacheHome = getUserHome();

		if( !isDirWriteable( cacheHome ) ){
			FileLog.error("Home directory "+cacheHome+" not writeable - finding temporary directory to use for cache");
			String tempDir = null;
			// Candidates are tried in order: a fresh temp-file path, then AppData/local/temp/low,
			// then AppData/locallow. The loop stops at the first writable one.
			for (int i = 0; i < 3; i++) {
				tempDir = null;
				try {
					if (i == 0) {
						// Creating and then deleting a temp file yields a unique unused path,
						// which isDirWriteable then creates as a directory.
						File tempfile = File.createTempFile("telrenex", null);
						tempfile.delete();
						tempDir = tempfile.getPath();
					} else if (i == 1) {
						tempDir = cacheHome + File.separator + "AppData" + File.separator + "local" + File.separator + "temp" + File.separator + "low"; 
					} else if (i == 2) {	
						tempDir = cacheHome + File.separator + "AppData" + File.separator + "locallow";
					}
					// normalise separators to /
					tempDir = tempDir.replace('\\', '/');
					if (tempDir.lastIndexOf('/') == tempDir.length() - 1)//strip trailing /
						tempDir = tempDir.substring(0, tempDir.lastIndexOf("\\"));
				} catch (Exception e) {
				}
				// A candidate whose construction threw is left null and skipped.
				if(tempDir!=null){
					if (isDirWriteable(tempDir)){
						break;
					}
					FileLog.error("Temp directory "+tempDir+" not writeable");
				}
			}
			// tempDir is the first writable candidate. If none was writable, it is the last
			// candidate built, even though that one failed the test. It is null only when building
			// the last candidate threw, and then cacheHome stays the home directory.
			if (tempDir != null) {
				cacheHome = tempDir;
			}
		}

		
		// Logged at error level even when the home directory was writable.
		FileLog.error("Using directory "+cacheHome+" for cache");
	}
	/**
	 * tests directory creation and writing inside it
	 */
	private static boolean isDirWriteable( String dir ){
		try {
			File d = new File(dir); 
			// The mkdirs result is not checked; writing the file below is what decides the
			// outcome.
			if (!d.exists()) d.mkdirs();
			// Writes one byte to temp.dat, which is left in the directory afterwards; any
			// exception along the way yields false.
			OutputStream out = new BufferedOutputStream(new FileOutputStream(dir + File.separator + "temp.dat"));
			out.write(0);
			out.close();
			return true;
		} catch ( Exception e ){
			FileLog.info("Directory "+dir+" is not writeable: "+e.getMessage());
		}
		return false;
	}

	/*
	 * Returns whether this java process runs on Mac OS.
	 */
	public static boolean isMac() {
		if (System.getProperty("os.name").toLowerCase().startsWith("mac")) {
			return true;
		}
		return false;
	}

	public static String getWidowsSystemDrive(){
		String sysDrive = null;
		if(isOSWindows())
		{
			sysDrive = System.getenv("WINDIR");
			// Keeps the text before the first separator, e.g. WINDIR "C:\Windows" gives "C:";
			// non-Windows systems get null.
			int k = sysDrive.indexOf(File.separator);
			sysDrive = sysDrive.substring(0, k);
		}
		return sysDrive;
	}

	public static String getWidowsSystemDirectory(){
		String sysDir = null;
		if (isOSWindows()) 
		{
			// Null on non-Windows systems or when WINDIR is unset.
			sysDir = System.getenv("WINDIR");
		}
		return sysDir;
	}
	public static String getWindowsUserProfile(){
		return System.getenv("USERPROFILE");
	}

	
	/*
	 *  Get most suitable place to put user files, based on OS
	 */
	public static String appDataDirectory() {
		String sRet = null;
		try
		{
			// The lookup runs with this code's own permissions. The platform checks are made in
			// order: Windows, Mac, Linux, then the current working directory.
			sRet = (String) AccessController.doPrivileged(new PrivilegedExceptionAction()
			{
				public Object run()
				{
					if (isOSWindows())
					{
						return System.getenv("APPDATA");
					}
					if (isMac())
					{
						// e.g. user.home "/Users/a" gives "/Users/a/Library/Application Support".
						return new StringBuilder().append(System.getProperty("user.home")).append("/Library/Application ").append("Support").toString();
					}
					if (isOSLinux()) {
						return System.getProperty("user.home") ;
					}
					return System.getProperty("user.dir");
				}
			});
		} catch (PrivilegedActionException e) {
			// On failure the stack trace is printed and null is returned.
			e.printStackTrace();
		}

		return sRet;
	}

	/*
	 *  ScorePKI folder inside the application data directory
	 */
	public static String appDataLocalCacheDirectory() {
		String sRet = null;
		try
		{
			sRet = (String) AccessController.doPrivileged(new PrivilegedExceptionAction()
			{
				public Object run()
				{
					// Gives the base directory plus "ScorePKI", e.g. APPDATA\ScorePKI on Windows.
					// The folder is created when missing.
					String sApp = appDataDirectory();
					if(sApp!=null) sApp += File.separator+"ScorePKI";

					// A failed mkdirs is only printed; the path is returned whether or not the
					// folder exists.
					File sFile = new File(sApp); 
					if (!sFile.exists()) try {
						sFile.mkdirs();
					} catch (Exception e) {
						e.printStackTrace();
					};
					return sApp;
				}
			});
		} catch (PrivilegedActionException e) {
			e.printStackTrace();
		}
		return sRet;
	}

}
