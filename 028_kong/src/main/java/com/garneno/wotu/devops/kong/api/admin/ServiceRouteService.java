package com.garneno.wotu.devops.kong.api.admin;

import com.garneno.wotu.devops.kong.model.admin.route.Route;

/**
 * Routes under one Kong service; service and route are each addressed by id or name.
 */
public interface ServiceRouteService {

  Route addRouteForService(String serviceNameOrId, Route request);

  Route getRouteForService(String serviceNameOrId, String routeNameOrId);

  Route updateRouteForService(String serviceNameOrId, String routeNameOrId, Route request);

  void deleteRouteForService(String serviceNameOrId, String routeNameOrId);
}
