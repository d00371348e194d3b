/*
 * Sends writes to Elasticsearch through a JestClient: bulk index, bulk update with or without
 * upsert, delete-by-query and a script-based update-by-query. The bulk methods turn each object
 * into an action-metadata line followed by a body, send the pairs with a refresh request, and pass
 * the response to one of the two result checks at the bottom. Invalid arguments give false or 0
 * without any request; every exception is logged and rethrown.
 */
package com.garneno.wotu.ex.es.util;

import com.alibaba.fastjson.JSON;
import com.garneno.wotu.JsonWapper;
import com.garneno.wotu.StringUtils;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.es.BulkAction;
import com.garneno.wotu.es.RestFulAction;
import com.garneno.wotu.es.RestFulResult;
import com.garneno.wotu.es.SearchAction;

import io.searchbox.client.JestClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据提交ES处理
 */
@SuppressWarnings("all")
public class CommitToESUtil {

	public static final Logger log = LoggerFactory.getLogger(CommitToESUtil.class);

	/**
	 * 新增数据到ES
	 */
	public static boolean commitToES(JestClient writeJestClient, String index, String type, List<Object> list)
			throws Exception {
		// An empty list returns false, so callers cannot tell bad arguments from an empty batch.
		if (StringUtils.isNullOrEmpty(index) || StringUtils.isNullOrEmpty(type) || list.size() == 0) {
			return false;
		}

		// Holds metadata and body in alternating order, e.g. two objects give [meta1, doc1, meta2,
		// doc2], as the bulk API expects.
		final List<JsonWapper> esDocuments = new ArrayList<>();
		try {
			for (Object obj : list) {
				JsonWapper jwObj = new JsonWapper(obj);
				final JsonWapper jw = new JsonWapper();
				jw.set("index", "_index", index);
				jw.set("index", "_type", type);
				// Without es_id, Elasticsearch assigns the id; es_id and es_parent also stay in
				// the stored body, because the whole object is sent.
				if (!StringUtils.isNullOrEmpty(jwObj.asStr("es_id"))) {
					jw.set("index", "_id", jwObj.asStr("es_id"));
				}
				if (!StringUtils.isNullOrEmpty(jwObj.asStr("es_parent"))) {
					jw.set("index", "parent", jwObj.asStr("es_parent"));
				}
				esDocuments.add(jw);
				esDocuments.add(jwObj);
			}

			final BulkAction action = new BulkAction(log);
			// Refresh makes the written documents visible to search once the call returns.
			action.setRefresh("true");
			action.setDocuments(esDocuments);
			// Logs the full payload at info level, so large batches give large log lines.
			log.info("commitToES esDocuments:{}", JSON.toJSONString(esDocuments));
			RestFulResult commitToEsResult = action.bulk(writeJestClient);

			// Throws when the request fails or any single item reports an error, so true means
			// every item succeeded.
			checkEsResultStatus(commitToEsResult);

			return true;
		} catch (Exception ex) {
			log.error("commitToES error", ex);
			throw ex;
		}
	}

    /**
     * 更新ES index数据
     */
    public static boolean updateToES(JestClient writeJestClient, String index, String type, List<Object> list)
            throws Exception {
        // Same validation as commitToES: an empty list gives false.
        if (StringUtils.isNullOrEmpty(index) || StringUtils.isNullOrEmpty(type) || list.size() == 0) {
            return false;
        }

        final List<JsonWapper> esDocuments = new ArrayList<>();
        try {
            for (Object obj : list) {
                JsonWapper jwObj = new JsonWapper(obj);
                final JsonWapper jw = new JsonWapper();
                jw.set("update", "_index", index);
                jw.set("update", "_type", type);
                // Objects without es_id are skipped without notice; if none has one, an empty bulk
                // is still sent.
                if (!StringUtils.isNullOrEmpty(jwObj.asStr("es_id"))) {
                    jw.set("update", "_id", jwObj.asStr("es_id"));
                    JsonWapper jw1 = new JsonWapper();
                    jw1.set("doc", obj);
                    // doc_as_upsert creates the document from obj when no document has that id,
                    // instead of the item failing.
                    jw1.set("doc_as_upsert",true);
                    esDocuments.add(jw);
                    esDocuments.add(jw1);
                }
            }

            final BulkAction action = new BulkAction(log);
            action.setRefresh("true");
            action.setDocuments(esDocuments);

            RestFulResult commitToEsResult = action.bulk(writeJestClient);

            checkEsResultStatus(commitToEsResult);

            return true;
        } catch (Exception ex) {
            log.error("commitToES error", ex);
            throw ex;
        }
    }
	
