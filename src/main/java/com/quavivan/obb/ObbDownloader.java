/*
 * Downloads one URL to a local file on a background thread and reports the byte count to a
 * callback on the UI thread. It is started as execute(url, destinationPath). A dialog that cannot
 * be cancelled shows the percent progress while the transfer runs. If a file of the same size as
 * the server's Content-Length is already at the destination, no data is transferred. The result is
 * 0 when the URL is empty, the response is not 200, the length is unknown, or an exception occurs.
 */
package com.quavivan.obb;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.quavivan.util.Helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The task takes the URL and destination path as String arguments, reports whole percents as
 * Integer progress, and returns an Integer byte count.
 */
public class ObbDownloader extends AsyncTask<String, Integer, Integer>
{
    private Context         mContext;
    private CallBack        mCallback;

    /**
     * The dialog is shown in onPreExecute and is closed either at 100 percent or in onPostExecute.
     * It is set to null after closing so that it is not dismissed twice.
     */
    private AlertDialog     mProgressView       = null;

    private static final String TAG         = "ObbDownloader";

    public interface CallBack
    {
        void onFinish(int size);
    }

    /**
     * The callback must not be null, because onPostExecute calls it without a check.
     */
    public ObbDownloader(Context context, CallBack callback)
    {
        this.mContext = context;
        this.mCallback = callback;
    }
    
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        
        String tips = Helper.getResString(mContext, "you_obb_loading_tips");
        mProgressView = new AlertDialog.Builder(mContext).setCancelable(false).setMessage(String.format("%s %d%%", tips, 0)).show();
    }
    
    @Override
    protected Integer doInBackground(String ... args)
    {
        // args[0] is the URL and args[1] is the destination path. An empty URL returns 0 before
        // any connection is opened.
        String src = args[0];
        if(TextUtils.isEmpty(src))
            return 0;
        
        return download(src, new File(args[1]));
    }
    
    @Override
    protected void onCancelled(Integer result)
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
            // At 100 percent the dialog is closed early. onPostExecute then skips it because the
            // field is null.
            if(values[0] < 100)
            {
                String tips = Helper.getResString(mContext, "you_obb_loading_tips");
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
    protected void onPostExecute(Integer result)
    {
        super.onPostExecute(result);
        
        // This runs on the UI thread. The size is the download result, and 0 on any failure. A
        // failure or a file already there never reaches 100 percent, so the dialog goes here.
        if(mProgressView != null)
        {
            mProgressView.dismiss();
            mProgressView = null;
        }
        mCallback.onFinish(result);
    }
    
    /**
     * Returns the Content-Length when an existing file already matches it, the number of bytes
     * written after a transfer, and 0 otherwise.
     */
    private int download(String src, File dst)
    {
        InputStream         is      = null;
        OutputStream        os      = null;
        HttpURLConnection   conn    = null;

        int totalSize = 0;
        int downloadSize = 0;
        int lastProgress = 0;
        
        try
        {
            URL url = new URL(src);           
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Only a read timeout of 50 seconds is set, and no connect timeout.
            conn.setReadTimeout(50*1000);
            conn.connect();
            
            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                // getContentLength is -1 when the server sends no length, which skips the transfer
                // and falls through to return 0.
                totalSize = conn.getContentLength();
                
                if(totalSize > 0)
                {
                    // an existing file of the same size counts as already downloaded
                    if(dst.exists())
                    {
                        if(dst.length() == totalSize)
                        {
                            return totalSize;
                        }
                        
                        // A failed delete is only logged, because the FileOutputStream below
                        // truncates the existing file anyway.
                        if(!dst.delete())
                        {
                            Log.e(TAG, "delete fail:" + dst);
                        }
                    }
                    else if(!dst.getParentFile().exists())
                    {
                        if(!dst.getParentFile().mkdirs())
                        {
                            Log.e(TAG, "mkdirs fail:" + dst);
                            return 0;
                        }
                    }
                    
                    try
                    {
                        // A false result is only logged, because opening the FileOutputStream
                        // creates the file if it is missing.
                        if(!dst.createNewFile())
                        {
                            Log.e(TAG, "createNewFile fail:" + dst);
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    is = conn.getInputStream();
                    os = new FileOutputStream(dst);

                    byte[] bytes = new byte[1024];
                    int hasRead = 0;
                    while ((hasRead = is.read(bytes)) != -1)
                    {
                        os.write(bytes, 0, hasRead);
                        
                        downloadSize += hasRead;
                        // Example: 512 of 2048 bytes gives 0.25 * 100 = 25. Progress is published
                        // only when the whole percent changes, so there are at most about 100
                        // updates.
                        int percent = (int) (((float) downloadSize / totalSize) * 100);
                        if(percent != lastProgress)
                        {
                            lastProgress = percent;
                            publishProgress(percent);
                        }
                    }

                    return downloadSize;
                }
            }
        }
        catch (MalformedURLException e1)
        {
            e1.printStackTrace();
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (conn != null)
            {
                conn.disconnect();
            }
        }
        
        // Reached on a non-200 response, on a length of 0 or less, or after a caught exception.
        return 0;
    }
}
