/*
 * Serves GET /cachetest/get, caching each result in the "metrics" cache under the request's key
 * value, so a repeated key is answered from the cache.
 */
package com.garneno.wotu.cachedemo.controller;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class cachetestController {
    @GetMapping(value = "/cachetest/get")
    @Cacheable(cacheNames = "metrics", key = "#key")
    public String testBaseGet(@RequestParam(value = "key") String key) {
        // Always returns the same constant, so the cache changes only whether this body runs, not
        // what callers receive.
        return "hello";
    }
}