	/**
     * 根据匹配条件删除ES index数据
     * @return 删除的条数
     */
	public static long deleteToES(JestClient writeJestClient, String index, String type, JsonWapper jw) throws Exception {
		// Returns 0 for invalid arguments. Any exception is logged and then rethrown to the caller.
		long deletedCount = 0;
		if (Objects.isNull(writeJestClient) || StringUtils.isNullOrEmpty(index) || StringUtils.isNullOrEmpty(type) || StringUtils.isNullOrEmpty(jw)) {
			return deletedCount;
		}
		try {
			final SearchAction action = new SearchAction(log);
			action.index = index;
			action.type = type;
			// YvanUtil merges the caller's query into a fresh empty JSON object before it becomes
			// the request body.
			JsonWapper mergeJw = YvanUtil.merge(new JsonWapper().toString(), jw.toString());
			RestFulAction sq = new RestFulAction.Builder(mergeJw)
					.setUrl("/" + index + "/" + type + "/_delete_by_query?conflicts=proceed&scroll_size=3000&slices=5").setPostMethod().build();

			log.info("deleteToES:{}", sq.toString());

			RestFulResult deleteToEsResult = (RestFulResult) writeJestClient.execute(sq);
			// The count is read before the status check, so it is logged even for a failed response.
			deletedCount = deleteToEsResult.getJsonWapper().asLong("deleted");
			log.info("deleteToEsResult.isSucceeded:{}  deletedCount:{}", deleteToEsResult.isSucceeded(), deletedCount);

			// A failed response still throws here after its count was logged, so the caller never
			// gets a count for a failed delete.
			checkEsResultStatus(deleteToEsResult);
		} catch (Exception ex) {
			log.error("deleteToES error", ex);
			throw ex;
		}
		return deletedCount;
	}

	/**
	 * 批量更新ES
	 */
	public static boolean batchUpdateToES(JestClient writeJestClient, String index, String type, List<Object> list)
			throws Exception {
		// Same validation as commitToES: an empty list gives false.
		if (StringUtils.isNullOrEmpty(index) || StringUtils.isNullOrEmpty(type) || list.size() == 0) {
			return false;
		}
		final List<JsonWapper> esDocuments = new ArrayList<>();
		try {
			for (Object obj : list) {
				JsonWapper jwObj = new JsonWapper(obj);
				final JsonWapper jw = new JsonWapper();
				jw.set("update", "_index", index);
				jw.set("update", "_type", type);
				// Only objects with es_id are sent; there is no upsert here, so an id with no
				// document fails that item.
				if (!StringUtils.isNullOrEmpty(jwObj.asStr("es_id"))) {
					jw.set("update", "_id", jwObj.asStr("es_id"));
					JsonWapper jw1 = new JsonWapper();
					jw1.set("doc", obj);
					esDocuments.add(jw);
					esDocuments.add(jw1);
				}
			}

			final BulkAction action = new BulkAction(log);
			action.setRefresh("true");
			action.setDocuments(esDocuments);

			RestFulResult commitToEsResult = action.bulk(writeJestClient);

			// checkFailResult only logs the ids of failed items, so this method returns true even
			// when some updates failed.
			checkFailResult(commitToEsResult);

			return true;
		} catch (Exception ex) {
			log.error("commitToES error", ex);
			throw ex;
		}
	}

