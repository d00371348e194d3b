/*
 * Saves an API as a Kong service with a route through WotuKongService, then checks the result on
 * the admin endpoint at port 12002. It saves the API again with a new port and path, then deletes
 * it twice. The service name is unique per run, so the lookups by name below see only this run's
 * objects.
 */
package com.garneno.wotu.devops.kong;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.StubRecords;
import com.garneno.wotu.devops.kong.config.WotuApiConfig;
import com.garneno.wotu.devops.kong.service.WotuKongService;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

@SuppressWarnings("unchecked")
class WotuKongServiceTest extends ApplicationTest {
    @Autowired
    WotuKongService kong;

    @Test
    void savesTheServiceAndRouteThenUpdatesAndDeletesThem() {
        String name = "kong-" + System.nanoTime();
        WotuApiConfig api = new WotuApiConfig();
        api.setName(name);
        api.setProtocol("http");
        api.setHost("backend.local");
        api.setPort(8081);
        api.setPath("/api");
        api.setRoutePath("/" + name);
        // The route path is built from the unique name, so it does not clash with routes from
        // earlier runs.
        assertThat(kong.saveApi(api)).isTrue();

        RestTemplate admin = new RestTemplate();
        // The service and route are read back straight from the admin endpoint, not through the
        // service under test.
        Map<String, Object> service = admin.getForObject("http://127.0.0.1:12002/services/" + name, Map.class);
        assertThat(service).containsEntry("host", "backend.local").containsEntry("port", 8081);
        Map<String, Object> route = admin.getForObject("http://127.0.0.1:12002/services/" + name + "/routes/" + name, Map.class);
        assertThat(route.get("paths")).isEqualTo(List.of("/" + name));

        // Saving again updates both in place.
        api.setPort(9090);
        api.setRoutePath("/v2/" + name);
        kong.saveApi(api);
        // StubRecords lists the requests made to this route's id path; a PATCH among them shows
        // the route was changed in place, not recreated.
        assertThat(StubRecords.received(12002, "/services/" + service.get("id") + "/routes/" + route.get("id")))
                .extracting(r -> r.get("method")).contains("PATCH");
        // The service keeps its original id and gets the new port.
        assertThat(admin.getForObject("http://127.0.0.1:12002/services/" + name, Map.class))
                .containsEntry("port", 9090).containsEntry("id", service.get("id"));

        assertThat(kong.deleteApi(name)).isTrue();
        // Once deleted, the service lookup answers 404.
        assertThatThrownBy(() -> admin.getForObject("http://127.0.0.1:12002/services/" + name, Map.class))
                .isInstanceOf(HttpClientErrorException.NotFound.class);
        // Deleting what no longer exists reports Kong's answer.
        assertThatThrownBy(() -> kong.deleteApi(name)).hasMessageContaining("Kong 404");
    }
}
