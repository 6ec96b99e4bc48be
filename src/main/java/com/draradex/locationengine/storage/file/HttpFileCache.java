/*
 * Keeps zipped geometry archives in a local directory and fetches missing ones from baseUrl over
 * HTTP. Downloads run on one background worker, and a shared set of pending names keeps a name
 * from being queued twice. An archive is opened only after every zip entry has been read through
 * once. A HEAD request compares the server's Last-Modified time with the local file to decide
 * whether an archive is stale. A geom.pid file stores a timestamp as decimal text. Subclasses
 * supply isOnline, which gates both downloading and the staleness check.
 */
package com.draradex.locationengine.storage.file;

import com.draradex.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipInputStream;

/**
 * Downloading and caching of location engine data files
 * via HTTP.
 */
public abstract class HttpFileCache implements StorageBackend
{
        
    File directory;
    
    String basePath;
    
    /**
     * A single worker runs downloads one after another, in submission order, which the follow-up
     * callbacks in requestZip depend on.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    
    /**
     * Holds names whose download is queued or running; the worker removes a name once its task
     * ends, whatever the outcome.
     */
    Set<String> pendingNames = Collections.synchronizedSet(new HashSet<String>());
    
    String baseUrl;
            
    /**
     * Create new storage.
     * @param basePath root directory
     * @param baseUrl root http url
     */
    public HttpFileCache(String basePath, String baseUrl)
    {
        
        this.basePath = basePath;

        // basePath must not be null. Example: "/data/geo" becomes "/data/geo/".
        if (!this.basePath.endsWith("/"))
        {

            this.basePath += "/";

        }
                
        this.baseUrl = baseUrl;
        
    }
    
    /**
     * Get storage root directory.
     * @return directory
     */
    public File getDirectory()
    {

        if (directory == null)
        {

            // The directory is created on the first call and cached, so later calls reuse the same
            // File.
            directory = createDirectory(basePath);

        }

        return directory;

    }
               
    public File createDirectory(String path)
    {
        
        File dir = new File(path);
        
        // The result of mkdirs is ignored, so the File is returned whether or not the directory
        // could be made.
        dir.mkdirs();
        
        return dir;

    }

    @Override
    public final void writePidTime(long time)
    {

        File dir = getDirectory();

        if (dir != null)
        {

            try
            {

                File file = new File(dir, "geom.pid");

                // The second argument false truncates, so the file holds only the latest value,
                // e.g. the text "1700000000000" for that time. Errors are logged, not thrown.
                if (file.exists() || file.createNewFile())
                {

                    FileOutputStream fos = new FileOutputStream(file, false);

                    PrintWriter pw = new PrintWriter(fos);

                    try
                    {

                        pw.write(String.valueOf(time));
                        pw.flush();

                    }
                    finally
                    {

                        fos.close();
                        pw.close();

                    }

                }

            }
            catch (Exception ex)
            {

                Logger.error("MulticastStorageService", ex);

            }

        }

    }

    /**
     * Helper for downloading zip files.
     * @param dir location for files
     * @param file target file
     * @param name map name
     * @param attempt current attempt #
     * @throws IOException
     * @throws InterruptedException
     */
    final void downloadWithRetry(File dir, File file, String name, int attempt) throws IOException, InterruptedException
    {
        
        HttpURLConnection http = null;

        try
        {

            try
            {

                // The request URL is baseUrl, a slash and the zip file name, e.g. baseUrl followed
                // by "/city.zip".
                String url = baseUrl + "/" + file.getName();

                URL geom = new URL(url);

                http = (HttpURLConnection) geom.openConnection();
                http.setRequestMethod("GET");
                // Both timeouts are 600000 ms, i.e. ten minutes.
                http.setConnectTimeout(10 * 60 * 1000);
                http.setReadTimeout(10 * 60 * 1000);

                InputStream is = http.getInputStream();

                // Data goes to name.part first and is renamed to the target only after the whole
                // body is copied, so a partial download never appears under the .zip name.
                File partFile = new File(dir, name + ".part");

                if (partFile.exists())
                {

                    partFile.delete();

                }

                FileOutputStream os = new FileOutputStream(partFile);
                
                try {
                	
                	byte[] bytes = new byte[1024 * 4];
                	
                	int read;
                	
                	while ((read = is.read(bytes)) != -1)
                    {

                        os.write(bytes, 0, read);

                    }
                	
                	os.flush();
                    os.close();
                    is.close();

                    partFile.renameTo(file);
                	
                } finally {
                	
                	os.close();
                	is.close();
                	
                }

            }
            finally
            {

                if (http != null)
                {

                    http.disconnect();

                }

            }

        }
        catch (IOException ex)
        {

        	Logger.error("MulticastStorageService", ex);
        	
            // Only IOException leads to a retry. requestZip starts at attempt 0, so there are at
            // most six tries (0 to 5), one second apart, before the last error is rethrown. An
            // InterruptedException from the sleep ends the retries.
            if (attempt >= 5)
            {

                throw ex;

            }
            else
            {

                Thread.sleep(1000);

                downloadWithRetry(dir, file, name, attempt + 1);

            }

        }
        finally
        {

            // Each nested attempt runs this cleanup, so a leftover .part file from a failed try is
            // removed.
            File partFile = new File(dir, name + ".part");

            if (partFile.exists())
            {

                partFile.delete();

            }

        }
        
    }
    
