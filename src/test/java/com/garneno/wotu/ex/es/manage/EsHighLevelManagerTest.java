/*
 * Indexes four small documents into a fresh Elasticsearch index through the manager's write
 * client. It then reads them back with requestHighLevelSearch, FillHandler.fillList and an
 * EsSearchProcesser built by the Spring bean factory. The request callbacks only set the search
 * source, and filling maps each hit's source onto Fruit.
 */
package com.garneno.wotu.ex.es.manage;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.ex.es.base.BaseEsHighLevelSearchService.FillHandler;

import java.util.List;
import java.util.Map;

import lombok.Data;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.support.WriteRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

class EsHighLevelManagerTest extends ApplicationTest {
    @Autowired
    EsHighLevelManager manager;
    @Autowired
    ApplicationContext context;

    @Data
    public static class Fruit {
        private String name;
        private Integer qty;
    }

    @Test
    void searchesAndFillsThroughTheHighLevelClient() throws Exception {
        // A nanosecond suffix gives each run its own index, so documents from earlier runs never
        // count.
        String index = "wotu-highlevel-" + System.nanoTime();
        // The last document's name is a list, which cannot fill Fruit's String name; it is there
        // for the dropped-source check further down.
        for (Object[] d : new Object[][] {{"apple", 3}, {"pear", 5}, {"pear", 7}, {List.of("kiwi", "gold"), 1}}) {
            // An immediate refresh makes each document searchable before the call returns, so the
            // searches below need no waiting.
            manager.getWriteHighLevelClient().index(new IndexRequest(index).source(Map.of("name", d[0], "qty", d[1]))
                    .setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE), RequestOptions.DEFAULT);
        }
        SearchResponse response = manager.requestHighLevelSearch(index,
                r -> r.source(new SearchSourceBuilder().query(QueryBuilders.termQuery("name", "pear")).size(1)));
        // Size 1 limits the returned hits while the total still counts both pears, so the filled
        // list has a single entry.
        assertThat(response.getHits().getTotalHits().value).isEqualTo(2);
        assertThat(FillHandler.fillList(response, Fruit.class)).extracting(Fruit::getName).containsExactly("pear");

        // Created through the bean factory so that its injected dependencies are set.
        EsSearchProcesser<String, List<Fruit>> processer = context.getAutowireCapableBeanFactory().createBean(EsSearchProcesser.class);
        List<Fruit> all = processer.doSearchData(index, "apple", new EsSearchProcesser.IProcessCallback<>() {
            public void buildQuery(String name, SearchRequest r) {
                r.source(new SearchSourceBuilder().query(QueryBuilders.termQuery("name", name)));
            }
            public List<Fruit> fillData(String name, SearchResponse r) {
                return EsSearchProcesser.FillHandler.fillList(r, Fruit.class);
            }
            public List<Fruit> onError(String name, Exception e) {
                return null;
            }
        });
        assertThat(all).extracting(Fruit::getQty).containsExactly(3);
        SearchResponse kiwi = manager.requestHighLevelSearch(index, r -> r.source(new SearchSourceBuilder().query(QueryBuilders.termQuery("name", "kiwi"))));
        assertThat(FillHandler.fillList(kiwi, Fruit.class)).as("a source that does not parse is dropped").isEmpty();
        // A search on an index that does not exist yields null rather than throwing.
        assertThat(manager.requestHighLevelSearch("wotu-highlevel-missing", r -> { })).isNull();
    }
}
