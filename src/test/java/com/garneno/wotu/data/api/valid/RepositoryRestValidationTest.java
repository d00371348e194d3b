/*
 * Sends ValidItem bodies to the repository REST endpoint. A blank name is refused with an error
 * status, the wotu-success header set to false and the constraint message, and no row is written.
 * Valid bodies are stored with the note the event handler sets before create and before save.
 */
package com.garneno.wotu.data.api.valid;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

class RepositoryRestValidationTest extends ApplicationTest {
    @Autowired
    TestRestTemplate rest;
    @Autowired
    ValidItemRepository items;

    @Test
    void invalidEntitiesAreRejectedBeforeCreateAndSave() {
        // ValidItem ids are assigned, not generated, so a nano-time value gives each run its own
        // id.
        long id = System.nanoTime();
        // the program answers errors as RestResponse.fail, marked by the wotu-success header (057)
        ResponseEntity<String> refused = rest.postForEntity("/validItems", Map.of("id", id, "name", " "), String.class);
        assertThat(refused.getHeaders().getFirst("wotu-success")).isEqualTo("false");
        assertThat(refused.getStatusCode().isError()).isTrue();
        assertThat(refused.getBody()).contains("name is required");
        // The refused create left no row behind.
        assertThat(items.findById(id)).isEmpty();

        ResponseEntity<String> created = rest.postForEntity("/validItems", Map.of("id", id, "name", "ok"), String.class);
        assertThat(created.getStatusCode()).isEqualTo(HttpStatus.CREATED);
        // The expected spacing matches pretty-printed JSON; the note comes from the before-create
        // handler, not from the request.
        assertThat(created.getBody()).contains("\"name\" : \"ok\"", "\"note\" : \"checked\"");
        assertThat(items.findById(id)).get().extracting(ValidItem::getNote).isEqualTo("checked");

        // An empty name is refused on update just as a blank one is on create.
        assertThat(rest.exchange("/validItems/" + id, HttpMethod.PUT, new HttpEntity<>(Map.of("name", "")), String.class).getHeaders().getFirst("wotu-success")).isEqualTo("false");
        rest.exchange("/validItems/" + id, HttpMethod.PUT, new HttpEntity<>(Map.of("name", "renamed")), String.class);
        // The second update passes validation, and the before-save handler overwrites the note
        // with the update marker.
        assertThat(items.findById(id)).get().extracting(ValidItem::getName, ValidItem::getNote).containsExactly("renamed", "checked again");
    }
}
