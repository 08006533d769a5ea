/*
 * Downloads a batch of DownloadTask files on an AsyncTask thread over HTTP or HTTPS, optionally
 * through a temporary file that is renamed onto the target once the declared length is reached.
 * Workers are registered with MainActivity, and executeNowOrLater queues them in
 * MainActivity.instance.downloadTasksQueue when canExecuteBgDownloadTask refuses. onPostExecute
 * and onCancelled both unregister the worker and call checkFollowupTasks, which starts the next
 * queued one. work() stays off the UI thread and reaches the UI only through publishProgress and
 * MainActivity.runOnUI. At the end it reports to the parent compound task.
 */
package cz.galrirex.inewshd;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import de.zalrevex.inews.util.LogUtils;

import inews.model.PDFTitle;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DownloadWorker extends AsyncTask<DownloadTask, Void, Void> implements cz.galrirex.inewshd.Constants, cz.galrirex.inewshd.IDebug {

	/**
	 * Run first in work() on the background thread; an exception from it is logged and the
	 * downloads still go ahead.
	 */
	public Runnable preTask;
	/**
	 * Run on the UI thread from onPostExecute, which AsyncTask calls only for a worker that was
	 * not cancelled.
	 */
	public Runnable postCallback;
	public PDFManager pdfManager;
	/**
	 * Its tag is checked against pdfEdition before the indicator is touched, and it is passed to
	 * the editions-page UI update once two pages are present.
	 */
	public View editionUIItem;
	public ProgressBar indicator;
	/**
	 * When true, notifyArchiveEditionAdded is skipped even while the active page is 4.
	 */
	public boolean doNoUpdateArchive = false;
	public String editionID;
	public boolean userCancelled = false;	

	/** For the finish notice: 0 downloaded, 1 cancelled by the user, 2 failed. */
	public int getDownloadState() {
		// A user cancel wins even if parentTask.downloadedOK is true; with no parent task the
		// result is 2.
		return userCancelled ? 1 : (parentTask != null && parentTask.downloadedOK ? 0 : 2);
	}
	
	/**
	 * Taken from the first task in work() that has a parent; parents of later tasks are ignored.
	 */
	protected DownloadCompoundTask parentTask;

	public PDFTitle.PublicationDate.PDFEdition pdfEdition;
	/**
	 * When true and a task is not alwaysReplace, partial data is kept and continued with a Range
	 * request; otherwise old files are deleted and fetched from scratch.
	 */
	public static boolean SERVER_SUPPORTS_RESUME = false;
	
	protected static final String METHOD = "GET";
	/**
	 * Read timeout in milliseconds for both connection types.
	 */
	protected static final int RTIMEOUT = 40 * 1000; // 40secs
	protected static final int BUFSIZe = 4096;
	static final boolean VERBOSE = false;
	
	/**
	 * Saved by executeNowOrLater when the worker is queued and passed back by checkFollowupTasks
	 * when it finally starts.
	 */
	protected DownloadTask[] executeParams; // params for executeNow()

	/**
	 * Cleared at the start of each task, so after work() it holds only an exception thrown while
	 * downloading the last task.
	 */
	protected Exception exception;
	protected int contextID;
	
	/**
	 * Affects only queued workers that have not started; -1 empties the whole queue. Removing from
	 * the end backwards keeps each remaining index valid.
	 */
	public static void cancelTasksFor(int contextID) {
		synchronized (MainActivity.instance.downloadTasksQueue) {		
			if (contextID == -1)
				MainActivity.instance.downloadTasksQueue.clear();
			else
				for (int i = MainActivity.instance.downloadTasksQueue.size() - 1; i >= 0; i--) {
					if (MainActivity.instance.downloadTasksQueue.get(i).contextID == contextID)
						MainActivity.instance.downloadTasksQueue.remove(i);
				}
		}
	}
	
	/**
	 * Starts at most one queued worker per call, oldest first. Each finishing or cancelled worker
	 * calls it again, so the queue drains one at a time.
	 */
	public static void checkFollowupTasks() {
		if (MainActivity.instance == null)
			return;
		
		synchronized (MainActivity.instance.downloadTasksQueue) {		
			if (MainActivity.instance.downloadTasksQueue.size() > 0) {
				if (MainActivity.canExecuteBgDownloadTask()) {
					DownloadWorker task = MainActivity.instance.downloadTasksQueue.get(0); // get task from queue
					MainActivity.instance.downloadTasksQueue.remove(0); // remove it from queue
					task.executeNow(task.executeParams); // and execute it
				}
			}
		}
	}
	
	@Override
    protected Void doInBackground( final DownloadTask... params ) {
		Runnable worker = new Runnable(){
	        @Override
	        public void run() {
	      	        work(params);
	        }
	    };
		worker.run();
		
        return null;
    }
	
	public void executeNow(DownloadTask... tasks) {
		// Registered before starting; onPostExecute and onCancelled undo this with
		// removeDownloadTask.
		MainActivity.addDownloadTask(this);			
		// On the pool: the whole download runs in doInBackground, and the default serial executor
		// would hold every other task (image loads, further downloads) behind it.
		executeOnExecutor(THREAD_POOL_EXECUTOR, tasks);
	}
	
	/**
	 * Does nothing when no MainActivity instance exists; otherwise starts now or appends itself to
	 * the shared queue.
	 */
	public void executeNowOrLater(DownloadTask... params) {
		if (MainActivity.instance == null)
			return;
		
		if (MainActivity.canExecuteBgDownloadTask())
			executeNow(params);
		else {
			executeParams = params;
			synchronized (MainActivity.instance.downloadTasksQueue) {		
				MainActivity.instance.downloadTasksQueue.add(this); // execute this task later
			}
		}
	}
	
	@Override
	protected void onCancelled() {
		// AsyncTask calls this instead of onPostExecute for a cancelled worker, so this path also
		// has to free the worker's slot and start the next queued one.
		MainActivity.removeDownloadTask(this);	
		
		// execute next task from queue
		checkFollowupTasks();
	}
	
	@Override
	protected void onPostExecute(final Void unused) {
		// hide the progress bar after the execution of the task
		try {
			if (indicator != null) {
				indicator.setVisibility(View.GONE);
			}
			if (postCallback != null) postCallback.run();
			
			super.onPostExecute(unused);
		} finally {
			// Inside finally so a throwing postCallback still unregisters the worker and lets the
			// queue advance.
			MainActivity.removeDownloadTask(this);	
			
			// execute next task from queue
			checkFollowupTasks();
		}
	}
	
	@Override
	protected void onProgressUpdate(Void... values) {		
		if (pdfEdition == null) return;
		
		boolean uiISForTheCurrentEdition;
		try {
			
			// The row view may now show a different edition; a missing tag or one of another type
			// ends in the catch, and the bar is then left alone.
			PDFTitle.PublicationDate.PDFEdition pdf = (PDFTitle.PublicationDate.PDFEdition) editionUIItem.getTag();
			uiISForTheCurrentEdition = pdfEdition.id.equals(pdf.id); // avoid NPE when editionUIItem.getTag() is null			

		} catch (Exception ex) {
			uiISForTheCurrentEdition = false;
		}
		if (LogUtils.isVerbose()) {
			if (!uiISForTheCurrentEdition) {
				LogUtils.v("equals = " + uiISForTheCurrentEdition);
				LogUtils.v("editionUIItem.getTag() = " + editionUIItem.getTag());
				LogUtils.v("pdfEdition = " + pdfEdition);				
			}
		}
		
		if (uiISForTheCurrentEdition) {

			// Progress counts pages either skipped as already present or downloaded successfully;
			// the maximum is the edition's page count.
			indicator.setProgress(pdfEdition.downloadedPages);

			if (indicator.getMax() != pdfEdition.pages.size())
				indicator.setMax(pdfEdition.pages.size());
		}
	}
	
	/**
	 * Callable from work(); does nothing when there is no indicator.
	 */
	public void updateProgressBar() {	
		if (indicator != null)
			publishProgress(new Void[] {null});
	}
	//**** No UI commands below this point!!! ****
	protected Void work(DownloadTask... messages) {
		if (preTask != null) try {
			preTask.run();
		} catch (Exception ex) {
			LogUtils.e("DW preTask", ex);
		}
		
        // The buffer is reused across tasks. errorCount also carries across tasks and is reset by
        // each success, so more than 10 failed attempts in a row cancel the worker.
        byte[] 				buffer 				= new byte[ BUFSIZe ];        
        int 				downloadedTotal 	= 0;        
        int 				length 				= 0;
        boolean 			noFreeSpace 		= false;
        int 				errorCount 			= 0;
  
        outer_loop:
        for ( DownloadTask task: messages ) {
        	
        	exception = null;
        	
			if (parentTask == null && task.parent != null) {
				parentTask = task.parent;
			}
        	
			// Only tasks with a temporary file can be skipped. A non-empty target with no
			// temporary file left means the rename after a complete download happened. During a
			// download the target is an empty placeholder, so it fails the length test.
			if (!task.alwaysReplace 
            		&& task.targetFileTmpName != null
            		&& task.targetFile.exists() && task.targetFile.length() > 0 
        			&& !task.targetFileTmpName.exists()) {
        		// the target file is already complete, skip its download
    			boolean done = task.notifyOnFinish;
            	task.success = true;
            	
            	if (task.isPDF && pdfEdition != null) {
            		// Skipped pages are counted too, so progress includes files already on disk.
            		pdfEdition.downloadedPages++; // count for "skip download"
                	MainActivity.pageNumberDownloadIndication.put(pdfEdition.id, pdfEdition.downloadedPages);               	
            	}
           	
            	// Fires as the count reaches exactly 2: the edition is marked downloaded with 2
            	// pages, and the UI is told on the main thread.
            	if (task.isPDF && pdfEdition != null && editionUIItem != null && MainActivity.instance != null && pdfEdition.downloadedPages == 2) {
            		MainActivity.instance.getDataSource().setEditionAsDownloaded(pdfEdition, 2); // just got first two pages locally
            		
            		MainActivity.runOnUI(new Runnable() {
    					@Override
    					public void run() {
    						if (MainActivity.instance.getActivePage() == 6) {
	    						MainActivity.instance.pdfManager.updateEditionUIState_forEditionsPage(editionUIItem, pdfEdition);
	    						MainActivity.instance.notifyEditionBecomesReadable(pdfEdition);
    						}
            		
	    					if (MainActivity.instance.getActivePage() == 4 && !doNoUpdateArchive)
								MainActivity.instance.notifyArchiveEditionAdded();
    					}
    				});          	
            	}
            	
            	LogUtils.d("DW skipping " + task.targetFile);
            	continue;
            }
        	else {
	            // Resume mode deletes only the placeholder target and keeps the temporary file's
	            // partial data. Without a temporary file nothing is deleted, and the target itself
	            // is appended to.
	            if (!task.alwaysReplace 
	            		&& SERVER_SUPPORTS_RESUME) {
	            	// resuming into the temporary file, the target file is created again below
	            	if (task.targetFileTmpName != null)
	            		task.targetFile.delete();
                }
                else {
	            	// always overwrite if DownloadTask.alwaysReplace is set to true
	            	// or the server does not support resuming
	            	if (task.targetFile.exists())
	            		task.targetFile.delete(); 
	            	// discard unsuccessful ones
	            	if (task.targetFileTmpName != null && task.targetFileTmpName.exists())
	            		task.targetFileTmpName.delete(); 
                }
	            
	            // make sure that the parent path of the resulting file exists
	            File targetNormalizedWithParent = task.targetFile.getParentFile();
	            if (!targetNormalizedWithParent.exists())
	            	targetNormalizedWithParent.mkdirs();
	            
	            File file = task.targetFileTmpName == null ? task.targetFile : task.targetFileTmpName;
	        	// create an empty target file while the temporary one is being downloaded
	            if (task.targetFileTmpName != null)
	            	Tools.createEmptyFile(task.targetFile);
	
	            boolean append = !task.alwaysReplace 
	            		&& SERVER_SUPPORTS_RESUME;
				boolean done = false;
				// Start from the bytes already in the file; this is the Range offset. For example,
				// 120000 bytes held gives "bytes=120000-". Outside append mode the file was
				// deleted above, so this is 0.
				downloadedTotal = (int) file.length();
		          
		        URL url;
				boolean retry = false;
				boolean unspecifiedLength = false;
		        BufferedOutputStream output = null;
		        InputStream input = null;
		        HttpURLConnection connection = null;
				HttpsURLConnection connection_s = null;
		
				try {
					url = new URL(task.sourceURL);
		
		            LogUtils.i("downloading " + task.sourceURL + " to " + file.getName());
					
					download_loop:
					while (true) {
						// after a retry the file may already be complete
						if (file.exists() && file.length() != 0
								&& (task.length <= 0 || file.length() >= task.length) 
								&& retry) 
							break;	
		            	
						// fetch the page boxes on the first attempt only
		            	if (!retry && task.isPDF && task.page != null) { 
		            		if (!task.page.isBoxesFetched() && MainActivity.instance != null) { 
		            			DataSource dataSource = MainActivity.instance.getDataSource();		            			
			            		task.page.fetchBoxex(dataSource);
			            		if (MainActivity.instance != null && task.page.isBoxesFetched() && task.page.boxes != null)
			            			dataSource.savePageBoxes(task.page, true);
		            		}
		            	}
		            	
						// The activity is gone, so the worker cancels itself and skips every
						// remaining step, including the finish notice.
						if (MainActivity.instance == null) {
							cancel(false);
							return null;
						}
		            	
						int contentLength;
						if ("https".equalsIgnoreCase(url.getProtocol())) {
							connection_s = (HttpsURLConnection) url.openConnection();
		
							connection_s.setReadTimeout( RTIMEOUT );
							connection_s.setRequestMethod( METHOD );
		
							// In append mode one output stream is opened and kept across retries.
							// Otherwise any earlier stream is closed and the file is truncated.
							if ( downloadedTotal > 0 && append ) {
								// write at end mode
								connection_s.setRequestProperty( "Range", "bytes="
										+ downloadedTotal + "-" );
								if (output == null)
								output = new BufferedOutputStream( new FileOutputStream(
										file, append ) );
								LogUtils.i("Resuming download at " + downloadedTotal);
							} else {
								// write from scratch mode
								if (output != null)
									output.close();
								output = new BufferedOutputStream( new FileOutputStream(
										file ) );
								LogUtils.i("Downloading from scratch");
							}
		
							input = connection_s.getInputStream();
							contentLength = connection_s.getContentLength();
							unspecifiedLength = false;
							// Set only while still unknown: bytes already held plus this
							// response's length. For example, 120000 + 380000 gives 500000. A
							// missing Content-Length stores -1, and the read loop then runs to end
							// of stream.
							if (task.length == 0) {
								if (contentLength == -1) {
									task.length = -1;
									unspecifiedLength = true;
								}
								else {
									task.length = downloadedTotal + contentLength;
								}
							}
						}
		
						else {
							connection = (HttpURLConnection) url.openConnection();
		
							connection.setReadTimeout(RTIMEOUT);
							connection.setRequestMethod(METHOD);
							
							if (downloadedTotal > 0 && append) {
								// write at end mode
								connection.setRequestProperty("Range",
										"bytes=" + downloadedTotal + "-");
								if (output == null)
								output = new BufferedOutputStream(new FileOutputStream(
										file, append));
								LogUtils.i("Resuming download at " + downloadedTotal);
							} else {
								// write from scratch mode
								if (output != null)
									output.close();
								output = new BufferedOutputStream( new FileOutputStream(file) );
								LogUtils.i("Downloading from scratch");
							}
		
							input = connection.getInputStream();
							contentLength = connection.getContentLength();
							unspecifiedLength = false;
							if (task.length == 0) {
								if (contentLength == -1) {
									task.length = -1;
									unspecifiedLength = true;
								}
								else {
									task.length = downloadedTotal + contentLength;
								}
							}
						}
						
						// keep a reserve of 5000 KB of free space
						int len2 = task.length / 1024;
						int attemptTotal = 0; // bytes read in this attempt
						if (Tools.getExternalStorageFreeSpaceKB() - 5000L < len2) {
							cancel(false);
							noFreeSpace = true;
						}
						
						try {
							// Stops after contentLength bytes of this attempt, on cancel, or at
							// end of stream; zero-byte reads write nothing.
							while ( (attemptTotal < contentLength || unspecifiedLength)
									&& !isCancelled()
									&& (length = input.read( buffer )) >= 0 ) {
								if (length > 0) {
									output.write( buffer, 0, length );
									downloadedTotal += length;
									attemptTotal += length;
								}
							}
		            	} catch (Exception ex) { // no internet or dropped connection
		            		LogUtils.i("DownloadWorker work Exception: " + ex.getMessage());
		            		
		            		if (!(ex instanceof IllegalArgumentException))
		            			LogUtils.e(ex);
		
		            		// move buffered data to file
		            		output.flush(); 
		            		
		            		// resume the connection if a larger part has been read in this attempt
		            		if (!isCancelled()
		            				&& !Tools.isNoNetworkException(ex) && !noFreeSpace
		            				&& MainActivity.instance != null && !unspecifiedLength
		            				&& attemptTotal > 200000) {
				                LogUtils.i("autoresume connection");
				                try {
				                	input.close();
				                } catch ( Exception ex2 ) {
				                }
				                retry = true;
				                continue download_loop;
		            		}
		            	}
		
			        	output.close();
			        	output = null;
			        
			            // Complete means the file size equals the declared length and is non-zero,
			            // or, with unknown length, that something arrived. Declared 500000 with
			            // 499000 on disk is not complete.
			            done = file.length() == task.length && file.length() > 0 || unspecifiedLength && downloadedTotal > 0;
			            
			            if (!isCancelled()) {
				            LogUtils.i("Downloaded '" + task.sourceURL + "', length = " + downloadedTotal
				            		+ " bytes, declared length = " + task.length);
				            
				            // On success the empty placeholder is replaced by renaming the
				            // temporary file onto it, and the edition's info tree is saved.
				            if (task.targetFileTmpName != null && file == task.targetFileTmpName) {
				            	if (!done) {
				            		errorCount++;
					            	LogUtils.i("Download failed failedFiles: " + errorCount 
					            			+ ", declared length = " + task.length
					            			+ ", downloaded = " + file.length());
				            		// The eleventh failure in a row cancels the worker, which also
				            		// ends the retry loop below and skips the remaining tasks.
				            		if (errorCount > 10)
				            			cancel(false);
				            	}
				            	else {
						            // remove target in case of success
						            task.targetFile.delete(); 
						            file.renameTo(task.targetFile);
				            		errorCount = 0;
						            
						            // save PDFEdition info structure to local database
						            MainActivity.instance.getDataSource().savePDFInfoTree(pdfEdition);
						            LogUtils.i("Downloaded: " + task.targetFile.getName());
				            	}
				            }
				            else if (!done) {
				            	LogUtils.i("Download failed, declared length = " + task.length
				            			+ ", downloaded = " + file.length());
				            	errorCount++;
				            	LogUtils.i("Download failedFiles failedFiles: " + errorCount);
				            	if (errorCount > 10)
				            		cancel(false);
				            }
				            else
				            	errorCount = 0;
				           	
				           	// Pages count toward downloadedPages only after a complete download.
				           	task.success = done;
				           	
				           	// update download indication - start showing for the second downloaded page
				           	if (task.success && task.isPDF && pdfEdition != null) {
				           		pdfEdition.downloadedPages++; // count for "did successful download"				           		
				            	MainActivity.pageNumberDownloadIndication.put(pdfEdition.id, pdfEdition.downloadedPages);
				            	
				            	if (editionUIItem != null && MainActivity.instance != null && pdfEdition.downloadedPages == 2) {
				            		MainActivity.instance.getDataSource().setEditionAsDownloaded(pdfEdition, 2); // just got first two pages locally
				            		
				            		MainActivity.runOnUI(new Runnable() {
										@Override
										public void run() {
											if (MainActivity.instance.getActivePage() == 6) {
					    						MainActivity.instance.pdfManager.updateEditionUIState_forEditionsPage(editionUIItem, pdfEdition);
					    						MainActivity.instance.notifyEditionBecomesReadable(pdfEdition);
											}
											
											// update edition UI in the archive:
											if (MainActivity.instance.getActivePage() == 4 && !doNoUpdateArchive)
												MainActivity.instance.notifyArchiveEditionAdded(); // 4 = archive
										}
					    			});
				            	}
				           	}
			            }
			
						input.close();
						input = null;
				        
						if (MainActivity.instance == null) {
							cancel(false);
							return null;
						}
				        
						// retry an incomplete download
						if (!isCancelled() && !done && !noFreeSpace && task.length > 0) {
							retry = true;
							continue;
						}
						break;
					}
					
					// Cancellation or lack of space abandons the rest of the batch; an ordinary
					// exception below only ends this task.
					if (isCancelled() || noFreeSpace)
						break outer_loop;
				} catch (Exception ex) {
					LogUtils.e("DownloadWorker", ex);
					exception = ex;
				}
				
				// Streams and connections are released whether the task succeeded, failed or
				// threw.
				if (output != null) {
					try {
						output.close();
					} catch (Exception e) {
					}
				}
				if (input != null) {
					try {
						input.close();
					} catch (Exception e) {
					}
				}
		        
				// release the connections
				if (connection_s != null)
			  		connection_s.disconnect();
				if (connection != null)
					connection.disconnect();
				
				boolean notifyOnFinish = task.notifyOnFinish;
	        	// Progress is published after every attempted task, whatever the outcome.
	        	if (indicator != null && MainActivity.instance != null)
	        		publishProgress(new Void[] {null});
        	}
		}	

		if (MainActivity.instance == null) {
			cancel(false);
			return null;
		}

		// notify when all downloads of the parent task are done
		if (parentTask != null && parentTask.notifyOnFinish) {
			parentTask.insufficientSpace = noFreeSpace;

			try {
				if (parentTask.editionID != null)
					pdfManager.notifyDownloadFinished(parentTask);
			}
			catch (Exception e) {
				LogUtils.e(e);
			}

			MainActivity.notifyDownloadTaskFinished(parentTask, this);
		}

   		if (noFreeSpace) 
   			MainActivity.notifyInsufficientSpace();

        return null;
    }

	
} // EOF class DownloadWorker
