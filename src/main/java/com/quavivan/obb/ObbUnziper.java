/*
 * Extracts a zip-format archive into a directory on a background thread and returns the number of
 * bytes written, with 0 meaning failure. First it adds up the declared uncompressed sizes, then it
 * streams each entry to disk. Progress is a percent of that total across the whole archive and is
 * shown in a dialog that cannot be cancelled. Entries whose canonical path falls outside the
 * target directory are skipped. The callback receives the result on the UI thread.
 */
package com.quavivan.obb;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.quavivan.util.Helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * The task takes the source and target paths as String arguments, reports whole percents as
 * Integer progress, and returns a Long byte count.
 */
public class ObbUnziper extends AsyncTask<String, Integer, Long>
{
    private Context     mContext;
    private CallBack    mCallback;
    
    private AlertDialog mProgressView = null;

    private static final String TAG = "ObbUnziper";
    
    public interface CallBack
    {
        void onFinish(long size);
    }
    
    public ObbUnziper(Context context, CallBack callback)
    {
        this.mContext = context;
        this.mCallback = callback;
    }
    
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        
        String tips = Helper.getResString(mContext, "you_obb_unzip_tips");
        mProgressView = new AlertDialog.Builder(mContext).setCancelable(false).setMessage(String.format("%s %d%%", tips, 0)).show();
    }
    
    @Override
    protected Long doInBackground(String ... args)
    {
        // A missing source returns 0, and the dialog opened in onPreExecute is still closed in
        // onPostExecute.
        File src = new File(args[0]);
        if(!src.exists())
            return 0L;

        File dst = new File(args[1]);
        if(!dst.exists())
        {
            // The target directory is created here. ObbManager's earlier mkdirs may have failed.
            if(!dst.mkdirs())
                return 0L;
        }
        
        return unzip(src, dst);
    }
    
    @Override
    protected void onCancelled(Long result)
    {
        super.onCancelled(result);
    }
    
    @Override
    protected void onCancelled()
    {
        super.onCancelled();
    }
    
    @Override
    protected void onProgressUpdate(Integer ... values)
    {
        super.onProgressUpdate(values);
        
        if(mProgressView != null)
        {
            if(values[0] < 100)
            {
                String tips = Helper.getResString(mContext, "you_obb_unzip_tips");
                mProgressView.setMessage(String.format("%s %d%%", tips, values[0]));
            }
            else
            {
                mProgressView.dismiss();
                mProgressView = null;
            }
        }
    }
    
    @Override
    protected void onPostExecute(Long result)
    {
        super.onPostExecute(result);
        
        // A failed or partial unpack never reaches 100 percent, so the dialog goes here.
        if(mProgressView != null)
        {
            mProgressView.dismiss();
            mProgressView = null;
        }
        mCallback.onFinish(result);
    }
    
    /**
     * The method returns 0 when the size total is 0 or less, or on an IOException at any point,
     * which discards any partial count.
     */
    private long unzip(File src, File dst)
    {
        ZipInputStream zis = null;
        long unzipSize = 0;
        long fileSize = 0;

        try
        {
            fileSize = getUnzipSize(src);
            if(fileSize <= 0)
                return 0L;
            
            // The trailing separator stops a sibling directory from passing the prefix test. For
            // example, "/a/out2/f" does not start with "/a/out/".
            String cpath = dst.getCanonicalPath() + File.separator;
            zis = new ZipInputStream(new FileInputStream(src));
            ZipEntry entry = null;
            while((entry = zis.getNextEntry()) != null)
            {
                File file = new File(dst, entry.getName());
                // skip entries that would end up outside the target directory
                if(!file.getCanonicalPath().startsWith(cpath))
                {
                    continue;
                }
                
                if(entry.isDirectory())
                {
                    if(!file.exists())
                    {
                        if(!file.mkdirs())
                        {
                            Log.e(TAG, "mkdirs fail:" + file);
                        }
                    }
                    
                    continue;
                }
                
                // A file that cannot be created is skipped. An existing file is overwritten,
                // because FileOutputStream truncates it.
                if(!file.exists())
                {
                    if(!file.createNewFile())
                    {
                        Log.e(TAG, "createNewFile fail:" + file);
                        continue;
                    }
                }

                // The running total is passed in so that each entry's percent is measured against
                // the whole archive.
                unzipSize += writeZipFile(file, zis, unzipSize, fileSize);
            }
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
            return 0L;
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return 0L;
        }
        finally
        {
            if(zis != null)
            {
                try
                {
                    zis.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return unzipSize;
    }

    /**
     * Reads the current entry until read returns -1, which ZipInputStream does at the end of that
     * entry. It returns the bytes written, or 0 after an IOException, and unzip then moves on to
     * the next entry.
     */
    private long writeZipFile(File file, ZipInputStream zis, long currentSize, long fileSize)
    {
        FileOutputStream fos = null;

        try
        {
            fos = new FileOutputStream(file);

            byte[] buffer = new byte[1024];
            int length = 0;

            int totalSize = 0;
            // This starts at 0 for each entry, so a percent already shown can be published again
            // when the next entry begins.
            int lastProgress = 0;

            while((length = zis.read(buffer)) != -1)
            {
                fos.write(buffer, 0, length);

                totalSize += length;
                // Example: with currentSize 3000, 1000 bytes read in this entry and fileSize 8000,
                // the percent is 4000 / 8000 * 100 = 50.
                int percent = (int) (((float) (currentSize + totalSize) / fileSize) * 100);

                if(percent != lastProgress)
                {
                    lastProgress = percent;
                    publishProgress(percent);
                }
            }

            fos.flush();

            return totalSize;

        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(fos != null)
            {
                try
                {
                    fos.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return 0L;
    }

    /**
     * Adds up the declared uncompressed sizes from the archive's entry list. It returns 0 if the
     * archive cannot be opened or read.
     */
    private long getUnzipSize(File file)
    {
        long total = 0;
        ZipFile zip = null;

        try
        {
            zip = new ZipFile(file);

            for(Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements();)
            {
                ZipEntry entry = en.nextElement();
                // getSize returns -1 for an entry whose size is unknown, which lowers the total by
                // one.
                total += entry.getSize();
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return 0L;
        }
        finally
        {
            if(zip != null)
            {
                try
                {
                    zip.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return total;
    }
}
