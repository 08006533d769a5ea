/*
 * Keeps debug copies of files in a "dbg" directory under the data source's DATA_DIR. The two cache
 * overloads write a stream or a byte array to a file of the given name, and getResource reads such
 * a file back, returning null when nothing has been stored under that name.
 */
package cz.galrirex.inewshd;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DebugCache {
  private String dir;
  private Context context;
  
  public DebugCache(Context context, DataSource dataSource) {
    this.context = context;
    // DATA_DIR is joined to "dbg" with no separator, so it must end in one for the directory to
    // sit inside it; mkdirs returns false when the directory already exists, and that result is
    // not checked.
    dir = dataSource.DATA_DIR+"dbg";

    File dbgDir = new File(dir);
    dbgDir.mkdirs();
  }
  
  public void cache(String filename, InputStream is) throws IOException {
    // FileOutputStream truncates an existing file, so caching under the same name replaces the
    // earlier copy.
    FileOutputStream os = new FileOutputStream(dir+"/"+filename);
    try {
      Tools.copyStream(is, os, 16000);
    } finally {
      os.close();
    }
  }
  
  public void cache(String filename, byte[] arr) throws IOException {
    FileOutputStream os = new FileOutputStream(dir+"/"+filename);
    try {
      os.write(arr);
    } finally {
      os.close();
    }
  }
  
  public InputStream getResource(String filename) throws FileNotFoundException {
    if(new File(dir+"/"+filename).exists())
      return new FileInputStream(new File(dir+"/"+filename));
    else
      return null;
  }
  
}
