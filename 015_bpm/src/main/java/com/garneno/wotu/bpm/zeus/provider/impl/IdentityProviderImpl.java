/*
 * Turns a task's candidate configuration, given as a JSON string, into flat lists of user ids and
 * of group ids, with roles listed before orgs. It can also look up a single user, role or org from
 * a remote HTTP API. The lookup helpers first check the URL and id. Then getCandidate calls
 * getApiData, which appends the id as a query parameter, issues a GET and turns the body into a
 * list of row maps. The first row supplies the candidate's id and name.
 */
package com.garneno.wotu.bpm.zeus.provider.impl;

import com.google.common.collect.Lists;
import com.garneno.wotu.Conv;
import com.garneno.wotu.StringUtils;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.bpm.provider.IdentityProvider;
import com.garneno.wotu.bpm.vo.AuditGroupParam;
import com.garneno.wotu.bpm.vo.AuditUserParam;
import com.garneno.wotu.bpm.vo.CandidateVO;
import com.garneno.wotu.bpm.utils.HttpResponse;
import com.garneno.wotu.bpm.utils.HttpUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.camunda.bpm.engine.delegate.DelegateExecution;
import org.springframework.stereotype.Component;

@Component("IdentityProvider")
public class IdentityProviderImpl implements Serializable, IdentityProvider {


    @Override
    public List<String> FindAuditUser(DelegateExecution delegateExecution, String jsonStr) {
        // The DelegateExecution is not read, so the result depends only on the JSON.
        AuditUserParam param = (AuditUserParam) YvanUtil.jsonToObj(jsonStr, AuditUserParam.class);
        List<String> users = new ArrayList<>();
        // Direct users come first and delegates second, each converted with Conv.asString; a
        // duplicate that appears in both lists is kept twice.
        if (param.getUsers() != null) {
            param.getUsers().forEach(c -> users.add(Conv.asString(c)));
        }
        if (param.getUserDelegations() != null) {
            param.getUserDelegations().forEach(c -> users.add(Conv.asString(c)));
        }
        return users;
    }

    @Override
    public List<String> FindAuditGroup(DelegateExecution delegateExecution, String jsonStr) {
        AuditGroupParam param = (AuditGroupParam) YvanUtil.jsonToObj(jsonStr, AuditGroupParam.class);
        List<String> list = new ArrayList<>();
        if (param.getRoles() != null) {
            param.getRoles().forEach(c -> list.add(Conv.asString(c)));
        }
        if (param.getOrgs() != null) {
            param.getOrgs().forEach(c -> list.add(Conv.asString(c)));
        }
        return list;
    }

    private CandidateVO getUser(String url, String id) {
        // A lookup runs only for a non-blank URL containing "zeus" and a non-blank id. Anything
        // else returns null, and so does an empty response.
        if (StringUtils.isNotBlank(url) && StringUtils.isNotBlank(id) && url.indexOf("zeus") != -1) {
            return getCandidate(url, id, "emplid", "staffname");
        }
        return null;
    }

    private CandidateVO getRole(String url, String id) {
        if (StringUtils.isNotBlank(url) && StringUtils.isNotBlank(id) && url.indexOf("zeus") != -1) {
            return getCandidate(url, id, "pk", "name");
        }
        return null;
    }

    private CandidateVO getOrg(String url, String id) {
        if (StringUtils.isNotBlank(url) && StringUtils.isNotBlank(id) && url.indexOf("zeus") != -1) {
            return getCandidate(url, id, "pk", "orgname");
        }
        return null;
    }

    private CandidateVO getCandidate(String url, String id, String idField, String nameField) {
        List<Map<String, Object>> list = getApiData(url, id, null);
        if (list != null && list.size() > 0) {
            // Wrapping the first row in a case-insensitive map lets emplid and EMPLID match alike.
            // Any later rows are ignored.
            CaseInsensitiveMap data = new CaseInsensitiveMap(list.get(0));
            return new CandidateVO(Conv.asString(data.get(idField)), Conv.asString(data.get(nameField)));
        }
        return null;
    }

    // The body is either an object holding Result.ResultSet or a bare JSON array
    private List<Map<String, Object>> getApiData(String url, String id, String id2) {
        if (StringUtils.isBlank(url)) {
            return Lists.newArrayList();
        }
        // With url "/api/user" and id "7" this gives "/api/user?id=7". If the URL already has a
        // query, "&id=7" is appended instead.
        if (!StringUtils.isNullOrEmpty(id)) {
            if (url.contains("?")) {
                url += "&id=" + id;
            } else {
                url += "?id=" + id;
            }
        }
        // getCandidate passes a null id2, so on that path this step adds nothing.
        if (!StringUtils.isNullOrEmpty(id2)) {
            if (url.contains("?")) {
                url += "&id2=" + id2;
            } else {
                url += "?id2=" + id2;
            }
        }
        HttpResponse response = HttpUtils.get(url, null, null);
        // Any status other than 200 falls through to an empty list.
        if (response.getStatus() == 200) {
            if (response.getBody().startsWith("{")) {
                Map<String, Object> res = YvanUtil.jsonToMap(response.getBody());
                // An object body without a Result key also yields an empty list. A Result without
                // a ResultSet yields null, which getCandidate treats as no match.
                if (res.containsKey("Result")) {
                    Map<String, Object> result = (Map<String, Object>) res.get("Result");
                    List<Map<String, Object>> resultSet = (List<Map<String, Object>>) result.get("ResultSet");
                    return resultSet;
                }
            } else if (response.getBody().startsWith("[")) {
                return YvanUtil.jsonToList(response.getBody());
            }
        }
        return Lists.newArrayList();
    }


}
