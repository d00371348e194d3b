/*
 * Drives the /studio_design endpoints over HTTP. The first test works in a temporary folder under
 * target and takes one file through save, read, last-modified check, tree listing, rename and
 * delete, and also creates and deletes a folder. It then checks that a path leaving the working
 * directory is refused with 500 and that an unknown action gives 404 with msg "not support". The
 * second test reads database metadata, scans and reverts the MyBook entity, generates entity and
 * DAO sources into another temporary folder, and runs TestRevert.main with its console output
 * captured.
 */
package com.garneno.wotu.studio.design;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.JsonWapper;
import com.garneno.wotu.common.generator.TestRevert;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;

class WotuDesignServletTest extends ApplicationTest {
    @Autowired
    TestRestTemplate rest;

    /**
     * Wraps the raw JSON text in JsonWapper so nested fields can be read by key path, e.g.
     * asStr("data", "content").
     */
    private JsonWapper get(String path) {
        return new JsonWapper(rest.getForObject("/studio_design" + path, String.class));
    }

    /**
     * Returns the whole ResponseEntity because some checks need the status code (200 or 500)
     * rather than the body.
     */
    private ResponseEntity<String> post(String path, Object body) {
        return rest.postForEntity("/studio_design" + path, body, String.class);
    }

    @Test
    void editsFilesUnderTheWorkingDirectory() throws Exception {
        // /ok answers the plain text OK before any file is touched.
        assertThat(rest.getForObject("/studio_design/ok", String.class)).isEqualTo("OK");
        // The folder is created under target relative to the working directory, so it can be named
        // both ways below: rel, starting with /target/, and the absolute path abs. Save, read and
        // rename use rel; the last-modified check, folder creation and delete use abs.
        Path tmp = Files.createTempDirectory(Path.of("target"), "studio");
        String rel = "/target/" + tmp.getFileName();
        String abs = tmp.toAbsolutePath().toString();

        // Folder a does not exist yet, and the content is read back next, so saveFile creates
        // missing parent folders.
        assertThat(post("/saveFile", Map.of("modulePath", rel + "/a/Demo.txt", "moduleContent", "hello")).getStatusCodeValue()).isEqualTo(200);
        assertThat(get("/module_content?path=" + rel + "/a/Demo.txt").asStr("data", "content")).isEqualTo("hello");
        // lastModifyTime is compared as text with File.lastModified, i.e. epoch milliseconds.
        assertThat(get("/check_module_last_modify?path=" + abs + "/a/Demo.txt").asStr("data", "lastModifyTime"))
                .isEqualTo("" + tmp.resolve("a/Demo.txt").toFile().lastModified());
        // neither type nor exclude given: folders only, none excluded
        assertThat(rest.getForObject("/studio_design/module_tree", String.class)).contains("\"path\":\"" + rel + "/a\"").doesNotContain("Demo.txt");
        // type acts as a suffix filter: with .txt the file itself is listed, not only folders.
        assertThat(rest.getForObject("/studio_design/module_tree?type=.txt", String.class)).contains("\"path\":\"" + rel + "/a/Demo.txt\"");
        // exclude=target hides the target folder, so no entry under the temporary folder appears.
        assertThat(rest.getForObject("/studio_design/module_tree?type=.java&exclude=target", String.class)).doesNotContain(rel);

        // rename takes the path without its extension and adds type to the old and the new name:
        // .../a/Demo becomes .../a/Demo2.txt with the content unchanged.
        post("/rename?type=.txt", Map.of("filename", rel + "/a/Demo", "newFilename", "Demo2", "isFolder", false));
        assertThat(tmp.resolve("a/Demo2.txt")).hasContent("hello");
        post("/createFolder", Map.of("parentPath", abs, "filename", "sub"));
        assertThat(tmp.resolve("sub")).isDirectory();
        // Deleting a file also passes its extension through type, as rename does; the folder is
        // deleted with isFolder true and no type.
        post("/deleteFile?type=.txt", Map.of("path", abs + "/a/Demo2", "isFolder", false));
        post("/deleteFile", Map.of("path", abs + "/sub", "isFolder", true));
        assertThat(tmp.resolve("a/Demo2.txt")).doesNotExist();
        assertThat(tmp.resolve("sub")).doesNotExist();

        // a path leaving the working directory is refused
        ResponseEntity<String> outside = post("/saveFile", Map.of("modulePath", "/../studio-outside.txt", "moduleContent", "x"));
        // /../studio-outside.txt resolves above the working directory; the save answers 500, and
        // the next line checks that nothing was written there.
        assertThat(outside.getStatusCodeValue()).isEqualTo(500);
        assertThat(new File("../studio-outside.txt")).doesNotExist();
        ResponseEntity<String> unknown = rest.getForEntity("/studio_design/nothing", String.class);
        assertThat(unknown.getStatusCodeValue()).isEqualTo(404);
        assertThat(new JsonWapper(unknown.getBody()).asStr("msg")).isEqualTo("not support");
    }

