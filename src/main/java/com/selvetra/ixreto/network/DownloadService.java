/*
 * Retrofit interface that appends the id as a path segment to the base URL and streams the
 * response body instead of buffering it in memory.
 */
package com.selvetra.ixreto.network;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

public interface DownloadService {
    @GET("{id}")
    @Streaming
    Observable<Response<ResponseBody>> getImage(@Path("id") String id);
}
