/*
 * Declares the Retrofit call that fetches the dated supplement feed from a URL given per call.
 */
package de.zalrevex.inews.util;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The dated supplement feed.
 */
public interface SupplementAPI {
	@GET
	Call<SupplementsPOJO> loadSupplements(@Url String url, @Query("dated") boolean dated);
}
