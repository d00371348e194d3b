/*
 * Holds the eight named slots of a template message's data: first, content, five keywords and
 * remark. Each slot wraps one value in a TemplateDataItem. sendTemplateMsg sets all eight from the
 * caller's MpTemplateParamInfo, including null values, and nests this object as the data of
 * MpTemplateMsgInfo.
 */
package com.garneno.wotu.middleware.wechat.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

/**
 * 测试模板数据实体
 */
@Schema(description = "微信公众号模板实体")
public class TestTemplateData implements Serializable {
    /**
     * Filled from MpTemplateParamInfo.getFirst. Like every slot here, it holds a wrapper object,
     * not the bare string.
     */
    private TemplateDataItem first;
    /**
     * Filled from MpTemplateParamInfo.getContent, alongside the keyword slots rather than in place
     * of them.
     */
    private TemplateDataItem content;
    /**
     * The keyword slots map one to one, in order, onto keyword1 through keyword5 of
     * MpTemplateParamInfo, so keyword3 here always carries the caller's getKeyword3 value.
     */
    private TemplateDataItem keyword1;
    private TemplateDataItem keyword2;
    private TemplateDataItem keyword3;
    private TemplateDataItem keyword4;
    private TemplateDataItem keyword5;
    /**
     * Filled from MpTemplateParamInfo.getRemark, which completes the eight slots that
     * sendTemplateMsg sets.
     */
    private TemplateDataItem remark;

    public TemplateDataItem getFirst() {
        return first;
    }

    public TemplateDataItem getContent() {
        return content;
    }

    public TemplateDataItem getKeyword1() {
        return keyword1;
    }

    public TemplateDataItem getKeyword2() {
        return keyword2;
    }

    public TemplateDataItem getKeyword3() {
        return keyword3;
    }

    public TemplateDataItem getKeyword4() {
        return keyword4;
    }

    public TemplateDataItem getKeyword5() {
        return keyword5;
    }

    public TemplateDataItem getRemark() {
        return remark;
    }

    public void setFirst(final TemplateDataItem first) {
        this.first = first;
    }

    public void setContent(final TemplateDataItem content) {
        this.content = content;
    }

    public void setKeyword1(final TemplateDataItem keyword1) {
        this.keyword1 = keyword1;
    }

    public void setKeyword2(final TemplateDataItem keyword2) {
        this.keyword2 = keyword2;
    }

    public void setKeyword3(final TemplateDataItem keyword3) {
        this.keyword3 = keyword3;
    }

    public void setKeyword4(final TemplateDataItem keyword4) {
        this.keyword4 = keyword4;
    }

    public void setKeyword5(final TemplateDataItem keyword5) {
        this.keyword5 = keyword5;
    }

    public void setRemark(final TemplateDataItem remark) {
        this.remark = remark;
    }
}
