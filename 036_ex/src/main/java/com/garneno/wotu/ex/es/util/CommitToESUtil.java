/*
 * Static helpers that write to Elasticsearch through a JestClient. updateToES turns each entity
 * into a bulk upsert pair, and deleteToES posts a delete-by-query built from the caller's query.
 * Both pass the response to checkEsResultStatus, which throws when the request failed or the body
 * reports errors. Each of them logs its exception and then rethrows it. checkFailResult throws
 * only on a failed request; when the body reports errors it logs the failing ids instead of
 * throwing.
 */
package com.garneno.wotu.ex.es.util;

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

public class CommitToESUtil {
	public static final Logger log = LoggerFactory.getLogger(CommitToESUtil.class);
	
	/**
	 * 将ExEntity数组的更新信息更新到es
	 * @param writeJestClient
	 * @param esIndex
	 * @param esEntity
	 * @return
	 * @throws Exception 
	 */
	public static boolean updateToES(JestClient writeJestClient,String esIndex,List<Object> esEntity) throws Exception {
		// Returns false without sending anything when the index is null or empty, or when the list
		// is empty; otherwise it returns true only after the bulk call passes the status check.
		if(StringUtils.isNullOrEmpty(esIndex)||esEntity.size()==0){
			return false;
		}
		List<JsonWapper> esDocuments=new ArrayList<>();
		try{
			for(Object obj:esEntity){
				JsonWapper jwObj=new JsonWapper(obj);
				JsonWapper jw=new JsonWapper();
				jw.set("update","_index",esIndex);
				// Entities without a non-blank es_id are skipped silently, so the bulk request may
				// carry fewer pairs than there are entities, or none at all.
				if(StringUtils.isNotBlank(jwObj.asStr("es_id"))){
					jw.set("update","_id",jwObj.asStr("es_id"));
					if (StringUtils.isNotBlank(jwObj.asStr("routing"))) {
						jw.set("update","routing",jwObj.asStr("routing"));
					}
					JsonWapper jw1=new JsonWapper();
					jw1.set("doc",obj);
					jw1.set("doc_as_upsert",true);
					// The bulk format needs each action line directly followed by its source line,
					// so the two must stay adjacent. For example, {es_id:"a1"} on index idx gives
					// {"update":{"_index":"idx","_id":"a1"}} then
					// {"doc":{es_id:"a1"},"doc_as_upsert":true}.
					esDocuments.add(jw);
					esDocuments.add(jw1);
				}
			}
			BulkAction action = new BulkAction(log);
			action.setRefresh("true");//true立即可见  忽略为秒级可见  但是影响es性能
	        action.setDocuments(esDocuments);
	        RestFulResult commitToEsResult = action.bulk(writeJestClient);
	        // HTTP success alone is not enough here, because per-item failures show up only in the
	        // body's errors flag.
	        checkEsResultStatus(commitToEsResult);
		}catch (Exception e) {
			log.error("updateToES error",e);
			throw e;
		} 
		return true;
	}

	/**
	 * 将ExEntity数组的删除信息同步到es
	 * @param writeJestClient
	 * @param esIndex
	 * @param jw
	 * @return
	 * @throws Exception 
	 */
	public static long deleteToES(JestClient writeJestClient,String esIndex,JsonWapper jw) throws Exception {
		long deletedCount=0;
		if(Objects.isNull(writeJestClient) ||StringUtils.isNullOrEmpty(esIndex)||StringUtils.isNullOrEmpty(jw)){
			return deletedCount;
		}
		try{
			SearchAction action = new SearchAction(log);
	    	action.index=esIndex;
	    	JsonWapper mergeJw = YvanUtil.merge(new JsonWapper().toString(), jw.toString());
	    	RestFulAction sq = new RestFulAction.Builder(mergeJw).setUrl("/"+esIndex+"/_doc/_delete_by_query?conflicts=proceed&scroll_size=3000&slices=5").setPostMethod().build();
	    	//slices：允许您使用此API在每个请求的基础上手动并行化_delete_by_query，并在其上进行切片。
	    	//conflicts=proceed：遇到版本冲突时继续执行而不是中止。
	    	//scroll_size：默认1000
	    	
	    	log.info("deleteToES:{}",sq.toString());
	    	RestFulResult deleteToEsResult = (RestFulResult) writeJestClient.execute(sq);
	    	
			// The count is read before the status check, but a failure still throws afterwards, so
			// the value is returned only on success.
			deletedCount=deleteToEsResult.getJsonWapper().asLong("deleted");
			log.info("deleteToEsResult.isSucceeded:{}  deletedCount:{}",deleteToEsResult.isSucceeded(),deletedCount);
			checkEsResultStatus(deleteToEsResult);
		}catch (Exception e) {
			log.error("deleteToES error",e);
			throw e;
		} 
		return deletedCount;
	}
	
	/**
	 * es操作结果检查
	 * @param toEsResult
	 * @throws Exception 
	 */
	public static void checkEsResultStatus(RestFulResult toEsResult) throws Exception {
		if(!toEsResult.isSucceeded()){
			throw new Exception("toEsResult_faild:code="+toEsResult.getResponseCode()+",msg="+toEsResult.getErrorMessage());
		}else{	
			if(toEsResult.getJsonWapper()!=null){
				// Catches partial failures: the bulk request succeeded as a whole while at least
				// one item failed.
				if(toEsResult.getJsonWapper().asBoolean("errors")){
					throw new Exception("toEsResult_faild:code="+toEsResult.getResponseCode()+",msg="+toEsResult.getJsonWapper().toString(false));
				}
			}
		}
	}
	/**
	 * es操作结果检查 仅在错误体中打印相应ES_ID集合
	 */
	public static void checkFailResult(RestFulResult toEsResult) throws Exception {
		if(!toEsResult.isSucceeded()){
			throw new Exception("toEsResult_faild:code="+toEsResult.getResponseCode()+",msg="+toEsResult.getErrorMessage());
		}else{	
			if(toEsResult.getJsonWapper()!=null){
				if(toEsResult.getJsonWapper().asBoolean("errors")){
					//从返回的items中收集各update操作的_id
					JsonWapper jwObj=new JsonWapper(toEsResult.getJsonWapper());
					Map map  = (Map)jwObj.getInnerMap().get("innerMap");
					@SuppressWarnings("unchecked")
					List<Map>  list = (List<Map>)map.get("items");
					List<String> esIdLsit = new ArrayList<>();
					// Each item is expected to have an "update" entry, matching the action lines
					// that updateToES builds.
					for (Map map2 : list) {
						@SuppressWarnings("unchecked")
						Map updateMap = (Map) map2.get("update");
						String esId = (String) updateMap.get("_id");
						if (updateMap.get("error") != null) {
							esIdLsit.add(esId);
						}
					}
	                // Unlike checkEsResultStatus, item errors are only logged here and do not stop
	                // the caller.
	                log.error("es语句执行失败的esId集合：{}",esIdLsit);
				}
			}
		}
	}
	

}
