package cz.galrirex.inewshd;

import java.util.Arrays;
import java.util.List;

/**
 * Values shared by MainActivity and the download, database and newsstand classes.
 */
public interface Constants {

	/** E-paper box types (Box@type) whose box is an ad. */
	List<String> boxTypesForAd = Arrays.asList("AD", "ad");

	/** Keys in the default-named preferences for the push token. */
	String PUSH_TOKEN = "push_token";
	String PUSH_TOKEN_UPDATED = "push_token_updated";
	String PUSH_SERVER_REGISTERED = "push_server_registered";

	/** Id for showDialog(int). */
	int DIALOG_INVALID_USERDATA = 1;

	/** Child of the main switcher after the eight screens 0 to 7: no page. */
	int PAGE_NONE = 8;
	/** Children of the main switcher that the screens 0 to 8 never are. */
	int VIEW_ACTIVITY = 9;
	int VIEW_COLLAGES = 10;
	int VIEW_INTERNAL = 11;
}
