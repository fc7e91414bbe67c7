/*
 * Command-line entry point. When the first argument contains CERT_FOLDER_DELETE, it deletes the
 * certificate folder named by the second argument and shows that path in a yes/no dialog. It then
 * records "boolean:true" or "boolean:false" in shm.raw in the working directory. readResult reads
 * the first line of that same file, so a caller can collect the outcome.
 */
package com.telrenex.pki.multibrowser.outer;

import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.JOptionPane;

public class OuterForUAC {
	
	static String cmd = null;
	
	
	String cmd_args[] = null;
	
	public static final String CERT_FOLDER_DELETE = "CERT_FOLDER_DELETE";
	public static void main(String[] args){
		boolean b = false;
		if(args[0].contains(CERT_FOLDER_DELETE)){
			cmd=CERT_FOLDER_DELETE;
			// Paths of two characters or fewer, e.g. "C:", are never deleted, and the result
			// written is false.
			if( args[1]!=null && args[1].length()>2 ){
				b  =new CertFolderDelete(args[1]).perform();
			}
			// The dialog's answer is ignored; it only displays the path.
			new OuterForUAC().sayHello(args[1]);
			if(!b){
				writeResult("boolean:false");
			}else{
				writeResult("boolean:true");
			}
		}
	}
	
	static boolean isUAC = false;
	static boolean checkUAC = false;
	
	 
	public  void sayHello(String theMessage){
		JOptionPane.showConfirmDialog(null, theMessage,"alert", JOptionPane.YES_NO_OPTION);
	}
	
	public static String getJavaExePath(){
		String javaHome = System.getProperty("java.home");
		File f =new File(javaHome);
		f=new File(f,"bin");
		f=new File(f,"java.exe");
		System.out.println(f+"    exists: " +f.exists());
		return f.getAbsolutePath();
	}
	
	public static String readResult(){
		try {
			
			String shm="shm.raw";
			RandomAccessFile pipe = new RandomAccessFile(shm,"rw");
			
			// writeResult writes no newline, so readLine returns the whole stored text, or null
			// when the file is empty.
			String echoResponse = pipe.readLine();
			
			System.out.println("Response: "+echoResponse);
			
			pipe.close();
			return echoResponse;
		} catch ( Exception e ){
			e.printStackTrace();
		}
		return null;
	}
	public static String writeResult(String s){
		try {
			
			String shm="shm.raw";
			RandomAccessFile pipe = new RandomAccessFile(shm,"rw");
			// Truncating first keeps a shorter result from leaving trailing bytes of an older,
			// longer one.
			pipe.setLength(0);
			
			pipe.write(s.getBytes());
			
			pipe.close();
			
		} catch ( Exception e ){
			e.printStackTrace();
		}
		return null;
	}
}
