/*
 * Downloads the body of an HTTP or HTTPS URL, either into a file under a time limit or into a byte
 * array, and appends query parameters to URLs. For the file download, a background thread does the
 * transfer and writes a status string into a shared StringBuffer. The calling thread polls that
 * buffer once per second until it is filled or the timeout ends. The byte-array variant runs
 * entirely on the calling thread and has no time limit of its own.
 */
package de.zalrevex.inews.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import javax.net.ssl.HttpsURLConnection;

public class NetUtil {

    /**
     * Appends "parameter=value" with '?' when the URL has no '?' yet, else with '&'; for example
     * "a.php?x=1", "y", "2" gives "a.php?x=1&y=2". The URL is returned unchanged only when
     * alwaysNew is true and the exact text "parameter=value" already appears anywhere in it, as
     * found by a plain substring search.
     */
    public static String addParameterToUrl(String url, String parameter, String value, boolean alwaysNew){
        if(url.indexOf(parameter+"="+value) >= 0 && alwaysNew) return url;
        return url + ((url.indexOf('?')>=0)?"&":"?")+parameter+"="+value;
    }
    /**
     * Returns true only if the worker thread reported success before timeOutMs elapsed; any
     * existing destination file is deleted first.
     */
    public static boolean getUrlData(final String url, final File destinationFile, long timeOutMs) {
        try {
            if (destinationFile.exists()) destinationFile.delete();
            // Shared status between the two threads: empty means still running, "OK" means the
            // copy finished, and "Error" means it failed.
            final StringBuffer passed = new StringBuffer();
            Thread dLthread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // HTTPS is chosen when the URL starts with "https:".
                    boolean ssl = url.startsWith("https:");
                    HttpURLConnection urlConnection = null;
                    HttpsURLConnection urlConnectionSSL = null;

                    try {
                        if (ssl) {
                            urlConnectionSSL =  (HttpsURLConnection)new URL(url).openConnection();
                            try (InputStream in = urlConnectionSSL.getInputStream();
                                 FileOutputStream fos = new FileOutputStream(destinationFile)) {
                                ReadableByteChannel rbc = Channels.newChannel(in);
                                // A blocking channel copies the whole stream in one call, writing
                                // from file position 0.
                                fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
                            }
                            // Appended only after try-with-resources has closed the file, so "OK"
                            // is set only once the file is fully written and closed.
                            passed.append("OK");
                        }else {
                            urlConnection = (HttpURLConnection) new URL(url).openConnection();
                            try (InputStream in = urlConnection.getInputStream();
                                 FileOutputStream out = new FileOutputStream(destinationFile)) {
                                byte[] buffer = new byte[10000];
                                int anzahlZeichen = in.read(buffer, 0, buffer.length);
                                // read returns -1 at end of stream, so each chunk is written until
                                // then, including any short final chunk.
                                while (anzahlZeichen >= 0) {
                                    out.write(buffer, 0, anzahlZeichen);
                                    anzahlZeichen = in.read(buffer, 0, buffer.length);
                                }
                            }
                            passed.append("OK");
                        }
                    } catch (MalformedURLException e) {
                        Log.i("NetUtil", "getUrlData(" + url + ") Fehler: MalformedURLException " + e.getMessage());
                    } catch (Exception excpetion) {
                        LogUtils.e("The file " + url + " could not be downloaded", excpetion);
                    } finally {
                        if (ssl) {
                            if (urlConnectionSSL != null) urlConnectionSSL.disconnect();
                        } else {
                            if (urlConnection != null) urlConnection.disconnect();
                        }
                        // The finally block runs after a successful "OK" too, so "Error" is added
                        // only when nothing was reported.
                        if(passed.length()==0)passed.append("Error");

                    }
                }
            });
            dLthread.start();
            // Poll once per second until the download thread reports a result or the timeout expires
            long start = System.currentTimeMillis();
            // Sleeping comes before each check, so a result is seen after at least one second;
            // with timeOutMs 0 the loop never runs and the buffer is never checked.
            while(start+timeOutMs>System.currentTimeMillis()) {
                try {
                    Thread.sleep(1000);
                } catch (Exception ex){
                    LogUtils.e("Error while waiting");
                }
                if(passed.length()>0) {
                    break;
                }
            }
            LogUtils.e("The file download "+url+" finished with:"+passed.toString());
            // A timeout leaves the buffer empty, and a failure leaves "Error"; both give false.
            return passed.toString().equals("OK");
        } catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the full response body, or a zero-length array on a malformed URL or an IOException,
     * so an empty body and a failure look the same to callers.
     */
    public static byte[] getUrlData(String url) {
        HttpURLConnection urlConnection = null;
        HttpsURLConnection urlConnectionSSL = null;
        boolean ssl = url.startsWith("https:");

        byte[] buffer = new byte[10000];
        byte[] out = new byte[0];

        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            Log.i("NetUtil", "getUrlData("+url+")");
            InputStream in;
            if(ssl) {
                urlConnectionSSL =  (HttpsURLConnection)new URL(url).openConnection();
                in = urlConnectionSSL.getInputStream();
            } else {
                urlConnection = (HttpURLConnection) new URL(url).openConnection();
                in = urlConnection.getInputStream();
            }
            int anzahlZeichen = in.read(buffer,0,buffer.length);
            while(anzahlZeichen>=0){
                byteArrayOutputStream.write(buffer, 0, anzahlZeichen);
                anzahlZeichen = in.read(buffer,0,buffer.length);
            }
            // Assigned only after the read loop ends, so an error partway through discards the
            // partial data and the empty array is returned.
            out = byteArrayOutputStream.toByteArray();
            in.close();
            byteArrayOutputStream.close();
        } catch(MalformedURLException e) {
            Log.i("NetUtil", "getUrlData("+url+") Fehler: MalformedURLException "+e.getMessage());
        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            // Only the connection matching the chosen scheme is ever opened, so only that one is
            // disconnected.
            if(ssl) {
                if (urlConnectionSSL != null) urlConnectionSSL.disconnect();
            } else {
                if (urlConnection != null) urlConnection.disconnect();
            }
        }
        return out;
    }
}
