/*
 * File and archive helpers: reading a file or stream into a byte array, writing bytes to a file,
 * extracting ZIP archives, and packing data into a single-entry ZIP held in memory. decompress
 * creates the target folder, then unzip walks the entries, skips any whose canonical path leaves
 * that folder, and streams each file entry to disk through a channel. unzipNewsStand extracts an
 * edition archive into the edition's folder, renaming entries by kind using each page's position.
 * It then reads product.xml or edition.xml to attach boxes to the edition's pages and finally
 * creates a "downloaded" marker. Most methods log failures and return false or null rather than
 * throwing.
 */
package de.zalrevex.inews.util;

import android.os.Build;

import cz.galrirex.inewshd.DataSource;
import cz.galrirex.inewshd.R;

import inews.XmlUtils;
import inews.model.PDFTitle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FileUtils {
	/**
	 * Joins the two strings with no separator, so destinationDir must end with one when dir is not
	 * empty; an existing directory is left untouched and the result of mkdirs is not checked.
	 */
	private static void _dirChecker(String destinationDir, String dir) {
		File f = new File(destinationDir + dir);

		if(!f.isDirectory()) {
			f.mkdirs();

		}

	}

	/**
	 * Compares canonical paths, which resolve ".." and links. With location "/data/x/", the name
	 * "../y" resolves to "/data/y", which does not start with "/data/x/", so the result is false;
	 * an empty location is treated as the current directory.
	 */
	private static boolean _isInsideLocation(String location, String filename) throws IOException {
		String base = new File(location.length() == 0 ? "." : location).getCanonicalPath();
		String target = new File(location + filename).getCanonicalPath();
		// Adding the separator stops a sibling such as "/data/xy" from matching the base
		// "/data/x".
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	/**
	 * location is used as a plain string prefix for entry names, so it should end with a
	 * separator; passing "" to _dirChecker creates location itself.
	 */
	public static boolean decompress(String zipFile, String location) {
		_dirChecker(location, "");
		return unzip(zipFile, location );
	}
	
	/**
	 * The array size comes from file.length() cast to int, and the method returns null after
	 * logging if opening or reading fails.
	 */
	public static byte[] readFileInByteArray(File file) {
	    try {
	        int size = (int) file.length();
	        byte[] bytes = new byte[size];
	        FileInputStream fis = new FileInputStream(file);
	        try {
	        
	        int read = 0;
            // One read call may return fewer bytes than asked, so reading continues at the current
            // offset until the array is full.
            while(read < size) {
            	read += fis.read(bytes, read, size - read);
            }
	        } finally {
            fis.close();
	        }
	        return bytes;
	    }
	    catch (Exception e) {
	        LogUtils.e("Could not read file "+file.getPath(), e);
	    }
	    return null;
	}
	
	/**
	 * Copies the stream in 1000-byte chunks until read returns -1. The stream is closed only on
	 * success, and any error yields null.
	 */
	public static byte[] readInputStreamInByteArray(InputStream stream) {		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		
		byte[] bytes = new byte[1000];
	    try {
	        int read;
	        while((read = stream.read(bytes, 0, 1000)) >= 0){
	        	os.write(bytes, 0, read);
	        }
	        stream.close();
	    }
	    catch (Exception e) {
	        LogUtils.e("Could not read inputstream ", e);
	        return null;
	    }
	    return os.toByteArray();
	}

    /**
     * Returns true only if every entry was processed without an exception. Entries are handled in
     * archive order, and a failure stops the remaining entries.
     */
    private static boolean unzip(String zipFile, String location) {
        try  {
	        FileInputStream fin=new FileInputStream(zipFile);
	        ZipInputStream zin=new ZipInputStream(fin);
	        ReadableByteChannel src = null;
	        FileOutputStream fout = null;
	        ZipEntry ze = null;
	        String filename = null;
	        try {
	        while( (ze = zin.getNextEntry()) != null) {
	            LogUtils.i("Decompress: Unzipping " + ze.getName());
	            filename = ze.getName();	            
	            
	            // Entries such as "../outside.txt" that would resolve outside location are logged
	            // and not written.
	            if(!_isInsideLocation(location, filename)) {
	            	LogUtils.i("Decompress: Skipping " + filename);
	            	continue;
	            }
	            
	            if(ze.isDirectory()) {
	               _dirChecker(location, filename);
	            } else {
	            	// The channel reads from zin, which delivers only the current entry's bytes
	            	// until getNextEntry is called.
	            	src = Channels.newChannel(zin);
	        	    File parent = new File(location + filename).getParentFile();
	        	    // Parent folders are created here because an archive may list a file without a
	        	    // separate directory entry for its folder.
	        	    if(parent != null) parent.mkdirs();
	        	    fout = new FileOutputStream(location + filename);
	        	    fout.getChannel().transferFrom(src, 0, Long.MAX_VALUE);
	        	    fout.close();

	            }
	        }
	        
	        } finally {
	        	// Closes the output of an entry whose copy threw before its own close ran.
	        	if(fout != null) fout.close();
	        	zin.close();
	        }
	        return true;
        } catch(Exception e) {
        	LogUtils.e("Decompress: unzip", e);
        }
        return false;

     }
     /**
      * Returns true once extraction, box processing and the marker file all succeed; any exception
      * is logged and yields false.
      */
     public static boolean unzipNewsStand(DataSource dataSource, String zipFile, PDFTitle.PublicationDate.PDFEdition edition, boolean downloadPagesOnDemand) {
         try  {
        	 //template of the article url, %%UUID%% is replaced by the article id
        	 String articleQueryTemplate = dataSource.getUsedContext().getResources().getString(R.string.article_query_template);
        	 HashSet<String> articlesUrls = new HashSet<String>();

        	 // The page list must be present before the name-to-index map is built, so it is
        	 // loaded and the tree saved when it is null or empty.
        	 if( edition.pages == null || edition.pages.isEmpty()) {
       			 edition.getOwner().getOwner().loadEditionPages(dataSource, edition);
        		 dataSource.savePDFInfoTree(edition.getOwner());
        	 }        		
        	 FileInputStream fin = new FileInputStream(zipFile);
 	         ZipInputStream zin = new ZipInputStream(fin);
	         ReadableByteChannel src = null;
	         FileOutputStream fout = null;
	         ZipEntry ze = null;
	         String filename = null;
        	 File boxesXml = null;
        	 File productXml = null;
        	 File dir = NewsstandUtils.getNewsStandPdfDirectory(dataSource, edition);
        	 dir.mkdirs();
	         
        	 Hashtable<String, String> boxFilesMap = new Hashtable<String, String>();
        	 
        	 Hashtable<String, Integer> indexMap = new Hashtable<String, Integer>();
        	 //atlas editions are matched by page id, the others by page name
        	 boolean atlasMode = dataSource.getConfig().mode.equals("atlas");
        	 // Positions are 1-based: the third page of the list maps to 3, which later becomes
        	 // the file name p_003.pdf.
        	 for(int i=0; i != edition.pages.size(); i++) {
        		PDFTitle.PublicationDate.PDFEdition.PDFPage p = edition.pages.get(i); 
        			if(atlasMode) {
        				indexMap.put(p.id, i + 1);
        			} else {
        				indexMap.put(p.name, i + 1);
        			}
        	}
        	
        	 //a thumbnail without a known page keeps the last found index
        	 int previewIndex = 1;
	           try {
	           while( (ze=zin.getNextEntry()) != null ) {
	            	filename = ze.getName();
	            
	            	if( atlasMode ) {
	            		//in atlas mode the names are compared without pdf or jpg ending
	            		filename = filename.replace(".pdf", "").replace(".jpg", "");
	            	}
                                
	            	if(!ze.isDirectory()) {
	            		File outfile = null;
	            		// Branches are tested in order and the first path fragment that matches
	            		// decides the entry's kind, so an entry whose path contains "XML/" never
	            		// reaches the edition.xml check.
	            		if( filename.contains("PDF/") ) {
	            			filename = filename.substring(filename.lastIndexOf("/") + 1);
	            			//if we are downloading pages on demand - skip the PDF
	            			if( downloadPagesOnDemand ) continue;

	            			// A page file whose name is not in the edition's page list is not
	            			// extracted.
	            			if(indexMap.get(filename) == null) {
	            				continue;
	            			}
	            			Integer integer = indexMap.get(filename);
	            			// For example, index 7 gives "p_007", written as p_007.pdf.
	            			filename = "p_" + String.format("%03d", integer);
	            			outfile = new File(dir, filename + ".pdf");		          	     
	            		} else if( filename.contains("previewSmall/") ) {
	            			//if we are downloading pages on demand - skip the thumbnail
	            			if( downloadPagesOnDemand ) continue;
	            			
	            			filename = filename.substring(filename.lastIndexOf("/") + 1);
	            			try {
	            				// Strips a query suffix after "?". When there is none, lastIndexOf
	            				// returns -1, substring throws, and the name is kept unchanged.
	            				filename = filename.substring(0, filename.lastIndexOf("?"));
	            			} catch (StringIndexOutOfBoundsException e) {
	            			}
	            			try {
	            				// An unknown name makes get return null, and unboxing it throws
	            				// the caught exception.
	            				previewIndex = indexMap.get(filename);
	            			} catch (NullPointerException e) {
	            				e.printStackTrace();
	            			}
	            			// For example, index 12 gives the file "i.012", which has no
	            			// extension.
	            			filename = "i." + String.format("%03d", previewIndex);
	            			outfile = new File(dir, filename);
	            		} else if( filename.contains("XML/") ) {
	            			// The first substring keeps the leading "/", and the second keeps only
	            			// the text after the last "id=". "XML/boxes?id=42" becomes "42", saved
	            			// as "b.42.xml".
	            			filename = filename.substring(filename.lastIndexOf("/"));
	            			filename = filename.substring(filename.lastIndexOf("id=") + 3);
	            			filename = "b." + filename + ".xml";
	            			outfile = new File(dir, filename);
	            			// The key drops the "b." prefix and the ".xml" suffix, so "b.42.xml"
	            			// is stored under "42" for the later lookup from page hrefs.
	            			boxFilesMap.put(filename.substring(2, filename.length() - 4), outfile.getPath());
	            		
	            		} else if( filename.contains("article/") ) {
	            			// The last path segment is the article id; the file becomes
	            			// "a.<id>.xml", and the id is substituted into the query template to
	            			// build a URL.
	            			String id = filename.substring(filename.lastIndexOf("/") + 1);
	            			filename = "a." + filename.substring(filename.lastIndexOf("/") + 1)+".xml";
	            			outfile = new File(dir, filename);
	            			
	            			if(CommonUtils.notEmpty(articleQueryTemplate)) {
	            				String url = articleQueryTemplate.replace("%%UUID%%",id);
	            				url = dataSource.getCorrectedStoryUrl(url);
	            				
	            				if(!articlesUrls.contains(url)) {
	            					articlesUrls.add(url);
	            				}
	            			}
	            		} else if( filename.contains("article2/") ) {
	            			String id = filename.substring(filename.lastIndexOf("/") + 1);
	            			// Handled like "article/" entries but saved with the "h." prefix; the
	            			// "article/" test does not match "article2/" paths.
	            			filename = "h."+filename.substring(filename.lastIndexOf("/") + 1)+".xml";
	            			outfile = new File(dir, filename);
	            			if(CommonUtils.notEmpty(articleQueryTemplate)) {
	            				String url = articleQueryTemplate.replace("%%UUID%%",id);
	            				url = dataSource.getCorrectedStoryUrl(url);
	            				articlesUrls.add(url);
	            			}
	            			
	            		} else if( filename.contains("images/") ) {
	            			// Images keep their own file name behind the "img." prefix.
	            			filename = "img."+filename.substring(filename.lastIndexOf("/") + 1);
	            			outfile = new File(dir, filename);	
	            		} else if( filename.contains("edition.xml") ) {
	            			outfile = new File(dir, "edition.xml");
	            			filename = "edition.xml";
	            			// Remembered so the page hrefs can be read from it once extraction
	            			// finishes.
	            			boxesXml = outfile;
	            			
	            		} else if( filename.contains("product.xml") ) {
	            			outfile = new File(dir, "product.xml");
	            			filename = "product.xml";
	            			productXml = outfile;
	            		}		            
	            		else {
	            			// Entries of any other kind are not extracted.
	            			continue;	            
	            		}
         	                	            		
	            		try {
	            			src = Channels.newChannel(zin);
	            			fout = new FileOutputStream(outfile);
	            			// Above SDK 23 each transfer asks for everything left; otherwise it
	            			// copies 8192 bytes at a time. The loop advances the file position and
	            			// stops when transferFrom returns 0 at the end of the entry.
	            			long transferLength = Build.VERSION.SDK_INT > 23? Long.MAX_VALUE : 8192L;
	            			long position = 0L;
	            			long transferred;
	            			while((transferred = fout.getChannel().transferFrom(src, position, transferLength)) > 0) {
	            				position += transferred;
	            			}
	            			fout.close();
	            		} 
	            		catch(Exception e) {
	    	            	LogUtils.e("FileUtils::unzipNewsStand - error with zip entry "+ze.getName(),e);
	    	            	//invalid images are skipped
	    	            	if(!ze.getName().contains("images/")) {
	    	            		throw e;
	    	            	}
	    	            	continue;
	            		} finally {
	            			try {
	            				if(fout != null) fout.close();
	            				// The finally block also runs on continue, so the entry is always
	            				// closed; errors while closing are only logged.
	            				zin.closeEntry();
	            			} catch (Exception ez) {
	            				LogUtils.e("FileUtils::unzipNewsStand - error close zip entry "+ze.getName(),ez);
	            			}
	            		}
		          	}
	          
        	    // Entries skipped by a continue never reach this log line, but directory entries
        	    // do.
        	    LogUtils.i("Decompress: Unzipping " + ze.getName() + ", un-/compressed size:" + CommonUtils.getDataSize(ze.getSize()) + "/" + CommonUtils.getDataSize(ze.getCompressedSize()) + " fileName: "+ filename);
	        }
	            
	            
	           } finally {
	        // The archive is closed before the extracted XML files are parsed.
	        zin.close();
	           }
	        	try {
	        		Document doc = null;
	        		//check if we have product.xml
	        		if(productXml != null && !downloadPagesOnDemand) {
	        			doc = XmlUtils.parseXml(new FileInputStream(productXml));
  
	        			if(doc != null) {
	        				Element docElement = doc.getDocumentElement();
	        				NodeList pageBoxesNodes = docElement.getElementsByTagName("Pages");
	        				// Only the Page elements under the first Pages element are read. Each
	        				// one's "page" attribute is matched against PDFPage.index, and its
	        				// Boxes element is parsed and saved for the first page with that
	        				// index.
	        				pageBoxesNodes = ((Element)pageBoxesNodes.item(0)).getElementsByTagName("Page");
	        				for( int i=0; i != pageBoxesNodes.getLength(); i++ ) {
		        	  			 Element pageBoxesNode = (Element) pageBoxesNodes.item(i);
		        	  		 	 int index = XmlUtils.getAttributeInt(pageBoxesNode, "page");
		        	  			 Element boxes = (Element) pageBoxesNode.getElementsByTagName("Boxes").item(0);
		        	  			 XmlUtils.getAttribute(pageBoxesNode, "href");
		        	  			
		        	  			 for( int j=0; j != edition.pages.size(); j++ ) {
		        	  				 if( edition.pages.get(j).index == index ) {
		        	  					 PDFTitle.PublicationDate.PDFEdition.PDFPage page = edition.pages.get(j);
	        	  						 page.parseBoxes(boxes, dataSource);
	        	  						 dataSource.savePageBoxes(page, true);
	        	  						 break;
		        	  				 }
		        	  			 }
	        				}
	        			}
	        		}
	        		
	        		else {
            			// In this branch only the href of each Page is stored, in hrefEmpty on the
            			// page with the same index; the boxes are fetched in the next block.
            			doc = XmlUtils.parseXml(new FileInputStream(boxesXml));
	        			if(doc != null) {
	        				Element docElement = doc.getDocumentElement();
	        				NodeList pageBoxesNodes = docElement.getElementsByTagName("Page");
	        				for( int i=0; i != pageBoxesNodes.getLength(); i++ ) {
		        	  			 Element pageBoxesNode = (Element) pageBoxesNodes.item(i);
		        	  		 	 int index = XmlUtils.getAttributeInt(pageBoxesNode, "page");
		        	  			 String href = XmlUtils.getAttribute(pageBoxesNode, "href");
		        	  			
		        	  			 for( int j=0; j != edition.pages.size(); j++ ) {
		        	  				 if( edition.pages.get(j).index == index ) {
		        	  					 edition.pages.get(j).hrefEmpty = href;
		        	  					 break;
		        	  				 }
		        	  			 }
		        	  		 }
	        			}
	        		}
	        		
	        	} catch (Exception e) {
	        		LogUtils.e("error reading " + (productXml != null && !downloadPagesOnDemand ? "product.xml" : "edition.xml"), e);
	        	}
	        	
	        try {
	        	// Runs only when product.xml is absent. The text after "id=" in a page's href is
	        	// the boxFilesMap key: "...?id=42" finds the path of b.42.xml extracted above.
	        	if( productXml == null ) {
	        		for( PDFTitle.PublicationDate.PDFEdition.PDFPage page : edition.pages ) {
	        			if( CommonUtils.isEmpty(page.hrefEmpty)) continue;
	        		
	        			String boxFilePath = boxFilesMap.get(page.hrefEmpty.substring(page.hrefEmpty.indexOf("id=") + 3));
	        			// The flag is cleared before fetching so that isBoxesFetched reflects this
	        			// attempt only.
	        			page.boxesFetched = false;
	        			page.fetchBoxex(boxFilePath, dataSource);
	        		
	        			if(page.isBoxesFetched() && page.boxes != null) {
	        				dataSource.savePageBoxes(page, true);
	        			}
	        		}
	        	}
	        
	        	//flag that edition is downloaded 
	        	File downloadFlag = new File(dir, "downloaded");
	        	// The marker is created only after box processing succeeded; an existing marker is
	        	// left in place.
	        	downloadFlag.createNewFile();
	        }  catch (Exception e) {
	        	LogUtils.e("FileUtils::unzipNewsStand",e);
	        	return false;
	        }
	        return true;
	     } catch(Exception e) {
	        LogUtils.e("FileUtils::unzipNewsStand", e);
	        return false;
	     }
	     
	  }
    /**
     * Replaces any existing content of the file; an IOException is logged and gives false.
     */
    public static boolean writeToFile(byte[] data, File file) {
		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(data);
			fos.close();
			return true;
		}
		catch (IOException e) {
			LogUtils.e("Could not write file "+file.getPath(), e);
		}
		return false;
    }
	
	/**
	 * Builds a single-entry DEFLATED ZIP in memory. zos.close() must run before toByteArray so the
	 * archive's closing records are written into the bytes.
	 */
	private static byte[] zipData(byte[] data, String filename) {
		try {
			ByteArrayOutputStream bytesStream = new ByteArrayOutputStream();
			ZipOutputStream zos = new ZipOutputStream(bytesStream);
			ZipEntry entry = new ZipEntry(filename);
			entry.setMethod(ZipEntry.DEFLATED);
			zos.putNextEntry(entry);
			zos.write(data, 0, data.length);
			zos.close();
			bytesStream.close();
			return bytesStream.toByteArray();
		} catch (IOException e) {
			LogUtils.e("Could not zip data ", e);
		}
		return null;
	}

	/**
	 * Reads the whole source file, zips it under its own name and writes the result to outFile;
	 * errors are only logged.
	 */
	private static void zipFile(File srcFile, File outFile) {
		try {
			FileInputStream fis = new FileInputStream(srcFile);
			byte[] data = new byte[(int) srcFile.length()];
			fis.read(data);
			fis.close();
			byte[] zip = zipData(data, srcFile.getName());
			
	    	FileOutputStream fos = new FileOutputStream(outFile);
	    	fos.write(zip);
	    	fos.close();
		} catch (Exception e) {
			LogUtils.e("Could not zip file "+srcFile.getPath(), e);
		}
	}
	

	/**
	 * Encodes the text as UTF-8 and names the single entry after the current time in milliseconds.
	 */
	private static byte[] zipText(String txt) {
		
		try {
	    	return zipData(txt.getBytes("UTF-8"), "" + System.currentTimeMillis());
		} catch (IOException e) {
			LogUtils.e("Could not zip text "+txt, e);
		}
		return null;
	}
}
