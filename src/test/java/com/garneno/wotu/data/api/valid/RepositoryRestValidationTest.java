package com.garneno.wotu.data.api.valid;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

class RepositoryRestValidationTest extends ApplicationTest {
    @Autowired
    TestRestTemplate rest;
    @Autowired
    ValidItemRepository items;

    @Test
    void invalidEntitiesAreRejectedBeforeCreateAndSave() {
        long id = System.nanoTime();
        // the program answers errors as RestResponse.fail, marked by the wotu-success header (057)
        assertThat(rest.postForEntity("/validItems", Map.of("id", id, "name", " "), String.class).getHeaders().getFirst("wotu-success")).isEqualTo("false");
        assertThat(items.findById(id)).isEmpty();

        rest.postForEntity("/validItems", Map.of("id", id, "name", "ok"), String.class);
        assertThat(items.findById(id)).get().extracting(ValidItem::getNote).isEqualTo("checked");

        assertThat(rest.exchange("/validItems/" + id, HttpMethod.PUT, new HttpEntity<>(Map.of("name", "")), String.class).getHeaders().getFirst("wotu-success")).isEqualTo("false");
        rest.exchange("/validItems/" + id, HttpMethod.PUT, new HttpEntity<>(Map.of("name", "renamed")), String.class);
        assertThat(items.findById(id)).get().extracting(ValidItem::getName, ValidItem::getNote).containsExactly("renamed", "checked again");
    }
}
