/*
 * Makes sure a version's OBB contents are unpacked into a directory, then reports the outcome once
 * through a Handler. If the tag file for the version exists, start reports success at once.
 * Otherwise it wipes the unpack directory and unpacks an OBB found on storage. If none is found,
 * it downloads one first and deletes the download after unpacking. The download and unpack steps
 * run as async tasks whose callbacks continue the chain. The tag is written only after a non-zero
 * unpack.
 */
package com.quavivan.obb;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quavivan.util.Helper;

import java.io.File;

public class ObbManager
{
    /**
     * With the flag set to true, start would delete both directories and send no Handler message.
     * It is false here, so that branch does not run.
     */
    private static final boolean cleanMode      = false;

    /**
     * These are the Message "what" codes. For OBB_FAIL, obj holds a localized error string.
     */
    public static final byte OBB_SUCC           = 1;
    public static final byte OBB_FAIL           = 2;

    private Activity        _context;
    private Handler         _obbHandler         = null;
    private String          _version;
    private String          _unzDir;
    private String          _obbDir;
    private String          _obbUrl;
    private String          _obbTagPath;
    
    private static String TAG                   = "ObbManager";
    
    /**
     * rootDir is the unpack target and also holds the tag file. folderPath is where downloads are
     * saved.
     */
    public ObbManager(Activity context, String version, String rootDir, String folderPath, String url)
    {
        _context = context;
        _version = version;
        _unzDir = rootDir;
        _obbDir = folderPath;
        _obbUrl = url;
        
        _obbTagPath = ObbHelper.fullPathObbTag(rootDir, version);
    }

    /**
     * Results arrive later on the Handler, after the async tasks that start may launch have
     * finished.
     */
    public void start(Handler handler)
    {
        _obbHandler = handler;
        
        if(ObbHelper.existsFile(_obbTagPath))
        {
            handleSuccessful();
        }
        else
        {
            if(cleanMode)
            {
                runCleanMode();
            }
            else
            {
                pretreatObb();
            }
        }
    }
    
    private void handleSuccessful()
    {
        if(_obbHandler != null)
        {
            Message msg = _obbHandler.obtainMessage(OBB_SUCC);
            _obbHandler.sendMessage(msg);
            // The handler is cleared after one message, so only one result is sent per start call.
            _obbHandler = null;
        }
    }
    
    private void handleError(String error)
    {
        if(_obbHandler != null)
        {
            Message msg = _obbHandler.obtainMessage(OBB_FAIL, error);
            _obbHandler.sendMessage(msg);
            _obbHandler = null;
        }
    }
    
    private void pretreatObb()
    {
        File root = new File(_unzDir);
        // Wiping rootDir removes partly unpacked files and also any tag files stored in it. A
        // mkdirs failure is only logged, because ObbUnziper tries mkdirs again.
        ObbHelper.deleteFile(root);
        if(!root.mkdirs())
        {
            Log.e(TAG, "mkdirs fail, rootDir:" + root);
        }
        
        File obb = ObbHelper.findObbFile(_context, _version);
        
        if(obb != null)
        {
            // false keeps an OBB found on storage after unpacking. Downloaded copies are deleted
            // instead.
            uncompressObb(obb, false);
        }
        else
        {
            downloadObb();
        }
    }

    private void downloadObb()
    {
        // The file is named by the last URL path segment. For example, a path of
        // "/files/main.5.obb" saves to "<folderPath>/main.5.obb".
        String fileName = Uri.parse(_obbUrl).getLastPathSegment();
        final String path = String.format("%s%s%s", _obbDir, File.separator, fileName);
        
        ObbDownloader downloader = new ObbDownloader(_context, new ObbDownloader.CallBack()
        {   
            @Override
            public void onFinish(int size)
            {
                String err = Helper.getResString(_context, "you_obb_load_fail");
                
                // Success also requires the file to exist at the expected path.
                if(size > 0)
                {
                    File obb = new File(path);
                    if(obb.exists())
                    {
                        uncompressObb(obb, true);
                    }
                    else
                    {
                        handleError(err);
                    }
                }
                else
                {
                    handleError(err);
                }
            }
        });
        
        downloader.execute(_obbUrl, path);
    }
    
    private void uncompressObb(final File obbFile, final boolean delObb)
    {
        ObbUnziper obbUnziper = new ObbUnziper(_context, new ObbUnziper.CallBack()
        {
            @Override
            public void onFinish(long size)
            {
                // The delete happens before the size is checked, so the download is removed even
                // when unpacking fails.
                if(delObb)
                {
                    if(!obbFile.delete())
                    {
                        Log.e(TAG, "delete fail:" + obbFile);
                    }
                }
                
                if(size > 0)
                {
                    ObbHelper.saveObbTag(_obbTagPath);
                    handleSuccessful();
                }
                else
                {
                    String err = Helper.getResString(_context, "you_obb_load_fail");
                    handleError(err);
                }
            }
        });

        obbUnziper.execute(obbFile.getPath(), _unzDir);
    }
    
    private void runCleanMode()
    {
        Log.i(TAG, "运行清理模式");
        
        File unzDir = new File(_unzDir);
        ObbHelper.deleteFile(unzDir);
        
        File obbDir = new File(_obbDir);
        ObbHelper.deleteFile(obbDir);
        
        Helper.longTips(_context, "清理模式运行完毕");
    }
}
