package com.telrenex.pki.multibrowser.pkitoolkit.applet;

/**
 * Held by OS.getAppletSupport() and OS.setAppletSupport(); no member of it is called yet.
 */
public class AppletSupport {
}
