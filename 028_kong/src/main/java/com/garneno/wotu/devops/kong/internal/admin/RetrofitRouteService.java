/*
 * Declares Retrofit calls that fetch or delete a route by its id on the top-level routes path,
 * outside any service; each Call runs only when executed or enqueued.
 */
package com.garneno.wotu.devops.kong.internal.admin;

import com.garneno.wotu.devops.kong.model.admin.route.Route;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface RetrofitRouteService {

  @GET("routes/{id}")
  Call<Route> getRoute(@Path("id") String id);

  @DELETE("routes/{id}")
  Call<Void> deleteRoute(@Path("id") String routeId);
}
