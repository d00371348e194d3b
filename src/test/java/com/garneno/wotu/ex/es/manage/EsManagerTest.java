/*
 * Drives EsManager and CommitToESUtil against a local Elasticsearch node on port 9200. It creates
 * an index with an alias and writes three documents. It then searches, counts, updates by query,
 * bulk-updates and deletes by query, checking counts after each step.
 */
package com.garneno.wotu.ex.es.manage;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.JsonWapper;
import com.garneno.wotu.es.RestFulResult;
import com.garneno.wotu.ex.es.util.CommitToESUtil;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.web.client.RestTemplate;

@ExtendWith(OutputCaptureExtension.class)
class EsManagerTest extends ApplicationTest {
    @Autowired
    EsManager esManager;
    @Autowired
    EsServiceHolder esServiceHolder;

    @Test
    void searchesCountsUpdatesAndDeletesByQuery(CapturedOutput output) throws Exception {
        String index = "wotu-jest-" + System.nanoTime();
        // The alias is checked next, showing that createIndex also links it to the new index.
        assertThat(esManager.createIndex(new RestTemplate(), index, index + "-alias")).isTrue();
        assertThat(esManager.existIndex(null, index + "-alias")).isTrue();
        // es_id gives each map its document id; ids 2 and 3 are the two pears counted below.
        esManager.updateToESNoSuffix(index, "_doc", List.of(Map.of("es_id", "1", "name", "apple", "qty", 3),
                Map.of("es_id", "2", "name", "pear", "qty", 5), Map.of("es_id", "3", "name", "pear", "qty", 7)));

        RestFulResult found = esManager.requestSearch(index, "_doc", null, 1, 1,
                a -> a.merge(new JsonWapper().set("query", "term", "name", "pear")));
        // The total still counts both pears, although only one hit is returned.
        assertThat(found.getJsonWapper().asInt("hits", "total", "value")).isEqualTo(2);
        assertThat(found.getJsonWapper().asList("hits", "hits").size()).isEqualTo(1);
        JsonWapper pears = new JsonWapper().set("query", "term", "name", "pear");
        assertThat(esManager.count(index, "_doc", pears).getJsonWapper().asLong("count")).isEqualTo(2);

        assertThat(CommitToESUtil.updateByQueryToES(esManager.getWriteJestClient(), index, "_doc",
                new JsonWapper().set("query", "term", "name", "apple"), Map.of("name", "plum"))).isTrue();
        // Update-by-query changes show in counts only after a refresh, so one is forced through
        // the REST API.
        new RestTemplate().postForObject("http://127.0.0.1:9200/" + index + "/_refresh", null, String.class);
        assertThat(esManager.count(index, "_doc", new JsonWapper().set("query", "term", "name", "plum"))
                .getJsonWapper().asLong("count")).isEqualTo(1);

        // a bulk update with an unknown id applies the others and names the failed one
        assertThat(CommitToESUtil.batchUpdateToES(esManager.getWriteJestClient(), index, "_doc",
                List.<Object>of(Map.of("es_id", "1", "qty", 9), Map.of("es_id", "unknown", "qty", 1)))).isTrue();
        // The failed ids are printed to the console, so the captured output shows unknown among
        // them.
        assertThat(output.getOut()).containsPattern("es语句执行失败的esId集合：\\[.*unknown]");
        // Document 1's qty became 9, so the known id was applied despite the failed one.
        assertThat(esManager.count(index, "_doc", new JsonWapper().set("query", "term", "qty", 9))
                .getJsonWapper().asLong("count")).isEqualTo(1);

        // The return value is the number of documents deleted: both pears.
        assertThat(esManager.deleteByQuery(index, "_doc", pears)).isEqualTo(2);
        new RestTemplate().postForObject("http://127.0.0.1:9200/" + index + "/_refresh", null, String.class);
        // A null query counts every document; only the renamed plum is left.
        assertThat(esManager.count(index, "_doc", null).getJsonWapper().asLong("count")).isEqualTo(1);
        // An unknown search service name yields null.
        assertThat(esServiceHolder.getSearchService("none")).isNull();
    }
}
