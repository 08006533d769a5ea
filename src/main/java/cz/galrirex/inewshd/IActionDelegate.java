package cz.galrirex.inewshd;

import inews.model.Box;
import inews.model.Item;
import inews.model.QueryData;

/**
 * What a box of a page reports back: a tapped article or PDF item, and the context id its image
 * loads run under.
 */
public interface IActionDelegate {

	void articleClicked(Box box, Item item, QueryData data);

	int getContextID();

	void pdfBoxClicked(Box box, Item item);
}
