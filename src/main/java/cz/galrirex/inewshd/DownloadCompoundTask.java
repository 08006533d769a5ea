package cz.galrirex.inewshd;

import java.util.ArrayList;

/**
 * The download tasks of one edition, and how their download ended.
 */
public class DownloadCompoundTask {
	public final ArrayList<DownloadTask> subtasks = new ArrayList<>();
	public String editionID;
	public String pdfHref;
	/** The edition (or other object) the download is for. */
	public Object tagObj;
	public boolean notifyOnFinish;
	public boolean insufficientSpace;
	public boolean downloadedOK;
}
