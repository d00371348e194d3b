/*
 * Registers an upstream service and one route for it in a Kong gateway, through an admin client
 * built from the configured admin URL. saveApi upserts the service by name, then upserts a route
 * named after the API under that service's id. deleteApi removes the route before the service,
 * keying both by the API name.
 */
package com.garneno.wotu.devops.kong.service;

import com.garneno.wotu.devops.kong.config.WotuApiConfig;
import com.garneno.wotu.devops.kong.config.WotuKongConfig;
import com.garneno.wotu.devops.kong.impl.KongClient;
import com.garneno.wotu.devops.kong.model.admin.api.Service;
import com.garneno.wotu.devops.kong.model.admin.route.Route;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class WotuKongService {

    private static final Logger log = LoggerFactory.getLogger(WotuKongService.class);

    private KongClient kongClient;
    private WotuKongConfig kongConfig;

    public WotuKongService(WotuKongConfig kongConfig) {
        this.kongConfig = kongConfig;
        this.kongClient = new KongClient(kongConfig.getAdminUrl());
    }

    public Boolean saveApi(WotuApiConfig config) {
        Service service = saveService(config);
        // The route is saved only when Kong returned a service id; with a blank id the route is
        // skipped, yet TRUE is still returned.
        if (StringUtils.isNotBlank(service.getId())) {
            saveRoute(service, config);
        }
        return Boolean.TRUE;
    }

    public Boolean deleteApi(String name) {
        // The API name fills both arguments because saveRoute names the route after the API.
        kongClient.getServiceRouteService().deleteRouteForService(name, name);
        kongClient.getServiceService().deleteService(name);
        return Boolean.TRUE;
    }

    private Service saveService(WotuApiConfig config) {
        // Assert.notNull throws IllegalArgumentException on null only, so empty strings pass;
        // protocol is not checked and may be null.
        Assert.notNull(config.getName(), "name不能为空");
        Assert.notNull(config.getHost(), "host不能为空");
        Assert.notNull(config.getPort(), "port不能为空");
        Assert.notNull(config.getPath(), "path不能为空");

        Service service = null;
        try {
            service = kongClient.getServiceService().getService(config.getName());
        } catch (Exception e) {
            // a failed lookup means the service does not exist yet
        }
        if (service == null) {
            service = new Service();
        }
        service.setName(config.getName());
        service.setProtocol(config.getProtocol());
        service.setHost(config.getHost());
        service.setPort(config.getPort());
        service.setPath(config.getPath());
        // A blank id means the lookup threw or found nothing, so the service is created; otherwise
        // the existing record is updated by its id with all five fields overwritten.
        if (StringUtils.isBlank(service.getId())) {
            service = kongClient.getServiceService().createService(service);
        } else {
            service = kongClient.getServiceService().updateService(service.getId(), service);
        }
        return service;
    }

    private Route saveRoute(Service service, WotuApiConfig config) {
        Assert.notNull(config.getRoutePath(), "routePath不能为空");

        String serviceId = service.getId();

        Route route = null;
        try {
            route = kongClient.getServiceRouteService().getRouteForService(serviceId, config.getName());
        } catch (Exception e) {
            // a failed lookup means the route does not exist yet
        }

        if (route == null) {
            route = new Route();
        }
        route.setName(config.getName());
        // Only one path is kept, so any earlier paths on an existing route are replaced.
        route.setPaths(Arrays.asList(config.getRoutePath()));
        // The same create-or-update rule applies here, scoped to the service id.
        if (StringUtils.isBlank(route.getId())) {
            route = kongClient.getServiceRouteService().addRouteForService(serviceId, route);
        } else {
            route = kongClient.getServiceRouteService().updateRouteForService(serviceId, route.getId(), route);
        }
        return route;
    }

}
