/*
 * Retrofit interface that writes a per-user key/value map with PUT and reads it back with GET,
 * both on the same lrm/{id} path.
 */
package de.elvevio.rest;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface CloudInventoryService {
    @PUT("lrm/{id}")
    Call<Map<String, Object>> saveData(@Path("id") String userId, @Body Map<String, Object> body);


    @GET("lrm/{id}")
    Call<Map<String, Object>> loadData(@Path("id") String userId);

}
