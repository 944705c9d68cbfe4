/*
 * Stores two identifiers, a UUID and an ADID, each as the whole content of its own file in the
 * app's private files directory. The persist methods write only when the value is non-empty and
 * differs from what the matching restore method reads back. Each of the four restore and persist
 * methods becomes a no-op, or returns an empty string, when bVirtual is true. Read and write
 * failures are logged and swallowed, so callers see an empty string or an unchanged file rather
 * than an exception.
 */
package com;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class MemberLoginUtil {

    /**
     * The leading slashes are appended to the files directory's absolute path, and java.io.File
     * collapses the resulting double separator.
     */
    private final static String FILE_CACHE_UUID_NAME = "//gameinfo.properties";
    private final static String FILE_CACHE_ADID_NAME = "//adid.info";

    /**
     * 恢复UUID
     */
    public static String restoreUUID(Context ctx , boolean bVirtual) {
    	if (bVirtual)
    		return "";

        // A missing file is the normal first-run case and yields an empty string without logging.
        File file = persistUUIDFile(ctx);
        if (!file.exists())
            return "";

        try {
            return read(file);
        } catch (Exception e) {
            Log.e(TAG , "restore uuid fail!");
            e.printStackTrace();

            return "";
        }
    }

    private static final String TAG = "IGGIdsManager";
    /**
     * 更新UUID
     */
    public static void persistUUID(Context ctx, String uuid , boolean bVirtual) {
    	if (bVirtual)
    		return ;

        if (TextUtils.isEmpty(uuid)) {
            return ;
        }

        File file = persistUUIDFile(ctx);
        if (!file.exists()) {
        	write(file , uuid);
        } else {
            // Reading back through restoreUUID turns an unreadable file into an empty string, so
            // the new non-empty value differs from it and overwrites the file.
            String oldUUID = restoreUUID(ctx, bVirtual);
            // An identical value is skipped, so repeated calls with the same UUID do not rewrite
            // the file.
            if (TextUtils.equals(oldUUID, uuid)) {
                return ;
            } else {
            	write(file , uuid);
            }
        }
    }

    /**
     * 恢复adid
     */
    public static String restoreADID(Context ctx , boolean bVirtual) {
    	if (bVirtual)
    		return "";

        File file = persistADIDFile(ctx);
        if (!file.exists())
            return "";

        try {
            return read(file);
        } catch (Exception e) {
            Log.e(TAG , "restore adid fail!");
            e.printStackTrace();

            return "";
        }
    }

    /**
     * 更新ADID
     */
    public static void persistADID(Context ctx, String adid , boolean bVirtual) {
    	if (bVirtual)
    		return ;

        if (TextUtils.isEmpty(adid)) {
            return ;
        }

        File file = persistADIDFile(ctx);
        if (!file.exists()) {
	        write(file , adid);
        } else {
            String oldADID = restoreADID(ctx, bVirtual);
            if (TextUtils.equals(oldADID, adid)) {
                return ;
            } else {
    	        write(file , adid);
            }
        }
    }

    /**
     * Reads the whole file. Decoded with the default charset, the same one write uses for getBytes.
     */
    private static String read(File file) throws IOException {
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] cBuf = new byte[fis.available()];
            fis.read(cBuf) ;
            return new String(cBuf);
        }
    }

    private static void write(File file , String str) {
        try {
            // FileOutputStream truncates an existing file, so the new value replaces the old one
            // instead of being appended.
            FileOutputStream fos = new FileOutputStream(file) ;
            try {
                fos.write(str.getBytes());
            } finally {
                fos.close();
            }
            System.out.println ("save id success");
        } catch (Exception e) {
            e.getStackTrace() ;
            Log.e(TAG , "save id failed");
        }
    }

    public static boolean isExternalStorageUse() {
    	// Returns true unconditionally, whatever the device state.
    	return true;
    }

    
    private static File persistUUIDFile(Context ctx) {
    	// Built from getFilesDir(), so the file lives in app-private internal storage and needs no
    	// storage permission.
    	File file = new File(ctx.getFilesDir().getAbsolutePath() + FILE_CACHE_UUID_NAME);
        System.out.println("====================== persistUUIDFile:" + file.getAbsolutePath());
        return file;
    }
    
    private static File persistADIDFile(Context ctx) {
    	File file = new File(ctx.getFilesDir().getAbsolutePath() + FILE_CACHE_ADID_NAME);
        System.out.println("====================== persistADIDFile:" + file.getAbsolutePath());
        return file;
    }
}
