/*
 * Static file helpers used by the OBB flow. A per-version tag file marks that the OBB has been
 * unpacked, and callers only check whether that file exists. findObbFile searches the standard
 * relative path Android/obb/<package>/main.<version>.<package>.obb on three kinds of storage root
 * and stops at the first hit. deleteFile removes a file or a whole directory tree, children first.
 */
package com.quavivan.obb;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

public class ObbHelper
{
    private static final String TAG = "ObbHelper";

    public static boolean existsFile(String filePath)
    {
        File file = new File(filePath);
        return file.exists();
    }
    
    /**
     * Example: rootDir "/x/res" and version "3" give "/x/res/tag_obb_3".
     */
    public static String fullPathObbTag(String rootDir, String version)
    {
        String fileName = "tag_obb_" + version;
        return rootDir + File.separator + fileName;
    }
    
    /**
     * Each call appends one timestamp line, so repeated calls grow the file. A failure to create
     * the parent directory or the file is only logged; the FileWriter then throws an IOException,
     * which is caught.
     */
    public static void saveObbTag(String fullPath)
    {
        File file = new File(fullPath);
        
        if(!file.getParentFile().exists())
        {
            if(!file.getParentFile().mkdirs())
            {
                Log.e(TAG, "mkdirs fail:" + file.getParent());
            }
        }

        if(!file.exists())
        {
            try
            {
                if(!file.createNewFile())
                {
                    Log.e(TAG, "createNewFile fail:" + fullPath);
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        PrintWriter out = null;
        try
        {
            // The second argument true opens the file in append mode.
            out = new PrintWriter(new FileWriter(file, true));
            out.println("tag:[" + new Date().toString() + "]");
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(out != null)
            {
                out.close();
            }
        }
    }
    
    /**
     * The lookup order is the primary external storage first, then each entry under /storage, then
     * the volume list read through reflection. The method returns null when none of these has the
     * file.
     */
    public static File findObbFile(Context context, String version)
    {
        String pkgName = context.getPackageName();
        String obbFilePath = "Android" + File.separator + "obb" + File.separator + pkgName + File.separator + "main." + version + "." + pkgName + ".obb";
        
        File file = defaultFindOBB(obbFilePath);
        
        if(file != null)
        {
            return file;
        }
        
        file = traverseFindOBB(obbFilePath);
        
        if(file != null)
        {
            return file;
        }
        
        file = reflectFindOBB(context, obbFilePath);
        
        if(file != null)
        {
            return file;
        }
        
        return null;
    }
    
    private static File defaultFindOBB(String fileName)
    {
        File root = Environment.getExternalStorageDirectory();
        
        // A missing root ends this step with null, and the caller goes on to the /storage scan.
        if(!root.exists())
        {
            return null;
        }
        
        File obb = new File(root, fileName);
        
        return obb.exists() ? obb : null;
    }
    
    private static File traverseFindOBB(String obbFileName)
    {
        File mntDir = new File(File.separator + "storage" + File.separator);
        
        if(!mntDir.exists())
        {
            return null;
        }           

        // listFiles is null when the directory can't be read; the volume list is tried next.
        File[] entries = mntDir.listFiles();
        if(entries == null)
        {
            return null;
        }

        String sdcardPath = Environment.getExternalStorageDirectory().getPath();
        for(File p : entries)
        {
            // If the primary storage path joined beneath this entry exists, the OBB is looked up
            // under that path. Otherwise it is looked up directly under the entry.
            File sdcardFile = new File(p, sdcardPath);
            
            if(sdcardFile.exists())
            {
                File obb = new File(sdcardFile, obbFileName);
                
                if(obb.exists())
                {
                    return obb;
                }
            }
            else
            {
                File obb = new File(p, obbFileName);
                
                if(obb.exists())
                {
                    return obb;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Reads each storage volume's path through reflection and checks it for the OBB. Any
     * reflection failure is caught and gives null.
     */
    private static File reflectFindOBB(Context context, String obbFileName)
    {
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        
        try
        {
            // StorageManager.getVolumeList() and StorageVolume.getPath() are hidden APIs
            Class<?> c = Class.forName("android.os.storage.StorageVolume");
            // The method is looked up on the runtime class of the StorageManager instance.
            Method getList = sm.getClass().getMethod("getVolumeList");
            Method getPath = c.getMethod("getPath");
            Object list = getList.invoke(sm);
            
            for(int i = 0, len = Array.getLength(list); i < len; i++)
            {
                Object volume = Array.get(list, i);
                String path = (String) getPath.invoke(volume);
                
                File obb = new File(path, obbFileName);
                
                if(obb.exists())
                {
                    return obb;
                }
            }
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Deletes children before their directory, because a directory must be empty to be deleted. A
     * failure is only logged, and the method goes on.
     */
    public static void deleteFile(File file)
    {
        if(!file.exists())
            return;
        
        if(file.isDirectory())
        {
            File[] files = file.listFiles();
            for(int i = files.length - 1; i > -1; --i)
            {
                deleteFile(files[i]);
            }
        }

        if(!file.delete())
        {
            Log.e(TAG, "deleteFile fail:" + file);
        }
    }
}