    @Override
    public final void requestZip(final String name, final DownloadCallback callback)
    {
                
        File dir = getDirectory();
        
        if (dir != null)
        {
            
            final File file = new File(dir, name + ".zip");
            
            // An existing zip is reported ready at once on the caller's thread, without a download
            // or a staleness check.
            if (!file.exists())
            {
                
                if (!pendingNames.contains(name))
                {
                    
                    pendingNames.add(name);
                    
                    executor.execute(new Runnable()
                    {
                        
                        @Override
                        public final void run()
                        {
                            
                            try
                            {
                                
                                // When offline, no download is tried and the callback hears
                                // onFailed.
                                if (isOnline())
                                {
                                    
                                    downloadWithRetry(dir, file, name, 0);
                                    
                                    if (callback != null)
                                    {

                                        callback.onReady(name);

                                    }
                                    
                                }
                                else if (callback != null)
                                {

                                    callback.onFailed(name);

                                }

                            }
                            catch (Exception ex)
                            {

                                Logger.error("MulticastStorageService", ex);
                                
                                if (callback != null)
                                {

                                    callback.onFailed(name);

                                }

                            }
                            finally
                            {
                                
                                // Iterating a synchronized set needs a lock on the set itself. The
                                // loop stops right after the remove, so the iterator is not used
                                // again.
                                synchronized (pendingNames)
                                {
                                    
                                    for (String pendingName : pendingNames)
                                    {
                                        
                                        if (name.equals(pendingName))
                                        {
                                            
                                            pendingNames.remove(pendingName);
                                            
                                            break;
                                            
                                        }
                                        
                                    }
                                    
                                }
                                
                            }
                            
                        }
                        
                    });
                    
                }
                else if (callback != null)
                {
                    
                    // The name's download is queued or running on the single worker, so this runs
                    // after it and answers from what it left.
                    executor.execute(new Runnable()
                    {
                        
                        @Override
                        public final void run()
                        {
                            
                            if (file.exists())
                            {
                                
                                callback.onReady(name);
                                
                            }
                            else
                            {
                                
                                callback.onFailed(name);
                                
                            }
                            
                        }
                        
                    });
                    
                }
                
            }
            else if (callback != null)
            {
                
                callback.onReady(name);
                
            }
            
        }            
        
    }
    
    /**
     * A platform-dependent method for determining network 
     * availability (used when deciding whether or not to 
     * attempt data downloads).
     * @return true if online, false otherwise
     */
    public abstract boolean isOnline();
    
    /**
     * Determine whether a more recent version of the zipped
     * geom is available at the server.
     * @param name geom file name
     * @return true if stale, false otherwise
     */
    @Override
    public final boolean isStale(String name)
    {
        
        boolean stale = false;

        File dir = getDirectory();

        if (dir != null)
        {

            File zip = new File(dir, name + ".zip");

            // The check runs only for a local zip while online; otherwise the method answers false
            // without contacting the server.
            if (zip.exists() && isOnline())
            {

                HttpURLConnection http = null;

                try
                {

                    String url = baseUrl + "/" + zip.getName();

                    URL geom = new URL(url);

                    http = (HttpURLConnection) geom.openConnection();
                    http.setRequestMethod("HEAD");
                    http.setConnectTimeout(10 * 60 * 1000);
                    http.setReadTimeout(10 * 60 * 1000);
                    http.connect();

                    int code = http.getResponseCode();

                    if (code == HttpURLConnection.HTTP_OK)
                    {

                        // getLastModified returns 0 when the header is absent, so such a response
                        // never marks the file stale. Example: remote 2000 ms against local 1500
                        // ms gives stale; equal times do not.
                        long lastModifiedRemote = http.getLastModified();

                        long lastModifiedLocal = zip.lastModified();

                        if (lastModifiedRemote > lastModifiedLocal)
                        {

                            stale = true;

                        }

                    }

                }
                catch (Exception ex)
                {

                    // Network or protocol errors are logged and leave the answer false.
                    Logger.error("MulticastStorageService", ex);

                }
                finally
                {
                	
                    if (http != null)
                    {
                        
                        http.disconnect();
                    
                    }
                    
                }

            }

        }

        return stale;

    }
    
