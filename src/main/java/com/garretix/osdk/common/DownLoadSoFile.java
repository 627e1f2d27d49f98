/*
 * Downloads a file over HTTP into the app's private jniLibs directory, naming it after the last
 * path segment of the URL. downloadSoFile stores the context and listener on the shared instance,
 * creates the empty target file and starts a DownloadTask. The task reads those same fields from
 * its outer instance while it runs. Progress and completion go through NetSpeedTestComplete, and
 * when the task ends the outcome is shown as a log line or a toast.
 */
package com.garretix.osdk.common;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadSoFile {
	
	private Context context;
	private static DownLoadSoFile downLoadSoFile;
	
	/**
	 * The single instance is created on first use. A second download started through it replaces
	 * the context and listener that an already running task reads.
	 */
	public static DownLoadSoFile getInstance(){
		if(downLoadSoFile == null){
			downLoadSoFile = new DownLoadSoFile();
		}
		return downLoadSoFile;
	}
	
	public void downloadSoFile(Context context, String url, NetSpeedTestComplete listener) {  
		  
		this.context= context;
		this.listener = listener;
	    String fileName = "";  
	    String folderPath;
	    
        File folderFile = context.getDir("jniLibs", Context.MODE_PRIVATE);
        folderPath = folderFile.getAbsolutePath();

        String[] lines = url.split("/");
        // The name is the text after the last slash, so a/b/libx.so gives libx.so.
        fileName = lines[lines.length-1];

        Log.v("QC","下载地址:"+url);

        File targetFile = new File(folderPath+ "/" + fileName);

        Log.w("QC","目标文件路径:"+targetFile.getAbsolutePath());
        
        try {
			// Creates the file empty if it is absent. The task later opens it with
			// FileOutputStream, which truncates it and writes the downloaded bytes.
			targetFile.createNewFile();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
        
        DownloadTask task = new DownloadTask(url);

		// execute() is called with no params, so the task takes its URL from the constructor.
		task.execute();
	}
	
	//用AsyncTask执行文件下载
    private class DownloadTask extends AsyncTask<String, Integer, String>{

    	private String fileUrl = "";
    	private PowerManager.WakeLock mWakeLock;
    	
    	public DownloadTask(String url){
    		fileUrl = url;
    	}

		@Override
		protected String doInBackground(String... params) {
			return downloadFile(params);
			
		}
		
		/**
		 * Returns null on success or when cancelled, and an error text for a non-200 status or any
		 * exception.
		 */
		protected String downloadFile(String... sUrl) {
	        InputStream input = null;
	        OutputStream output = null;
	        HttpURLConnection connection = null;
	        try {
                URL url = new URL(fileUrl);
                String[] lines = fileUrl.split("/");
                String fileName = lines[lines.length-1];
		        connection = (HttpURLConnection) url.openConnection();
		        connection.connect();
	
		        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
		            return "Server returned HTTP " + connection.getResponseCode()
		                    + " " + connection.getResponseMessage();
		        }

		        int fileLength = connection.getContentLength();
	
		        input = connection.getInputStream();
                File folderFile = context.getDir("jniLibs", Context.MODE_PRIVATE);
                String folderPath = folderFile.getAbsolutePath();
		        output = new FileOutputStream(folderPath+ "/" + fileName);

		        byte data[] = new byte[4096];
		        int total = 0;
		        int count;
		        
		        // The callbacks run on the background thread, not the UI thread. With a known
		        // length they fire per chunk: for 10000 bytes read as 4096, 4096 and 1808,
		        // onProgress gets 4096, 8192 and 10000, and onSpeedChanged(1f) fires just before
		        // the last of these.
		        while ((count = input.read(data)) != -1) {
		            if (isCancelled()) {
		                input.close();
		                return null;
		            }
		            total += count;
		            output.write(data, 0, count);
		            if(total == fileLength&&listener!=null){
		            	listener.onSpeedChanged(1f);
		            }
		            
		            if(total <= fileLength&&listener!=null){
		            	listener.onProgress(fileLength,total);
		            }
		        }
		        // getContentLength returns -1 when the length is unknown, so the checks inside the
		        // loop never pass. Progress and completion are then reported once here, using the
		        // final byte count.
		        if(fileLength < 0&&listener!=null){
		        	listener.onProgress(total,total);
		        	listener.onSpeedChanged(1f);
		        }
		    } catch (Exception e) {
		        return e.toString();
		    } finally {
		        // Runs on every path, including the early returns, so the output and input streams
		        // are closed whenever they were opened.
		        try {

                    if (output != null){
                        output.close();
                    }

		            if (input != null)
		                input.close();
		        } catch (IOException ignored) {
		        }
	
		        if (connection != null)
		            connection.disconnect();
		    }
		    return null;
		}
		
		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        // keep the CPU awake while the download runs
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	        // Runs on the UI thread before doInBackground. The partial wake lock keeps the CPU
	        // running with the screen off until onPostExecute releases it.
	        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
	             getClass().getName());
	        mWakeLock.acquire();
	    }
		
		@Override
	    protected void onProgressUpdate(Integer... progress) {
	        super.onProgressUpdate(progress);
	    }
		
		@Override
	    protected void onPostExecute(String result) {
	        // A null result means the download finished, so a toast is shown; otherwise the error
	        // text is logged.
	        mWakeLock.release();
	        if (result != null){
	        	Log.v("QC", result);

	        }else
	        	Toast.makeText(context,"File downloaded", Toast.LENGTH_SHORT).show();
	    }
	}
   
   /**
    * Each downloadSoFile call sets it and the running task reads it. It may be null, and the task
    * checks for that before each callback.
    */
   NetSpeedTestComplete listener;
	public interface NetSpeedTestComplete{
		public void onSpeedChanged(float percent);//called with 1f once all bytes have been written
		/**
		 * totalLength is the content length, or the final byte count when the server sent no
		 * length.
		 */
		public void onProgress(int totalLength, int progress);
	}
}
