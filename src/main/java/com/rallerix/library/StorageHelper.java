/*
 * Locates the app's file storage: the internal files directory and, when it is writable, the
 * external storage root. Both are cached in static fields after the first successful lookup.
 * relocateFiles uses both to move plain files from the external app directory into the internal
 * one, and copyFile does the byte copy. deleteRecursive removes a directory tree. An instance only
 * records the manager in a static field; start and stop do nothing.
 */
package com.rallerix.library;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;

public class StorageHelper
{
	private static BandwidthManager app = null;
	/**
	 * Empty until the first lookup succeeds; an empty value makes the getters look again on the
	 * next call.
	 */
	private static String internalDir = "";
	private static String externalDir = "";

	public StorageHelper(BandwidthManager pApp)
	{
		try {
			app = pApp;}
	    catch (Exception e) {
	    	Logger.error(e);}
	}
	
	public void start()
	{
	}
	
	public void stop()
	{
	}

    public static String getInternalDir()
    {
    	if (internalDir.length() == 0) {
    		internalDir = BandwidthManager.getAppContext().getFilesDir().toString();
    		Logger.debug("Storage location: " + internalDir);}
    	return internalDir;
    }

    // External storage is only used if a test file can be written there
    public static String getExternalDir()
    {
    	String appDir;
    	File af;
    	String estate;
    	String testFile;
    	File tf;
    	FileOutputStream fos;
    	OutputStreamWriter osw;
		
    	if (externalDir.length() == 0) {
			estate = Environment.getExternalStorageState();
			if (estate.equals(Environment.MEDIA_MOUNTED)) {
				// externalDir is set to the storage root, not the app directory under it, and only
				// after the test file was written and deleted.
				estate = Environment.getExternalStorageDirectory().toString();
				try {
					appDir = estate + "/" + AppInfo.getDirectoryName();
					af = new File(appDir);
					if (!af.exists()) {
						af.mkdir();}
					testFile = appDir + "/" + "bx.txt";
					tf = new File(testFile);
					if (tf.exists()) {
						tf.delete();}
					fos = null;
					osw = null;
					try {
						fos = new FileOutputStream(testFile);
						osw = new OutputStreamWriter(fos);
						osw.write("bx");
						osw.flush();}
				    finally {
						if (osw != null) {
							osw.close();}
						if (fos != null) {
							fos.close();}}
					tf.delete();
					externalDir = estate;}
			    catch (FileNotFoundException e) {
			    	}
			    catch (IOException e) {
			    	}
			    catch (Exception e) {
			    	}}
    		// On any failure externalDir stays empty, so callers get "" and the test write is
    		// tried again on the next call.
    		Logger.debug("External location: " + externalDir);}
    	return externalDir;
    }

    public static void relocateFiles()
	{
		String internalAsset;
		File internalDirFile;
		String externalAsset;
		File externalDirFile;
		File[] externalFiles;
		File internalFile;
		
		try {
	    	internalAsset = getInternalDir() + "/" + AppInfo.getDirectoryName();
	    	internalDirFile = new File(internalAsset);
	    	if (!internalDirFile.exists()) {
	    		internalDirFile.mkdir();}
    		externalAsset = getExternalDir() + "/" + AppInfo.getDirectoryName();
	    	// Equal paths mean there is nothing to move. Subdirectories are skipped; each file is
	    	// copied and then its source deleted, and a file that fails is logged without stopping
	    	// the others.
	    	if (!externalAsset.equals(internalAsset)) {
	        	externalDirFile = new File(externalAsset);
	    		if (externalDirFile.exists()) {
		    		externalFiles = externalDirFile.listFiles();
					for (File f : externalFiles) {
			    		internalFile = new File(internalAsset + "/" + f.getName());
						try {
				    		if (f.isFile()) {
				    			Logger.debug("Move file " + f.getAbsolutePath() + " to " + internalFile.getAbsolutePath());
				    			copyFile(f, internalFile);
				    			Logger.debug("Delete file " + f.getAbsolutePath());
				        		f.delete();}}
		                catch (Exception e) {
		                	Logger.error(e);}}}}}
        catch (Exception e) {
        	Logger.error(e);}
	}

    /**
     * transferTo may move fewer bytes than asked, so the loop repeats from the new position until
     * size bytes are copied; both channels are closed even on failure.
     */
    public static void copyFile(File src, File dst) throws IOException
	{
	    FileChannel inChannel = new FileInputStream(src).getChannel();
	    FileChannel outChannel = null;
	    
	    try {
	        outChannel = new FileOutputStream(dst).getChannel();
	        long size = inChannel.size();
	        long pos = 0;
	        while (pos < size) {
	            pos += inChannel.transferTo(pos, size - pos, outChannel);}} 
	    finally {
	        if (inChannel != null) {
	            inChannel.close();}
	        if (outChannel != null) {
	            outChannel.close();}}
	}

    public static void deleteRecursive(File fileOrDirectory)
	{
	    if (fileOrDirectory.exists()) {
	        File[] fl = fileOrDirectory.listFiles();
	        if (fl == null) {
	            return;}
	        // Subdirectories are emptied depth-first before the final delete, because a directory
	        // must be empty to be removed.
	        for (int i = 0; i < fl.length; i++) {
	            if (fl[i].isDirectory()) {
	                deleteRecursive(fl[i]);}
	            else {
	                fl[i].delete();}}}
	    fileOrDirectory.delete();
	}
}
