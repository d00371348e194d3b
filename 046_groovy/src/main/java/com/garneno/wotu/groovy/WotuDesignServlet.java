/*
 * Serves the designer's HTTP API under the configured URL prefix. Each GET or POST strips the
 * prefix, dispatches on the remaining path to one service call, and writes the result as JSON.
 * Exceptions become a failed model with status 500. Requests outside the prefix get no body
 * written at all.
 */
package com.garneno.wotu.groovy;

import com.google.common.base.Strings;
import com.garneno.wotu.JsonWapper;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.groovy.file.FileUtil;
import com.garneno.wotu.mvc.HttpUtils;
import com.garneno.wotu.mvc.Model;
import com.garneno.wotu.mvc.ModelOps;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class WotuDesignServlet extends HttpServlet {

	private final static Logger log = LoggerFactory.getLogger(WotuDesignServlet.class);


	/**
	 * Filled by Spring, since the configuration class exposes this servlet as a bean.
	 */
	@Autowired
	private WotuDesignService designService;

	@Autowired
	private WotuDesignProperties properties;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse resp) throws ServletException, IOException {
		String url = request.getRequestURI();
		url = FileUtil.normalizePath(url);
		// Rejects requests outside the prefix as well as requests arriving while no url is
		// configured.
		if (properties == null || Strings.isNullOrEmpty(properties.getUrl()) || !url.startsWith(properties.getUrl()))
        {
            return;
        }

		// With prefix /design, a request for /design/module_tree leaves /module_tree to match
		// below.
		url = url.substring(properties.getUrl().length());

		Object result = "";
		try {
			if (url.equalsIgnoreCase("/ok"))
            {
                HttpUtils.writeToResponse(resp, "text/plain", "OK");
                return;
            }
			else if (url.equalsIgnoreCase("/load_sql"))
            {
                String namespace = request.getParameter("namespace");
                String sqlId     = request.getParameter("sqlId");
            }
			else if (url.endsWith("/check_module_last_modify"))
            {
                String modulePath = request.getParameter("path");
                result = designService.moduleCheck(modulePath);
            }
			else if (url.equalsIgnoreCase("/module_content"))
            {
                String modulePath = request.getParameter("path");
                result = designService.moduleContent(modulePath);
            }
			else if (url.equalsIgnoreCase("/module_service_content"))
			{
				String modulePath = request.getParameter("path");
				result = designService.moduleServiceContent(modulePath);
			}
            else if (url.equalsIgnoreCase("/module_tree"))
            {
                result = designService.moduleTree(request);
            }
            else if (url.equalsIgnoreCase("/meta"))
            {
                // Both meta routes redirect to the same path at the server root, outside this
                // servlet's prefix.
                resp.sendRedirect("/meta");
                return;
            }
            else if (url.equalsIgnoreCase("/meta_reload"))
            {
                resp.sendRedirect("/meta_reload");
                return;
            }
            else if (url.equalsIgnoreCase("/sql_tree"))
            {
                // Answers with an empty success and no data.
                result = ModelOps.newSuccess();
            }
            else if (url.equalsIgnoreCase("/info"))
            {
                result = designService.appInfo();
            }
            else
            {
                // Unknown paths still get a JSON body, sent with status 404.
                resp.setStatus(404);
                result = Model.newFail("not support");
            }
		}
        catch (Exception e)
        {
            // toString includes the exception class, while doPost sends only the message.
            result = Model.newFail(e.toString());
            resp.setStatus(500);
            log.error("YvanUIDesign", e);
        }

        // Every branch that does not return early ends here, so the result is serialized once.
        HttpUtils.writeToResponse(resp, "application/json;charset=utf-8", YvanUtil.toJson(result));
	}

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse resp) throws ServletException, IOException
    {
        String url    = request.getRequestURI();
        url = FileUtil.normalizePath(url);
        if (properties == null || Strings.isNullOrEmpty(properties.getUrl()) || !url.startsWith(properties.getUrl()))
        {
            return;
        }
        Object result;

        try
        {
            if (url.endsWith("/save_module_content"))
            {
				// The JSON body is parsed from the request stream, which try-with-resources closes
				// after the service call.
				try (InputStream is =  request.getInputStream()){
					JsonWapper jw = new JsonWapper(is);
					result = designService.moduleSave(jw);
				}

            }
			else if (url.endsWith("/save_module_service_content"))
			{
				try (InputStream is =  request.getInputStream()) {
					JsonWapper jw = new JsonWapper(is);
					result = designService.moduleServiceSave(jw);
				}
			}
            else if (url.endsWith("/create_module"))
            {
				try (InputStream is =  request.getInputStream()) {
					JsonWapper jw = new JsonWapper(is);
					result = designService.moduleCreate(jw);
				}
            }
            else if (url.endsWith("/delete_module"))
            {
                // Delete takes the path from the query string, not the JSON body.
                String modulePath = request.getParameter("path");
                result = designService.moduleDelete(modulePath);
            }
            else if (url.endsWith("/save_sql"))
            {
                throw new RuntimeException("not supported");
            }
            else
            {
                // Unmatched POST paths throw, so they share the 500 handling below rather than
                // returning 404.
                throw new RuntimeException("not supported");
            }
        }
        catch (Exception e)
        {
            // Only the message is sent, so an exception without one gives a failed model with a
            // null message.
            result = Model.newFail(e.getMessage());
            resp.setStatus(500);
            log.error("yvanui", e);
        }

        HttpUtils.writeToResponse(resp, "application/json;charset=utf-8", YvanUtil.toJson(result));
    }
}
