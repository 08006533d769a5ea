package cz.galrirex.inewshd;

import java.io.File;

import inews.model.PDFTitle;

/**
 * One file for DownloadWorker: sourceURL goes to targetFile, through targetFileTmpName when set.
 */
public class DownloadTask {
	public DownloadCompoundTask parent;
	public String sourceURL;
	public File targetFile;
	public File targetFileTmpName;
	public boolean isPDF;
	public PDFTitle.PublicationDate.PDFEdition.PDFPage page;
	public boolean alwaysReplace;
	public boolean notifyOnFinish;
	/** Declared length in bytes: 0 not known yet, -1 the server gave none. */
	public int length;
	public boolean success;
	/** A failed task fails its compound task unless this is false. */
	public boolean necessaryForSuccess = true;
}
