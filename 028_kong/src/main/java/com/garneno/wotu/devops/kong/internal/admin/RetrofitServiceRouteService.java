/*
 * Declares the Retrofit calls for routes on the admin API, most of them scoped under a service
 * whose identifier fills the {api} path segment. Each method maps to one HTTP verb and path, and
 * each returns a Call that sends nothing until executed or enqueued.
 */
package com.garneno.wotu.devops.kong.internal.admin;

import com.garneno.wotu.devops.kong.model.admin.route.Route;
import com.garneno.wotu.devops.kong.model.admin.route.RouteList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RetrofitServiceRouteService {

  // ////////////////////////////////////////////////////////////////////////////
  // Routes
  // ////////////////////////////////////////////////////////////////////////////
  @POST("services/{api}/routes")
  Call<Route> addRouteForService(@Path("api") String apiId, @Body Route apiRequest);

  @GET("services/{api}/routes/{id}")
  Call<Route> getRouteForService(@Path("api") String serviceIndentify, @Path("id") String id);

  @PATCH("services/{api}/routes/{id}")
  Call<Route> updateRouteForService(@Path("api") String apiId, @Path("id") String routeId,
      @Body Route apiRequest);

  @PUT("services/{api}/routes")
  Call<Route> createOrUpdateRouteForService(@Path("api") String apiId, @Body Route apiRequest);

  /**
   * Unlike the other methods, this lists routes across all services, with size and offset paging
   * the results; Retrofit leaves a null query value out of the URL.
   */
  @GET("routes/")
  Call<RouteList> listRoutes(@Query("size") Long size, @Query("offset") String offset);

  @DELETE("services/{api}/routes/{id}")
  Call<Void> deleteRouteForService(@Path("api") String serviceIndentify, @Path("id") String id);

  /**
   * Every filter is an optional query parameter, so passing null drops it; a call with only apiId
   * set applies no filter beyond the service itself.
   */
  @GET("services/{api}/routes/")
  Call<RouteList> listRoutesForService(@Path("api") String apiId, @Query("id") String id,
      @Query("api_id") String api_id, @Query("consumer_id") String customerId,
      @Query("name") String name, @Query("size") Long size, @Query("offset") String offset);
}
