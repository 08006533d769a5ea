package inews.model;

import org.w3c.dom.Document;

/**
 * What the e-paper model asks of its data source while it parses page boxes and media.
 */
public interface IPDFDataSource {

	/** The name of the Element child that holds an image's subtitle. */
	String getImageSubElemName();

	Document retrieveXmlDocument(String url);
}
