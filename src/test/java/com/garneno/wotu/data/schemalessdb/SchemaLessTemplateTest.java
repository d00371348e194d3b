/*
 * Tests the schemaless store template on a DynamoDB-backed repository. The first test creates a
 * table with a hash key and a range key, writes items singly and in a batch, and reads one by its
 * full key. It then queries by a key condition, pages the results, adds a filter, and deletes an
 * item. The second test does the same reads and deletes on a table with only a partition key. The
 * third builds templates straight from settings. Every uid carries a random UUID, so items left in
 * the same table by earlier runs never match these keys or queries.
 */
package com.garneno.wotu.data.schemalessdb;

import static org.assertj.core.api.Assertions.assertThat;

import com.amazonaws.services.dynamodbv2.model.AttributeDefinition;
import com.amazonaws.services.dynamodbv2.model.KeySchemaElement;
import com.amazonaws.services.dynamodbv2.model.KeyType;
import com.amazonaws.services.dynamodbv2.model.ScalarAttributeType;
import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.data.aws.dynamodb.DynamoDBRepository;
import com.garneno.wotu.data.schemalessdb.config.BaseConfig;
import com.garneno.wotu.data.schemalessdb.config.SchemaLessAutoConfiguration;
import com.garneno.wotu.data.schemalessdb.core.SchemaLessTemplate;
import com.garneno.wotu.data.schemalessdb.object.Condition;
import com.garneno.wotu.data.schemalessdb.object.Entity;
import com.garneno.wotu.data.schemalessdb.object.KeyTuple;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class SchemaLessTemplateTest extends ApplicationTest {
    @Autowired
    SchemaLessTemplate template;

    /**
     * The sort key is set only when msgId is non-null, which lets the same helper build keys for
     * the table that has no range key.
     */
    static KeyTuple key(String uid, Integer msgId) {
        KeyTuple key = new KeyTuple();
        key.setPrimaryKey("uid", uid);
        if (msgId != null) {
            key.setSortKey("msg_id", msgId);
        }
        return key;
    }

    /**
     * Casts through Number so that any numeric type read back for msg_id still yields an int.
     */
    static List<Integer> msgIds(List<Entity> entities) {
        return entities.stream().map(e -> ((Number) e.getData().get("msg_id")).intValue()).collect(Collectors.toList());
    }

    @Test
    void addsReadsQueriesPagesAndDeletesItems() {
        // createTable is reached through the concrete repository, so this cast needs the
        // configured store to be DynamoDB.
        DynamoDBRepository repository = (DynamoDBRepository) template.getRepository();
        // msg_id is declared as a number, so the range condition and the result order compare
        // numerically rather than as text.
        repository.createTable("im_demo",
                List.of(new KeySchemaElement("uid", KeyType.HASH), new KeySchemaElement("msg_id", KeyType.RANGE)),
                List.of(new AttributeDefinition("uid", ScalarAttributeType.S), new AttributeDefinition("msg_id", ScalarAttributeType.N)));
        String uid = "u-" + UUID.randomUUID();
        template.add("im_demo", new Entity("im_demo", key(uid, 1), Map.of("text", "first")));
        // rangeClosed(2, 7) adds six items, msg_id 2 to 7, so the partition holds seven items in
        // all.
        template.batchAdd("im_demo", IntStream.rangeClosed(2, 7)
                .mapToObj(i -> new Entity("im_demo", key(uid, i), Map.of("text", "m" + i))).collect(Collectors.toList()));

        assertThat(template.get("im_demo", key(uid, 1)).getData())
                .containsEntry("uid", uid).containsEntry("text", "first");

        Condition condition = new Condition();
        condition.setKeyConditionExpression("uid = :uid and msg_id > :from");
        condition.getParams().put(":uid", uid);
        condition.getParams().put(":from", 1);
        // The condition msg_id > 1 leaves out item 1 and returns 2 to 7 in ascending sort-key
        // order.
        assertThat(msgIds(template.query("im_demo", condition))).containsExactly(2, 3, 4, 5, 6, 7);
        // With a page size of 4, page 2 holds what is left after the first four, 6 and 7. Page 0
        // below and page 1 further down both give the first four items.
        assertThat(msgIds(template.queryByPage("im_demo", condition, 2, 4))).containsExactly(6, 7);
        assertThat(msgIds(template.queryByPage("im_demo", condition, 0, 4))).containsExactly(2, 3, 4, 5);
        // The page is cut before the filter, so a filtered page can hold fewer items.
        condition.setFilterExpression("text <> :skip");
        condition.getParams().put(":skip", "m3");
        // The filter drops only the item whose text is "m3", which is msg_id 3.
        assertThat(msgIds(template.query("im_demo", condition))).containsExactly(2, 4, 5, 6, 7);
        // The page takes the first four matches, 2, 3, 4 and 5, and the filter then removes 3,
        // leaving three items.
        assertThat(msgIds(template.queryByPage("im_demo", condition, 1, 4))).containsExactly(2, 4, 5);

        // Delete uses the full key, so only msg_id 1 goes and msg_id 2 in the same partition
        // stays.
        template.delete("im_demo", key(uid, 1));
        assertThat(template.get("im_demo", key(uid, 1))).isNull();
        assertThat(template.get("im_demo", key(uid, 2))).isNotNull();
    }

    @Test
    void readsAndDeletesByPartitionKeyAloneOnATableWithoutSortKey() {
        ((DynamoDBRepository) template.getRepository()).createTable("im_kv",
                List.of(new KeySchemaElement("uid", KeyType.HASH)), List.of(new AttributeDefinition("uid", ScalarAttributeType.S)));
        String uid = "kv-" + UUID.randomUUID();
        // The key has no sort key, which matches the hash-only table created above.
        template.add("im_kv", new Entity("im_kv", key(uid, null), Map.of("n", 5)));
        assertThat(template.get("im_kv", key(uid, null)).getData()).containsEntry("uid", uid).containsKey("n");
        template.delete("im_kv", key(uid, null));
        assertThat(template.get("im_kv", key(uid, null))).isNull();
    }

    @Test
    void settingsWithoutAStoreTypeStillGiveATemplate() {
        BaseConfig none = new BaseConfig();
        // Neither a missing type nor the type "hbase" throws: both give a template whose
        // repository is null.
        assertThat(new SchemaLessAutoConfiguration(none).schemaLessTemplate().getRepository()).isNull();
        none.setType("hbase");
        assertThat(new SchemaLessAutoConfiguration(none).schemaLessTemplate().getRepository()).isNull();
    }
}