    @Test
    void readsDatabaseMetaAndEntities() throws Exception {
        JsonWapper meta = get("/db_meta_query");
        // The expected name falls back to wotu when WOTU_DB_NAME is unset.
        assertThat(meta.asStr("data", "database", "database")).isEqualTo(System.getenv().getOrDefault("WOTU_DB_NAME", "wotu"));
        // tables holds one map per table, and my_book must be among them; the next check finds its
        // id column among the primary keys.
        assertThat(meta.asList("data", "tables").innerList).anySatisfy(t -> assertThat(((Map) t).get("tableName")).isEqualTo("my_book"));
        List<Map<String, Object>> keys = meta.asList("data", "primaryKeys").innerList;
        assertThat(keys).anySatisfy(k -> assertThat(k).containsEntry("tableName", "my_book").containsEntry("columnName", "id"));

        assertThat(post("/scanEntity", Map.of()).getBody()).contains("\"classFullName\":\"com.garneno.wotu.gen.entity.MyBook\"");
        // revertEntity loads the entity by its full class name and returns one entry per field.
        // bookName's schema annotation is expected with its title and with empty name and
        // description.
        List<Map<String, Object>> columns = new JsonWapper(post("/revertEntity", Map.of("path", "com.garneno.wotu.gen.entity.MyBook")).getBody()).asList("columns").innerList;
        assertThat(columns).anySatisfy(c -> assertThat((Map<String, Object>) c.get("columnMap")).containsEntry("columnName", "bookName").containsEntry("schemaAnno", Map.of("title", "书名", "name", "", "description", "")));

        Path tmp = Files.createTempDirectory(Path.of("target"), "studiogen");
        // The generated sources go under sysPath, and each package becomes folders: demo.entity
        // gives demo/entity/NovelInfo.java and demo.dao gives demo/dao/NovelInfoDao.java.
        post("/createEntity", Map.of("sysPath", tmp.toString(), "className", "NovelInfo", "primaryKeyType", "Long", "entityPackage", "demo.entity", "daoPackage", "demo.dao",
                "columns", List.of(Map.of("columnName", "publishTime", "dataType", "datetime", "columnComment", "出版"))));
        // Names go from camel case to snake case (NovelInfo → novel_info, publishTime →
        // publish_time), and the datetime column becomes a Timestamp field.
        assertThat(tmp.resolve("demo/entity/NovelInfo.java")).content().contains("@Table(name = \"novel_info\")", "@Column(name = \"publish_time\")", "private Timestamp publishTime;");
        // The DAO extends BaseDao, typed with the entity and the primaryKeyType Long.
        assertThat(tmp.resolve("demo/dao/NovelInfoDao.java")).content().contains("interface NovelInfoDao extends BaseDao<NovelInfo, Long>");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // System.out is swapped so TestRevert.main's console output can be checked. The finally
        // block restores it even if main throws, so later output goes to the real console again.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            TestRevert.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        assertThat(out.toString(StandardCharsets.UTF_8)).contains("bookName：allAnnos", "name=\"book_name\"");
    }
}
