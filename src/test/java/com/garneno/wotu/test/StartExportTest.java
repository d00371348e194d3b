/*
 * Runs StartExport.main end to end. A YAML case written to workspace/test/mdm.yml has one HTTP
 * step against this running program and two JDBC steps against the test database. Afterwards the
 * single Allure result in output/allure-results is read back. Expected: the result is named after
 * config.name and failed overall, with step statuses passed, passed, failed, because the last
 * query finds no row but expects one. output is cleared before the run, and both folders are
 * removed after it.
 */
package com.garneno.wotu.test;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garneno.wotu.ApplicationTest;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.FileSystemUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.assertj.core.api.Assertions.assertThat;

class StartExportTest extends ApplicationTest {

    @LocalServerPort
    int port;

    @Autowired
    JdbcTemplate jdbc;

    @Test
    void yamlStepsRunAgainstTheProgramAndWriteAllureResults() throws Exception {
        // replace into inserts or overwrites row 9 with name hello, so the seed gives the same
        // state on every run.
        jdbc.update("replace into etl_demo_src(id, name) values (9, 'hello')");
        String db = System.getenv().getOrDefault("WOTU_DB_NAME", "wotu");
        // base_url holds this server's random port, and the HTTP step sends the value from
        // authorization() as its Authorization header. The third step asks for id -1 and expects
        // one row, which is the one meant to fail.
        String yml = "config:\n  name: smoke\n  base_url: http://127.0.0.1:" + port + "\n"
                + "  jdbc:\n    maria:\n      driver-class-name: com.mysql.cj.jdbc.Driver\n"
                + "      url: jdbc:mysql://127.0.0.1:3306/" + db + "?useSSL=false&allowPublicKeyRetrieval=true\n"
                + "      username: root\n      password: ''\n      dbType: mysql\n"
                + "teststeps:\n"
                + "- name: hello\n  request: {url: /cachetest/get, method: GET, params: {key: y1}, headers: {Authorization: '" + authorization() + "'}}\n"
                + "  validate: [{eq: [status_code, '200']}, {eq: [body.data, hello]}]\n"
                + "- name: row\n  jdbc: {dataSource: maria, sql: 'select name from etl_demo_src where id = 9'}\n"
                + "  validate: [{eq: ['result[0].name', hello]}, {len_eq: [result, '1']}]\n"
                + "- name: missing\n  jdbc: {dataSource: maria, sql: 'select name from etl_demo_src where id = -1'}\n"
                + "  validate: [{len_eq: [result, '1']}]\n";
        Path dir = Path.of("workspace/test");
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("mdm.yml"), yml);
        FileSystemUtils.deleteRecursively(new File("output"));
        System.setProperty("allure.command", "true");
        try {
            StartExport.main(new String[0]);
            // Only files ending in -result.json are counted; Allure also writes other kinds of
            // files into the same folder.
            File[] results = new File("output/allure-results").listFiles((d, n) -> n.endsWith("-result.json"));
            assertThat(results).hasSize(1);
            Map<?, ?> result = new ObjectMapper().readValue(results[0], Map.class);
            assertThat(result.get("name")).isEqualTo("smoke");
            assertThat(result.get("status")).isEqualTo("failed");
            List<Map<String, Object>> steps = (List<Map<String, Object>>) result.get("steps");
            // Step statuses follow the YAML order: hello, row, missing.
            assertThat(steps).extracting(s -> (Object) s.get("status")).containsExactly("passed", "passed", "failed");
        } finally {
            FileSystemUtils.deleteRecursively(new File("workspace"));
            FileSystemUtils.deleteRecursively(new File("output"));
        }
    }
}
