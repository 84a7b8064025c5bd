/*
 * Runs one HTTP download on its own thread, writing the body into path/filename through a
 * RandomAccessFile and tracking progress in a DownloaderDownload. run first sends a HEAD request
 * to learn the length and whether Accept-Ranges is offered. It then sends a GET, with a Range
 * header when earlier bytes can be kept, and writes 1024-byte chunks until the body ends, a write
 * fails or StopTask is called. The final state is chosen from the bytes written, the requested
 * stop state and connectivity, and the finally block then runs savePos and
 * DownloaderService.EndDownload. StopTask is meant to be called from another thread and is checked
 * after each chunk.
 */
package com.dordetro.downloader;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class DownloaderTask extends Thread {
	
	
    public DownloaderDownload download;
    
    Context ctx;
    
    /**
     * Milliseconds, used as both connect and read timeout on each request.
     */
    public static final int HTTP_TIMEOUT = 5000;
    
    /**
     * Zero while no stop is requested; otherwise the state passed to StopTask, which becomes the
     * final state.
     */
    int stateStop;
    
    /**
     * True only when the HEAD reply carried "Accept-Ranges: bytes"; it decides whether a Range
     * request is sent.
     */
    boolean allowResume;

    public DownloaderTask(Context _ctx, long _IDDownload) {
 	
        this.ctx = _ctx;
        
        this.download = new DownloaderDownload(_IDDownload);
        
    }

    /**
     * Opened in run and closed in its finally block; WriteToFile needs it open.
     */
    RandomAccessFile threadFile;
    
    @Override
    public void run() {
        
        HttpURLConnection connection = null;
        
        allowResume = false;
        stateStop = 0;
         
        
        boolean flagRequestHTTP = false;
        try {
            
        	download.setState( DownloaderService.DOWNLOADER_STATE_DOWNLOAD );
        	
            int fileSizeURL = 0;
            
            URL url = new URL(download.url);
            
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("HEAD");
            connection.setDefaultUseCaches(true);                
            
            connection.setConnectTimeout(HTTP_TIMEOUT);
            connection.setReadTimeout(HTTP_TIMEOUT);
            
            if(!download.referer.equals(""))
            	connection.setRequestProperty("Referer", download.referer);   
           
            if(connection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
            	fileSizeURL = connection.getContentLength();

            	//Check resume opportunity
                try{                	
                	// A missing header makes getHeaderField return null, and the resulting
                	// exception is caught as no resume support.
                	allowResume = connection.getHeaderField("Accept-Ranges").equals("bytes");
                }catch(Exception e){
                	allowResume = false;
                }
                
                connection.disconnect();
                
                flagRequestHTTP = true;
          
            }else{
            	flagRequestHTTP = false;
                interrupt();
                throw new IOException("HEAD " + connection.getResponseCode());
            }
             
            // Mode "rw" creates the file if absent and keeps existing bytes, so a resume can
            // continue past them.
            threadFile = new RandomAccessFile(new File( download.path, download.filename), "rw");
            
            // A size from HEAD becomes the target length, and an empty file resets the position so
            // the whole body is fetched again even if a saved position exists.
            if(fileSizeURL > 0)
            {
            	download.length = fileSizeURL;
            	// Проверка если файл не создался
            	
            	if(threadFile.length() == 0)
            	{
            		download.pos_download = 0;
            	}
            	
            }
            	

            

            // A length the server did not give (-1) is learned at the end of the body.
            if (download.pos_download < download.length || fileSizeURL < 0) {
            	
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                if(!download.referer.equals(""))
                	connection.setRequestProperty("Referer", download.referer);
                
                connection.setConnectTimeout(HTTP_TIMEOUT);
                connection.setReadTimeout(HTTP_TIMEOUT);
                connection.setDefaultUseCaches(true);
                connection.setInstanceFollowRedirects(true);

                // Resume needs stored bytes and server support; for example pos_download 4096
                // sends "bytes=4096-", and a 206 reply continues writing at offset 4096.
                if (download.pos_download > 0 && allowResume) {
                    
                	connection.setRequestProperty("Range", "bytes="
                                + download.pos_download + "-");                       	
                    connection.connect();

                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // The range was ignored and the whole body comes, so it is written from 0.
                        download.pos_download = 0;
                    } else if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                        interrupt();
                    }
                    
                } else {
                    connection.connect();
                    
                    // Without a range request the body always starts at byte 0.
                    download.pos_download = 0;
                    
                }
 
                byte[] buffer = new byte[1024];
                
                InputStream inputStream = connection.getInputStream();

                int readN;
                do {
                	
                    readN = inputStream.read(buffer);
                    // read returns -1 at the end of the body; when the server gave no length, the
                    // bytes written become the length.
                    if (readN <= 0) {
                        if (fileSizeURL < 0) download.length = download.pos_download;
                        break;
                    }

                    long length = WriteToFile(download.pos_download, Arrays.copyOf(buffer, readN));
                    
                    // WriteToFile returns 0 on an I/O error, which ends the loop with the paused
                    // state.
                    if(length <= 0)
                    {
                    	download.state = DownloaderService.DOWNLOADER_STATE_PAUSED;
                    	break;
                    }
                    
                    download.pos_download = length;                   
                    
                } while(!isStopped());

            }
            
            // Done when all bytes are stored and the length is positive, or when the server
            // reported zero; for example length 1000 and pos_download 1000 give COMPLETE, while an
            // empty body of unknown length leaves length 0 and is not complete.
            if(download.pos_download >= download.length && (download.length > 0 || fileSizeURL == 0))
            {
            	
                download.state = DownloaderService.DOWNLOADER_STATE_COMPLETE;
    
            }else{
            	
            	
            	if( stateStop == 0 ){
            		download.state = DownloaderService.DOWNLOADER_STATE_PAUSED;
            	}else{
            		download.state = stateStop;
                }
            }

        } catch (Exception e)
        {
        	// A requested stop wins; otherwise the state is ERROR if a connection is detected or
        	// HEAD never succeeded, and READY when the network seems lost after a successful HEAD.
        	if( stateStop != 0 )
        	{
        		download.state = stateStop;
        	}else{
        		
        		if( DownloaderService.detectConnection() || !flagRequestHTTP )
        		{	
        		
        			download.state = DownloaderService.DOWNLOADER_STATE_ERROR;
        		}
        		else
        		{
        			download.state = DownloaderService.DOWNLOADER_STATE_READY;
        		}
        		
        	}
        	
            e.printStackTrace();
        } finally {
        	
        	download.savePos();
        	
            if (connection != null) {
                connection.disconnect();
            }

            if (threadFile != null) {
                try {
                    threadFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Reports the end to the service under this ID, after the connection and the file are
            // closed.
            DownloaderService.EndDownload(ctx, download.IDDownload);
        }
    }    
    
    /**
     * Sets the visible state at once, so isDownload turns false before the thread ends; stateStop
     * then ends the loop after the current chunk and fixes the final state.
     */
    public void StopTask(int state)
    {
    	this.download.state = state;
    	this.stateStop = state;
    	interrupt();
    }
    
    public boolean isStopped()
    {
    	// Any positive stateStop counts as stopped.
    	return stateStop > 0;
    }
    
    public boolean isDownload()
    {
    	return this.download.state == DownloaderService.DOWNLOADER_STATE_DOWNLOAD;
    }
    
    /**
     * Writes at an absolute offset, so chunks land in place whatever the file held before; for
     * example pos_from 4096 with 1024 bytes returns 5120. Returns 0 if the seek or the write
     * throws.
     */
    public long WriteToFile(long pos_from, byte[] ar)
    {
    	long pos_end = 0;
    	try{
    		
    		threadFile.seek(pos_from);
    		threadFile.write(ar);
        	
        	pos_end = pos_from + ar.length;
    	}catch(IOException e){
    		e.printStackTrace();
    	}    	
    	
    	return pos_end;
    }
    
    public long getIDDownload()
    {
    	return this.download.IDDownload;
    }

}
