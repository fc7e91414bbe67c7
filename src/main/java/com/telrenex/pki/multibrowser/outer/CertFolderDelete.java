/*
 * Deletes five fixed certificate and key files (kmcert.der, signcert.der, kmpri.key, signpri.key,
 * capubs) from the folder given to the constructor. It then removes the folder when IOUtils
 * reports nothing left in it. perform returns false only when an IOUtils call throws IOException,
 * whose stack trace is printed.
 */
package com.telrenex.pki.multibrowser.outer;

import java.io.File;
import java.io.IOException;

public class CertFolderDelete {

	String path = null;
	public CertFolderDelete(String $path) {
		path = $path;
	}

	public boolean perform(){
		boolean bReturn = false;
		String KMCertPath = path+File.separator+"kmcert.der";
		String SignCertPath = path+File.separator+"signcert.der";
		String KMKeyPath = path+File.separator+"kmpri.key";
		String SignKeyPath = path+File.separator+"signpri.key";
		String caPubs = path+File.separator+"capubs";

		try {
			if(KMCertPath!=null){
				IOUtils.delete(new File(KMCertPath));
			}
			if(SignCertPath!=null){
				IOUtils.delete(new File(SignCertPath));
			}
			if(KMKeyPath!=null){
				IOUtils.delete(new File(KMKeyPath));
			}
			if(SignKeyPath!=null){
				IOUtils.delete(new File(SignKeyPath));
			}
			if(caPubs!=null){
				IOUtils.delete(new File(caPubs));
			}

			// The folder is removed only after the known files are gone, so any other files keep
			// it in place.
			if(!IOUtils.isSubFileExist(path)){
				IOUtils.deleteAll(path);
			}
			bReturn = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bReturn;
	}


}
