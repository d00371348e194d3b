/*
 * Pairs a class's fully qualified name with its short name, the form in which ScanEntity returns
 * each entity it finds.
 */
package com.garneno.wotu.common.bean.vo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ClassVo {
    //类全名
    private String classFullName;
    //类名
    private String classSimpleName;
}
