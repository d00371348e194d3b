package com.garneno.wotu.es.base;

import lombok.Data;

/**
 * Base of a search query whose type selects the node that builds the request and fills the result.
 */
@Data
public class BaseEsQueryAndFillQry {

    private Integer type;
}
