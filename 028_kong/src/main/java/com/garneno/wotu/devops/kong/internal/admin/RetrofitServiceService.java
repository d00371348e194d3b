/*
 * Retrofit declarations of the Kong service endpoints. The id path segment takes a service's id or
 * name, and each method returns a Call that has not yet been executed.
 */
package com.garneno.wotu.devops.kong.internal.admin;

import com.garneno.wotu.devops.kong.model.admin.api.Service;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface RetrofitServiceService {

  @GET("services/{id}")
  Call<Service> getService(@Path("id") String nameOrId);

  @POST("services")
  Call<Service> createService(@Body Service request);

  /**
   * Gson omits null fields, so only the fields set in request are sent in the PATCH.
   */
  @PATCH("services/{id}")
  Call<Service> updateService(@Path("id") String nameOrId, @Body Service request);

  /**
   * Call<Void> leaves the reply body undecoded.
   */
  @DELETE("services/{id}")
  Call<Void> deleteService(@Path("id") String nameOrId);
}
