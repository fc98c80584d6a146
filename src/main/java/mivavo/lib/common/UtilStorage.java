package mivavo.lib.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UtilStorage {
    private static final String TAG = "UtilStorage";

    // The app's storage folders, external files first, then internal
    private static File[] getStorageRoots(Context context) {
        return new File[]{context.getExternalFilesDir(null), context.getFilesDir()};
    }

    /**
     * The folder inside the first storage folder with minFreeBytes usable, made when create is
     * set; null when none has that much room.
     */
    public static File getStorageDirByMinFreeSpace(Context context, String folder, long minFreeBytes, boolean create) {
        for (File root : getStorageRoots(context)) {
            if (root != null && root.getUsableSpace() >= minFreeBytes) {
                File dir = new File(root, folder);
                if (create)
                    dir.mkdirs();
                return dir;
            }
        }
        return null;
    }

    /**
     * The first existing folder/name among the storage folders, or null.
     */
    public static File getCacheFile(Context context, String folder, String name) {
        for (File root : getStorageRoots(context)) {
            File file = new File(new File(root, folder), name);
            if (root != null && file.exists())
                return file;
        }
        return null;
    }

    /**
     * Copies the asset file or folder at assetPath, sub-folders included, to destDir/assetPath.
     * An asset whose list is empty is a file.
     */
    public static void copyFileOrDir(AssetManager assets, Context context, String assetPath, String destDir) {
        try {
            String[] names = assets.list(assetPath);
            if (names.length == 0) {
                InputStream in = assets.open(assetPath);
                OutputStream out = new FileOutputStream(new File(destDir, assetPath));
                byte[] buff = new byte[8192];
                int read;
                while ((read = in.read(buff)) != -1) {
                    out.write(buff, 0, read);
                }
                in.close();
                out.close();
            } else {
                new File(destDir, assetPath).mkdirs();
                for (String name : names) {
                    copyFileOrDir(assets, context, assetPath + "/" + name, destDir);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "copy of " + assetPath + " failed", e);
        }
    }
}
