package com.garneno.wotu.devops.kong.impl;

import com.garneno.wotu.devops.kong.api.admin.ServiceRouteService;
import com.garneno.wotu.devops.kong.api.admin.ServiceService;
import com.garneno.wotu.devops.kong.internal.admin.RetrofitServiceRouteService;
import com.garneno.wotu.devops.kong.internal.admin.RetrofitServiceService;

import java.lang.reflect.Proxy;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Client of the Kong Admin API at adminUrl (which must end with "/"). Each service runs the
 * Retrofit call of the same name and returns the response body; a reply other than 2xx throws
 * an IllegalStateException carrying Kong's status and message.
 */
public class KongClient {

  private final ServiceService serviceService;
  private final ServiceRouteService serviceRouteService;

  public KongClient(String adminUrl) {
    Retrofit retrofit = new Retrofit.Builder().baseUrl(adminUrl)
        .addConverterFactory(GsonConverterFactory.create()).build();
    serviceService = bodyOf(ServiceService.class, retrofit.create(RetrofitServiceService.class));
    serviceRouteService = bodyOf(ServiceRouteService.class, retrofit.create(RetrofitServiceRouteService.class));
  }

  public ServiceService getServiceService() {
    return serviceService;
  }

  public ServiceRouteService getServiceRouteService() {
    return serviceRouteService;
  }

  @SuppressWarnings("unchecked")
  private static <T> T bodyOf(Class<T> api, Object retrofitService) {
    return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, (proxy, method, args) -> {
      Object result = retrofitService.getClass().getMethod(method.getName(), method.getParameterTypes())
          .invoke(retrofitService, args);
      if (!(result instanceof Call)) {
        return result;
      }
      Response<?> response = ((Call<?>) result).execute();
      if (!response.isSuccessful()) {
        throw new IllegalStateException("Kong " + response.code() + ": " + response.errorBody().string());
      }
      return response.body();
    });
  }
}
