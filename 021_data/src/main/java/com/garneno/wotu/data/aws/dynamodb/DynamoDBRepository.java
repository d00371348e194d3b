/*
 * Implements the Repository contract on DynamoDB through the AWS SDK document API. init builds the
 * client from BaseConfig and must run before any other method, because every call reaches its
 * table through the dynamoDB field that init sets. Writes turn an Entity's KeyTuple and data map
 * into an Item via buildItem, and reads turn returned items back into Entity objects from their
 * attribute maps. Single-key get and delete pick a partition-key-only call or a
 * partition-plus-sort-key call by whether the KeyTuple names a sort key. The two paged readers
 * walk SDK result pages and keep only the requested one.
 */
package com.garneno.wotu.data.aws.dynamodb;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.dynamodbv2.document.BatchWriteItemOutcome;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDB;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClientBuilder;
import com.amazonaws.services.dynamodbv2.document.DeleteItemOutcome;
import com.amazonaws.services.dynamodbv2.document.DynamoDB;
import com.amazonaws.services.dynamodbv2.document.Item;
import com.amazonaws.services.dynamodbv2.document.ItemCollection;
import com.amazonaws.services.dynamodbv2.document.Page;
import com.amazonaws.services.dynamodbv2.document.QueryOutcome;
import com.amazonaws.services.dynamodbv2.document.ScanOutcome;
import com.amazonaws.services.dynamodbv2.document.Table;
import com.amazonaws.services.dynamodbv2.document.TableWriteItems;
import com.amazonaws.services.dynamodbv2.document.internal.IteratorSupport;
import com.amazonaws.services.dynamodbv2.document.spec.QuerySpec;
import com.amazonaws.services.dynamodbv2.document.spec.ScanSpec;
import com.amazonaws.services.dynamodbv2.document.utils.ValueMap;
import com.amazonaws.services.dynamodbv2.model.AttributeDefinition;
import com.amazonaws.services.dynamodbv2.model.KeySchemaElement;
import com.amazonaws.services.dynamodbv2.model.KeyType;
import com.amazonaws.services.dynamodbv2.model.ProvisionedThroughput;
import com.amazonaws.services.dynamodbv2.model.ScalarAttributeType;
import com.amazonaws.services.dynamodbv2.model.WriteRequest;
import com.amazonaws.util.StringUtils;
import com.garneno.wotu.data.schemalessdb.config.BaseConfig;
import com.garneno.wotu.data.schemalessdb.object.Condition;
import com.garneno.wotu.data.schemalessdb.object.Entity;
import com.garneno.wotu.data.schemalessdb.object.KeyTuple;
import com.garneno.wotu.data.schemalessdb.object.ScanCondition;
import com.garneno.wotu.data.schemalessdb.support.Repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamoDBRepository implements Repository {

    private static final Logger log = LoggerFactory.getLogger(DynamoDBRepository.class);

    /**
     * Document API wrapper over the low-level client; it stays null until init runs.
     */
    private DynamoDB dynamoDB;

    @Override
    public void init(BaseConfig config) {

        AmazonDynamoDBClientBuilder builder = AmazonDynamoDBClientBuilder.standard();
        // With no username the builder keeps the SDK's default credential provider chain, and the
        // password is read only when a username is given.
        if (!StringUtils.isNullOrEmpty(config.getUsername())) {
            BasicAWSCredentials awsCredentials = new BasicAWSCredentials(config.getUsername(), config.getPassword());
            builder = builder.withCredentials(new AWSStaticCredentialsProvider(awsCredentials));
        }
        // A configured URL overrides the service endpoint and the region becomes its signing
        // region; without a URL the region alone picks the endpoint.
        if (!StringUtils.isNullOrEmpty(config.getUrl())) {
            AwsClientBuilder.EndpointConfiguration endpointConfiguration = new AwsClientBuilder.EndpointConfiguration(config.getUrl(), config.getRegion());
            builder = builder.withEndpointConfiguration(endpointConfiguration);
        } else {
            builder = builder.withRegion(config.getRegion());
        }


        AmazonDynamoDB client = builder.build();

        dynamoDB = new DynamoDB(client);

    }

    /**
     * Creates two fixed tables: one keyed by a string uid with a numeric msg_id sort key, and one
     * keyed by uid alone.
     */
    private void initTableSample() {
        createTable("im_demo",
                Arrays.asList(
                        new KeySchemaElement("uid", KeyType.HASH), //Partition key
                        new KeySchemaElement("msg_id", KeyType.RANGE)), //Sort key
                Arrays.asList(
                        new AttributeDefinition("uid", ScalarAttributeType.S),
                        new AttributeDefinition("msg_id", ScalarAttributeType.N)));


        createTable("im_kv",
                Arrays.asList(
                        new KeySchemaElement("uid", KeyType.HASH)), //Partition key
                Arrays.asList(
                        new AttributeDefinition("uid", ScalarAttributeType.S)));
    }

    public void createTable(String tableName, List<KeySchemaElement> keySchema, List<AttributeDefinition> attributeDefinitions) {

        try {

            // Provisions 10 read and 10 write capacity units, and waitForActive blocks until the
            // table becomes usable, so the logged status is the ready one.
            Table table = dynamoDB.createTable(tableName,
                    keySchema,
                    attributeDefinitions,
                    new ProvisionedThroughput(10L, 10L));
            table.waitForActive();
            log.info("Success.  Table status: " + table.getDescription().getTableStatus());

        } catch (Exception e) {
            log.error("Unable to create table: " + tableName, e);
        }

    }

    private Table getTable(String tableName) {
        Table table = dynamoDB.getTable(tableName);
        return table;
    }

    /**
     * Sets the partition key first, adds the sort key only when the KeyTuple names one, then
     * copies each data entry as an attribute; an empty data map yields an item holding only its
     * key.
     */
    private Item buildItem(KeyTuple keyTuple, Map<String, Object> data) {
        Item item = new Item();
        item.withPrimaryKey(keyTuple.getPrimaryKeyName(), keyTuple.getPrimaryKeyValue());
        if (!StringUtils.isNullOrEmpty(keyTuple.getSortKeyName())) {
            item.withKeyComponent(keyTuple.getSortKeyName(), keyTuple.getSortKeyValue());
        }

        for (String attrName : data.keySet()) {
            item.with(attrName, data.get(attrName));
        }
        return item;
    }

    @Override
    public void add(String tableName, Entity entity) {

        // putItem replaces an existing item with the same key in full rather than merging
        // attributes into it.
        getTable(tableName).putItem(buildItem(entity.getKeyTuple(), entity.getData()));
    }

    /**
     * Entities go into batch requests of at most 25 (the DynamoDB limit), in list order;
     * unprocessed items are resent until all are written.
     */
    @Override
    public void batchAdd(String tableName, List<Entity> entities) {

        // Example: 60 entities give batches covering indexes 0-24, 25-49 and 50-59; an empty list
        // sends no request at all.
        for (int start = 0; start < entities.size(); start += 25) {
            int end = Math.min(start + 25, entities.size());
            TableWriteItems tableWriteItems = new TableWriteItems(tableName);

            // The array is indexed from zero within the batch, hence i - start.
            Item[] items = new Item[end - start];
            for (int i = start; i < end; ++i) {
                Entity entity = entities.get(i);
                items[i - start] = buildItem(entity.getKeyTuple(), entity.getData());
            }
            tableWriteItems.withItemsToPut(items);

            BatchWriteItemOutcome outcome = dynamoDB.batchWriteItem(tableWriteItems);
            Map<String, List<WriteRequest>> unprocessed = outcome.getUnprocessedItems();
            // Each round resends only the requests DynamoDB reported back as unprocessed, and the
            // next batch starts only once that set is empty.
            while (unprocessed != null && !unprocessed.isEmpty()) {
                outcome = dynamoDB.batchWriteItemUnprocessed(unprocessed);
                unprocessed = outcome.getUnprocessedItems();
            }
        }
    }


    @Override
    public Entity get(String tableName, KeyTuple keyTuple) {

        Table table = getTable(tableName);
        Item item = null;
        // A KeyTuple with no sort key name is read by partition key alone; otherwise both key
        // parts must match.
        if (StringUtils.isNullOrEmpty(keyTuple.getSortKeyName())) {
            item = table.getItem(keyTuple.getPrimaryKeyName(), keyTuple.getPrimaryKeyValue());
        } else {
            item = table.getItem(keyTuple.getPrimaryKeyName(), keyTuple.getPrimaryKeyValue(), keyTuple.getSortKeyName(), keyTuple.getSortKeyValue());
        }
        // A missing item gives null rather than an empty Entity.
        if (item == null) {
            return null;
        }

        // The attribute map holds the key attributes as well as the data ones, since DynamoDB
        // stores them together in one item.
        return new Entity(tableName, keyTuple, item.asMap());
    }

    @Override
    public void delete(String tableName, KeyTuple keyTuple) {

        Table table = getTable(tableName);
        DeleteItemOutcome outcome = null;
        // Same key choice as get; deleting a key that is not present completes without error.
        if (StringUtils.isNullOrEmpty(keyTuple.getSortKeyName())) {
            outcome = table.deleteItem(keyTuple.getPrimaryKeyName(), keyTuple.getPrimaryKeyValue());
        } else {
            outcome = table.deleteItem(keyTuple.getPrimaryKeyName(), keyTuple.getPrimaryKeyValue(), keyTuple.getSortKeyName(), keyTuple.getSortKeyValue());
        }

    }

    @Override
    public List<Entity> query(String tableName, Condition condition) {

        Table table = getTable(tableName);
        ValueMap valueMap = new ValueMap();
        // Each param becomes an expression attribute value, so its name must match a placeholder
        // such as :uid used in the key condition or filter.
        for (String valName : condition.getParams().keySet()) {
            valueMap = valueMap.with(valName, condition.getParams().get(valName));
        }
        QuerySpec spec = new QuerySpec()
                .withKeyConditionExpression(condition.getKeyConditionExpression())
                .withValueMap(valueMap);

        // The filter is applied after the key condition selects items, so it narrows what is
        // returned but not what is read.
        if (!StringUtils.isNullOrEmpty(condition.getFilterExpression())) {
            spec = spec.withFilterExpression(condition.getFilterExpression());
        }
        ItemCollection<QueryOutcome> items = table.query(spec);

        IteratorSupport<Item, QueryOutcome> support = items.iterator();

        List<Entity> result = new ArrayList<>();

        // The iterator fetches further result pages as it advances, so every matching item ends up
        // in the list; entities here carry the attribute map without a KeyTuple.
        while (support.hasNext()) {
            result.add(new Entity(tableName, support.next().asMap()));
        }

        return result;
    }

    @Override
    public List<Entity> queryByPage(String tableName, Condition condition, int page, int size) {

        Table table = getTable(tableName);
        ValueMap valueMap = new ValueMap();
        for (String valName : condition.getParams().keySet()) {
            valueMap = valueMap.with(valName, condition.getParams().get(valName));
        }
        QuerySpec spec = new QuerySpec()
                .withKeyConditionExpression(condition.getKeyConditionExpression())
                .withValueMap(valueMap);

        if (!StringUtils.isNullOrEmpty(condition.getFilterExpression())) {
            spec = spec.withFilterExpression(condition.getFilterExpression());
        }

        // page is one-based and any value of 1 or less maps to the first page; for example page 3
        // with size 10 gives index 2 and pageStart 20.
        page = (page - 1 > 0) ? page - 1 : 0;

        int pageStart = page * size;

        // Each SDK page holds at most size items and the total stops at pageStart + size, 30 in
        // the example, so pages 0 to 2 are fetched and only page 2 is kept.
        spec.setMaxPageSize(size);
        spec.setMaxResultSize(pageStart + size);

        ItemCollection<QueryOutcome> items = table.query(spec);


        List<Entity> result = new ArrayList<>();


        int pageIndex = 0;
        Iterator<Page<Item, QueryOutcome>> iterator = items.pages().iterator();
        while (iterator.hasNext()) {
            Page<Item, QueryOutcome> resultPage = iterator.next();

            // Pages are counted as DynamoDB returns them; earlier pages are fetched and dropped,
            // and the loop stops once past the target.
            if (pageIndex > page) {
                break;
            }
            if (pageIndex == page) {
                Iterator<Item> iterator1 = resultPage.iterator();
                while (iterator1.hasNext()) {
                    result.add(new Entity(tableName, iterator1.next().asMap()));
                }

            }
            pageIndex++;

        }

        return result;
    }

    @Override
    public List<Entity> ScanByPage(String tableName, ScanCondition condition, int page, int size) {
        Table table = getTable(tableName);
        ValueMap valueMap = new ValueMap();
        for (String valName : condition.getParams().keySet()) {
            valueMap = valueMap.with(valName, condition.getParams().get(valName));
        }
        // The filter expression is always set here, and the scan reads the whole table rather than
        // one partition.
        ScanSpec spec = new ScanSpec()
                .withFilterExpression(condition.getFilterExpression());

        // DynamoDB rejects an empty set of expression attribute values
        if (!valueMap.isEmpty()) {
            spec = spec.withValueMap(valueMap);
        }

        // Same one-based paging arithmetic as queryByPage: page 1 or less reads the first size
        // items.
        page = (page - 1 > 0) ? page - 1 : 0;

        int pageStart = page * size;

        spec.setMaxPageSize(size);
        spec.setMaxResultSize(pageStart + size);

        List<Entity> result = new ArrayList<>();

        ItemCollection<ScanOutcome> items = table.scan(spec);

        int pageIndex = 0;
        Iterator<Page<Item, ScanOutcome>> iterator = items.pages().iterator();
        while (iterator.hasNext()) {
            Page<Item, ScanOutcome> resultPage = iterator.next();

            // As in queryByPage, only the page whose index equals the target is collected, and
            // later pages are not read.
            if (pageIndex > page) {
                break;
            }
            if (pageIndex == page) {
                Iterator<Item> iterator1 = resultPage.iterator();
                while (iterator1.hasNext()) {
                    result.add(new Entity(tableName, iterator1.next().asMap()));
                }

            }
            pageIndex++;

        }

        return result;
    }


}
