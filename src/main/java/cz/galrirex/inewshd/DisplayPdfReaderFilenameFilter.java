package cz.galrirex.inewshd;

import java.io.File;
import java.io.FilenameFilter;

/**
 * File.list and listFiles keep a name only when the static isPDFReaderPageFile
 * returns true for it.
 */
final class DisplayPdfReaderFilenameFilter implements FilenameFilter {
	DisplayPdfReaderFilenameFilter() {
	}

	@Override
	public boolean accept(File dir, String filename) {
		return MainActivity.isPDFReaderPageFile(dir, filename);
	}
}