    @Override
    public final GeomSource openZip(String name)
    {
        
        ZipGeomArchive zipped = null;

        File dir = getDirectory();

        if (dir != null)
        {

            try
            {

                File file = new File(dir, name + ".zip");

                // The result is null when there is no directory or no zip, or when the zip fails
                // the scan below.
                if (file.exists())
                {
                    
                    FileInputStream fis = null;
                    ZipInputStream zis = null;
                    
                    try
                    {
                        
                        fis = new FileInputStream(file);
                        zis = new ZipInputStream(fis);
                        
                        try
                        {
                            
                            // walk all entries to verify the archive is readable
                            while (zis.getNextEntry() != null)
                            {

                                ;

                            }
                            
                            zipped = new ZipGeomArchive(file);
                            
                        }
                        catch (IOException ex)
                        {

                            // An IOException from the scan or from building the archive deletes
                            // the zip, so a later requestZip downloads it again.
                            file.delete();

                        }
                        
                    } finally {
                    	
                    	if (zis != null) {
                    		
                    		zis.close();
                    		
                    	}

                    	if (fis != null) {

                    		fis.close();

                    	}
                    	
                    }
                    
                }

            }
            catch (Exception ex)
            {

                // Other failures, including errors while closing the streams, reach the caller as
                // StorageException.
                throw new StorageException(ex);

            }

        }

        return zipped;
    
    }
    
    @Override
    public final List<String> listZipNames()
    {
        
        File dir = getDirectory();
        
        if (dir != null)
        {
            
            String[] files = dir.list();
            
            int count = ((files != null) ? files.length : 0);
            
            if (count > 0)
            {
                
                ArrayList<String> names = new ArrayList<String>(count);
                
                for (int i = 0; i < count; i++)
                {
                    
                    String file = files[i];
                    
                    // Any name containing ".zip" counts, cut at its first occurrence, e.g.
                    // "city.zip" gives "city".
                    int dot = file.indexOf(".zip");
                    
                    if (dot != -1)
                    {
                        
                        names.add(file.substring(0, dot));
                        
                    }
                    
                }
                
                return names;
                
            }
            
        }
        
        // null, not an empty list, comes back when the directory is missing or empty. A directory
        // whose files all lack ".zip" gives an empty list.
        return null;
        
    }
    
    @Override
    public final long readPidTime()
    {

        File dir = getDirectory();

        if (dir != null)
        {

            File pid = new File(dir, "geom.pid");
            
            if (pid.exists())
            {

                try
                {

                    FileInputStream fis = new FileInputStream(pid);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();

                    try
                    {

                        byte[] bytes = new byte[1024 * 4];

                        int read;

                        while ((read = fis.read(bytes)) != -1)
                        {

                            bos.write(bytes, 0, read);

                        }

                        bos.flush();

                        // The whole file must parse as a decimal long; surrounding spaces or a
                        // newline make Long.valueOf fail.
                        return Long.valueOf(new String(bos.toByteArray()));
                        
                    }
                    finally
                    {
                        
                        bos.close();
                        fis.close();

                    }

                }
                catch (Exception ex)
                {
                    
                    Logger.error("MulticastStorageService", ex);
                    
                }
                
            }
            
            // A missing or unparsable pid file falls back to the directory's modification time; -1
            // means there is no directory.
            return dir.lastModified();

        }

        return -1;

    }

    @Override
    public final long getZipTimestamp(String name) 
    {
        File dir = getDirectory();
        
        if (dir != null)
        {
            
            File file = new File(dir, name + ".zip");
            
            if (file.exists())
            {
                
                return file.lastModified();
                
            }
            
        }

        // -1 marks a missing directory or zip, so it cannot be confused with a real timestamp.
        return -1;
    }

    @Override
    public final long getTotalSize()
    {
        
        File dir = getDirectory();
        
        if (dir != null)
        {
            
            long size = 0;
            
            String[] names = dir.list();
            
            int length = ((names != null) ? names.length : 0);
            
            if (length > 0)
            {
                
                for (int i = 0; i < length; i++)
                {
                    
                    String name = names[i];
                    
                    File file = new File(dir, name);
                    
                    // Only direct entries are summed, including geom.pid and any .part file;
                    // subdirectories are not walked. An empty directory gives 0.
                    size += file.length();
                    
                }
                
            }
            
            return size;
            
        }

        return -1;
        
    }

    @Override
    public final void deleteZip(String name) 
    {
        File dir = getDirectory();
        
        if (dir != null)
        {
            
            File file = new File(dir, name + ".zip");
            
            // Deleting a missing file is a no-op, and the result of delete is not checked.
            file.delete();
            
        }
        
    }
        
}
