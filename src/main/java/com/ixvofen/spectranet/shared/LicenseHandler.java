/*
 * Copies license files between two folders on external storage, in either direction, through one
 * shared instance. getInstance creates that instance on first use. backUpLicenses picks the source
 * and target folders from its flag and hands them to a recursive copy that rebuilds the folder
 * tree and overwrites any files with the same names.
 */
package com.ixvofen.spectranet.shared;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LicenseHandler {
    /**
     * Created lazily by getInstance. There is no synchronization, so two threads that both find it
     * null can each create an instance.
     */
    private static LicenseHandler licenseHandler = null;
    private File sourceLocation = null;
    private File targetLocation = null;
    private String TAG = LicenseHandler.class.getSimpleName();

    private LicenseHandler(Context context) {
        try {
            sourceLocation = new File(Environment.getExternalStorageDirectory(), "Neurotechnology/Licenses/");
            targetLocation = new File(Environment.getExternalStorageDirectory(), "Spectranet/Licenses/");
            // Only the target folder is created here, so a later backup has a folder to write
            // into.
            if (!targetLocation.exists()) {
                targetLocation.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static LicenseHandler getInstance(Context context) {
        // Only the first call needs a non-null context. Once the instance exists, the argument is
        // ignored and the same object is returned.
        if (licenseHandler == null) {
            if (context == null) {
                throw new IllegalStateException(LicenseHandler.class.getSimpleName() +
                        " is not initialized, call getInstance(Context) with a VALID Context first.");
            }
            licenseHandler = new LicenseHandler(context);
        }
        return licenseHandler;
    }

    public void backUpLicenses(boolean bFlag) {
        AuditLog.AuditLogWriter("", TAG, "backUpLicenses", "called");
        try {
            // Both paths are reset on every call, so a swap done by an earlier call does not carry
            // over.
            sourceLocation = new File(Environment.getExternalStorageDirectory(), "Neurotechnology/Licenses/");
            targetLocation = new File(Environment.getExternalStorageDirectory(), "Spectranet/Licenses/");
            // A true flag copies the first folder into the second. A false flag swaps the two,
            // which restores from the second folder into the first.
            if (!bFlag) {
                targetLocation = new File(Environment.getExternalStorageDirectory(),
                        "Neurotechnology/Licenses/");
                sourceLocation = new File(Environment.getExternalStorageDirectory(),
                        "Spectranet/Licenses/");
            }
            AuditLog.AuditLogWriter("", TAG, "backUpLicenses", " from " + sourceLocation + " to " + targetLocation);
            // Any IOException, such as a missing source folder, is printed and not rethrown. Files
            // copied before the failure remain in the target.
            copyDirectoryToAnotherLocation(sourceLocation, targetLocation, bFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void copyDirectoryToAnotherLocation(File src, File target, boolean bFlag) throws IOException {
        File srcFileObj = null;

        // A source that does not exist is not a directory, so it falls through to the file branch.
        // The FileInputStream constructor there throws FileNotFoundException.
        if (src.isDirectory()) {
            if (!target.exists()) {
                target.mkdirs();
            }
            String files[] = src.list();
            // Each name from list() is joined to both the source and the target, so every
            // subfolder is mirrored under the target at any depth.
            for (int i = 0; i < src.listFiles().length; i++) {
                srcFileObj = new File(src, files[i]);
                File dstFileObj = new File(target, files[i]);
                copyDirectoryToAnotherLocation(srcFileObj, dstFileObj, bFlag);
            }
        } else {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(target);

            byte[] buf = new byte[1024];
            int len;
            // The file is copied in blocks of up to 1 KB until read returns -1 at end of file. An
            // existing target file is overwritten, not appended to.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();

        }
    }

}
