/*
 * Drives the endpoints under /design over HTTP and checks their effect on files under
 * target/design. Module sources live in a client tree there, and service and SQL sources in a
 * server tree. One module is created, listed, read, saved and deleted in a fresh directory. The
 * test also checks that paths leaving a root and unknown calls are refused. Later steps read the
 * files written by create_module, so the steps must run in this order.
 */
package com.garneno.wotu.groovy;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.JsonWapper;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;

class WotuDesignServletTest extends ApplicationTest {
    @Autowired
    TestRestTemplate rest;

    private JsonWapper get(String path) {
        return new JsonWapper(rest.getForObject("/design" + path, String.class));
    }

    private ResponseEntity<String> post(String path, Object body) {
        return rest.postForEntity("/design" + path, body, String.class);
    }

    @Test
    void createsReadsSavesAndDeletesModules() {
        assertThat(rest.getForObject("/design/ok", String.class)).isEqualTo("OK");
        assertThat(get("/info").asBoolean("data", "needAuth")).isFalse();
        // System.nanoTime makes the directory unique to the run, so files left by an earlier run
        // cannot set off the duplicate check on create.
        String dir = "/design-" + System.nanoTime();
        Path client = Path.of("target/design/client" + dir), server = Path.of("target/design/server" + dir);

        // One create spreads its fields over several files: content becomes Demo.ts under the
        // client root and sqlContent becomes Demo.xml under the server root. viewContent and
        // serviceContent are read back below as the view and service sources.
        post("/create_module", Map.of("type", "module", "path", dir, "name", "Demo", "content", "c1", "viewContent", "v1", "serviceContent", "s1", "sqlContent", "q1"));
        assertThat(client.resolve("Demo.ts")).hasContent("c1");
        assertThat(server.resolve("Demo.xml")).hasContent("q1");
        // A second create with the same name is refused through a message in the response body.
        assertThat(post("/create_module", Map.of("type", "module", "path", dir, "name", "Demo")).getBody()).contains("已经存在");

        // The tree types the view file as view while Demo.ts keeps the requested .ts type, though
        // both names end in .ts.
        assertThat(rest.getForObject("/design/module_tree?type=.ts", String.class))
                .contains("\"path\":\"" + dir + "/Demo.view.ts\",\"name\":\"Demo.view.ts\",\"type\":\"view\"", "\"path\":\"" + dir + "/Demo.ts\",\"name\":\"Demo.ts\",\"type\":\".ts\"");
        JsonWapper view = get("/module_content?path=" + dir + "/Demo.view.ts");
        assertThat(view.asStr("data", "type")).isEqualTo("view");
        assertThat(view.asStr("data", "content")).isEqualTo("v1");
        assertThat(get("/module_service_content?path=" + dir + "/Demo").asStr("data", "serviceContent")).isEqualTo("s1");

        assertThat(post("/save_module_content", Map.of("path", dir + "/Demo.ts", "content", "c2")).getBody()).contains("保存成功");
        assertThat(client.resolve("Demo.ts")).hasContent("c2");
        // The reported time is the file's lastModified value in milliseconds, compared as text.
        assertThat(get("/check_module_last_modify?path=" + dir + "/Demo.ts").asStr("data", "lastModifyTime")).isEqualTo("" + client.resolve("Demo.ts").toFile().lastModified());
        post("/save_module_service_content", Map.of("path", dir + "/Demo", "serviceContent", "s2", "sqlContent", "q2"));
        assertThat(server.resolve("DemoService.ts")).hasContent("s2");

        // paths leaving a location and unknown calls are refused
        ResponseEntity<String> outside = rest.getForEntity("/design/module_content?path=/../../../pom.xml.ts", String.class);
        assertThat(outside.getStatusCodeValue()).isEqualTo(500);
        assertThat(outside.getBody()).contains("非法的路径");
        ResponseEntity<String> unknown = rest.getForEntity("/design/nothing", String.class);
        assertThat(unknown.getStatusCodeValue()).isEqualTo(404);
        assertThat(new JsonWapper(unknown.getBody()).asStr("msg")).isEqualTo("not support");

        // Deleting by the directory path removes the whole client directory, not just one module's
        // files.
        post("/delete_module?path=" + dir, Map.of());
        assertThat(client).doesNotExist();
    }
}
