/*
 * Writes debug, info and error messages to standard output, each prefixed with its level name.
 */
package com.telrenex.pki.multibrowser.outer;

public class FileLog {



public static void debug(String string){
	System.out.println("debug "+string);
		return;
	}


	public static void info(String string){
		System.out.println("info "+string);

		return;
	}

	public static void error(String string){
		System.out.println("error "+string);
		return;
	}
}