	/**
	 * 根据条件更新ES
	 * @param map 要更新的字段及值
	 */
	public static boolean updateByQueryToES(JestClient writeJestClient, String index, String type,JsonWapper jsonWapper,Map<String, Object> map)
			throws Exception {
		// A null jsonWapper or map gives false without any request.
		if (Objects.isNull(writeJestClient) || StringUtils.isNullOrEmpty(index) || StringUtils.isNullOrEmpty(type) || null == jsonWapper
				|| null == map) {
			return false;
		}
		try {
			final SearchAction action = new SearchAction(log);
			action.index = index;
			action.type = type;
			String content = "";
			// Builds one Painless assignment per entry, e.g. {name: "a", age: null} gives
			// "ctx._source.name = 'a';ctx._source.age = null;" (in map order); non-null values
			// such as 5 are written as the string '5'.
			for(Object key : map.keySet()){
				// One null or empty key drops every assignment, so the method returns false below.
				if(StringUtils.isNullOrEmpty(key)){
					content="";
					break;
				}
				if(null==map.get(key)){
					content += "ctx._source."+ key + " = "+ map.get(key) + ";";
				}else{
					// 转义值中的反斜杠和单引号，避免破坏脚本
					String value = String.valueOf(map.get(key)).replace("\\", "\\\\").replace("'", "\\'");
					content += "ctx._source."+ key + " = '"+ value + "';";
				}
			}
			// An empty map also ends here with false.
			if(StringUtils.isNullOrEmpty(content)){
				return false;
			}
			// Writes the script into the caller's jsonWapper, so that object is changed after the
			// call.
			jsonWapper.set("script","inline",content).set("script","lang","painless");
			action.merge(jsonWapper);
			// Nothing here checks the response; only an exception from updateByQuery reports
			// failure.
			action.updateByQuery(writeJestClient,jsonWapper);

			return true;
		} catch (Exception ex) {
			log.error("updateByQueryToES error", ex);
			throw ex;
		}
	}

	/**
	 * 检查提交ES后的返回结果是否正常
	 */
	public static void checkEsResultStatus(RestFulResult toEsResult) throws Exception {
		// First check: the HTTP request as a whole failed.
		if (!toEsResult.isSucceeded()) {
			throw new Exception("toEsResult_faild:" + "code=" + toEsResult.getResponseCode() + ",msg=" + toEsResult.getErrorMessage());
		}

		// Second check: the bulk response sets errors to true when at least one item failed, even
		// though the request itself succeeded.
		if (toEsResult.getJsonWapper() != null && toEsResult.getJsonWapper().asBoolean("errors")) {
			throw new Exception("toEsResult_faild:" + "code=" + toEsResult.getResponseCode() + ",msg="
					+ toEsResult.getJsonWapper().toString(false));
		}
	}

	/**
	 * 检查更新后es返回结果
	 */
	public static void checkFailResult(RestFulResult toEsResult) throws Exception {
		if (!toEsResult.isSucceeded()) {
			throw new Exception("toEsResult_faild:" + "code=" + toEsResult.getResponseCode() + ",msg=" + toEsResult.getErrorMessage());
		}

		// Unlike checkEsResultStatus, per-item errors are only logged here, not thrown.
		if (toEsResult.getJsonWapper() != null && toEsResult.getJsonWapper().asBoolean("errors")) {
			JsonWapper jwObj = new JsonWapper(toEsResult.getJsonWapper());
			Map map = (Map) jwObj.getInnerMap().get("innerMap");
			List<Map> list = (List<Map>)map.get("items");
			List<String> esIdLsit = new ArrayList<>();
			// Reads each item under "update", which matches the update-only bulk that
			// batchUpdateToES sends.
			for(Map map1 : list){
				Map updateMap = (Map)map1.get("update");
				// Only items that carry an error add their _id to the logged list.
				if (updateMap.get("error") != null) {
					String esId = (String)updateMap.get("_id");
					esIdLsit.add(esId);
				}
			}
			log.error("es语句执行失败的esId集合：{}",esIdLsit);
		}
	}
}
