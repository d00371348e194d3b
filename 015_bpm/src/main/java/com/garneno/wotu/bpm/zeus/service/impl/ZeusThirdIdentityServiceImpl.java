/*
 * Resolves the users, roles and organizations that are candidates for workflow tasks by calling
 * HTTP endpoints configured on each BpmDefinition. Single lookups go from getUser, getRole or
 * getOrg through getCandidate to getApiData, which appends id and id2 query parameters, sends a
 * GET and parses either a Result.ResultSet wrapper or a plain JSON array. These single lookups
 * only call out when the URL contains "zeus"; otherwise they yield null. getUserBpmRoleListStr
 * separately queries a common API for a user's role ids.
 */
package com.garneno.wotu.bpm.zeus.service.impl;

import com.google.common.collect.Lists;
import com.garneno.wotu.Conv;
import com.garneno.wotu.JsonWapper;
import com.garneno.wotu.StringUtils;
import com.garneno.wotu.Tuple3;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.bpm.entity.BpmDefinition;
import com.garneno.wotu.bpm.service.ThirdIdentityService;
import com.garneno.wotu.bpm.vo.CandidateVO;
import com.garneno.wotu.bpm.utils.HttpResponse;
import com.garneno.wotu.bpm.utils.HttpUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.camunda.bpm.engine.task.IdentityLink;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ZeusThirdIdentityServiceImpl implements ThirdIdentityService {

    /**
     * Base URL used only by getUserBpmRoleListStr, which appends the action and empId query
     * parameters to it.
     */
    @Value("${wotu.bpm.zeus.common-api:http://sys-api.example/zsSysService/api/CommonQuery/CommonApi}")
    private String commonApi;

    /**
     * Joins each ROLEID from Result.ResultSet with commas, so roles R1 and R2 give "R1,R2". Any
     * status other than 200 gives "".
     */
    public String getUserBpmRoleListStr(String empId) {
        String url = commonApi + "?action=GetUserBpmRoleList&empId=" + empId;
        HttpResponse response = HttpUtils.get(url, null, null);

        if(response.getStatus() == 200){
            JsonWapper jw = new JsonWapper(response.getBody());
            Collection<Map<String, Object>> roles = jw.asList("Result","ResultSet").getInnerList();
            List<String> ids = roles.stream().map( c -> Conv.asString(c.get("ROLEID"))).collect(Collectors.toList());
            return ids.stream().collect( Collectors.joining(","));
        }
        return  "";
    }

    @Override
    public CandidateVO getStartor(BpmDefinition bpmDefinition, String startorId) {
        // Null means no lookup was made, because the URL was blank or lacked "zeus" or the id was
        // blank, or that the API returned no rows.
        CandidateVO vo = getUser(bpmDefinition.getUserApi(),startorId);
        if(vo != null){
            return vo;
        }
        return null;
    }

    @Override
    public Tuple3<List<CandidateVO>, List<CandidateVO>, List<CandidateVO>>  getTodoCandidate(BpmDefinition bpmDefinition, List<IdentityLink> identityLinkList, String assignee) {

        List<CandidateVO> users = Lists.newArrayList();
        List<CandidateVO> roles = Lists.newArrayList();
        List<CandidateVO> orgs = Lists.newArrayList();

        for (IdentityLink i : identityLinkList) {
            if(StringUtils.isNotBlank(i.getUserId())) {
                CandidateVO vo = getUser(bpmDefinition.getUserApi(),i.getUserId());
                if(vo != null){
                    users.add(vo);
                }
            }
            // A group id is resolved as a role first, otherwise as an organization
            if(StringUtils.isNotBlank(i.getGroupId())){
                CandidateVO vo = getRole(bpmDefinition.getRoleApi(),i.getGroupId());
                if(vo != null){
                    roles.add(vo);
                } else {
                    vo = getOrg(bpmDefinition.getOrgApi(),i.getGroupId());
                    if(vo != null){
                        orgs.add(vo);
                    }
                }
            }

        }

        // The assignee is appended after all identity links, so it comes last unless an earlier
        // entry is equal to it.
        if(StringUtils.isNotBlank(assignee)){
            CandidateVO vo = getUser(bpmDefinition.getUserApi(),assignee);
            if(vo != null){
                users.add(vo);
            }
        }
        // distinct() keeps the first occurrence in its original position and compares entries with
        // CandidateVO's equals.
        users = users.stream().distinct().collect(Collectors.toList());
        roles = roles.stream().distinct().collect(Collectors.toList());
        orgs = orgs.stream().distinct().collect(Collectors.toList());
       return new Tuple3(users,roles,orgs);
    }

    @Override
    public List<CandidateVO> getTaskCandidate(BpmDefinition bpmDefinition, List<String> userids, List<String> roleOrDepts, String instId) {

        // The task-user endpoint is derived by renaming a path segment of the user API; if
        // "GetUserListByBranchId" is absent, the URL is used unchanged. User ids travel as id and
        // role or department ids as id2. An empty list joins to "", and getApiData then omits that
        // parameter.
        String url = bpmDefinition.getUserApi().replace("GetUserListByBranchId", "getTaskUsers");
        List<Map<String, Object>> list = getApiData(url, String.join(",", userids), String.join(",", roleOrDepts));
        if(list != null && list.size() > 0){
            List<CandidateVO> result = Lists.newLinkedList();
            for (Map<String,Object> m : list) {
                // The case-insensitive copy lets "emplid" match keys such as "EMPLID" or "EmplId"
                // in the response.
                CaseInsensitiveMap data = new CaseInsensitiveMap( m);
                result.add(new CandidateVO( Conv.asString(data.get("emplid")), Conv.asString(data.get("staffname"))));
            }
            return result;
        }
        return Lists.newLinkedList();
    }

    @Override
    public List<CandidateVO> getTaskCandidateZiy(BpmDefinition bpmDefinition, List<String> userids, List<String> roleOrDepts) {
        return getTaskCandidate(bpmDefinition, userids, roleOrDepts, null);
    }

    private CandidateVO getUser(String url, String id){
        if(StringUtils.isNotBlank(url) && StringUtils.isNotBlank(id) && url.indexOf("zeus") != -1){
            return getCandidate(url, id, "emplid", "staffname");
        }
        return null;
    }
    private CandidateVO getRole(String url, String id){
        if(StringUtils.isNotBlank(url) && StringUtils.isNotBlank(id) && url.indexOf("zeus") != -1){
            return getCandidate(url, id, "pk", "name");
        }
        return null;
    }
    private CandidateVO getOrg(String url, String id){
        if(StringUtils.isNotBlank(url) && StringUtils.isNotBlank(id) && url.indexOf("zeus") != -1){
            return getCandidate(url, id, "pk", "orgname");
        }
        return null;
    }

    /**
     * Only the first returned row is used. The id and name fields are looked up
     * case-insensitively, so each caller chooses the field pair that fits its entity.
     */
    private CandidateVO getCandidate(String url, String id, String idField, String nameField){
        List<Map<String, Object>> list = getApiData(url,id,null);
        if(list != null && list.size() > 0){
            CaseInsensitiveMap data = new CaseInsensitiveMap( list.get(0));
            return new CandidateVO( Conv.asString(data.get(idField)), Conv.asString(data.get(nameField)));
        }
        return null;
    }

    // Accepts either an object wrapping Result.ResultSet or a plain JSON array
    private List<Map<String, Object>> getApiData(String url, String id, String id2){
         if(StringUtils.isBlank(url)){
             return Lists.newArrayList();
         }
        // The separator depends on whether a query string already exists: "api?x=1" with id 7
        // becomes "api?x=1&id=7", and a plain "api" becomes "api?id=7". id2 is added after id by
        // the same rule.
        if(!StringUtils.isNullOrEmpty(id)){
            if(url.contains("?")){
                url = url + "&id=" + id;
            }else{
                url = url + "?id=" + id;
            }
        }
        if(!StringUtils.isNullOrEmpty(id2)){
            if(url.contains("?")){
                url = url + "&id2=" + id2;
            }else{
                url = url + "?id2=" + id2;
            }
        }
        HttpResponse response = HttpUtils.get(url, null, null);

        // Any status other than 200, a body that starts with neither "{" nor "[", or an object
        // without "Result" gives an empty list. A "Result" lacking "ResultSet" gives null, which
        // both callers check for.
        if(response.getStatus() == 200){
            if(response.getBody().startsWith("{")){
                Map<String, Object> res = YvanUtil.jsonToMap(response.getBody());
                if(res.containsKey("Result")){
                    Map<String, Object> result = (Map<String, Object>)res.get("Result");
                    List<Map<String, Object>> resultSet = (List<Map<String, Object>>)result.get("ResultSet");
                    return resultSet;
                }
            }else if(response.getBody().startsWith("[")) {
                return YvanUtil.jsonToList(response.getBody());
            }
        }
        return Lists.newArrayList();
    }
}
