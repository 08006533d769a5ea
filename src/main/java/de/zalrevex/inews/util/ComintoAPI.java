/*
 * Retrofit fetches the feed into Feed from whatever URL each call passes.
 */
package de.zalrevex.inews.util;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * The dateless supplement feed.
 */
public interface ComintoAPI {
	@GET
	Call<Feed> loadSupplements(@Url String url);
}
