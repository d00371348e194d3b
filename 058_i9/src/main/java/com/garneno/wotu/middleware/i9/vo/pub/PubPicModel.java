/*
 * Describes one item of a picture or news message: date, title, text, link, app id, file name and
 * picture data. Jackson maps each field to a fixed JSON name, and the setters carry the same names
 * so reading and writing agree. The Swagger titles document each field, and PubDataMsg carries a
 * list of these in its model form.
 */
package com.garneno.wotu.middleware.i9.vo.pub;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

public class PubPicModel implements Serializable {
    @Schema(title = "发布日期")
    @JsonProperty("date")
    private String date;
    @Schema(title = "消息标题")
    @JsonProperty("title")
    private String title;
    @Schema(title = "消息摘要")
    @JsonProperty("text")
    private String text;
    @Schema(title = "原文链接")
    @JsonProperty("url")
    private String url;
    /**
     * The Java name is appId but the JSON key is lowercase appid, so the field and setter
     * annotations must stay in step when either is renamed.
     */
    @Schema(title = "如果想让链接地址携带用户身份（ticket），请传入轻应用ID（appid）")
    @JsonProperty("appid")
    private String appId;
    @Schema(title = "图片的文件名，(传图片时，必须传文件名)")
    @JsonProperty("name")
    private String name;
    @Schema(title = "图片的二进制字节流，格式为经过BASE64编码的字符串")
    @JsonProperty("pic")
    private String pic;

    @JsonProperty("date")
    public void setDate(String date) {
        this.date = date;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("text")
    public void setText(String text) {
        this.text = text;
    }

    @JsonProperty("url")
    public void setUrl(String url) {
        this.url = url;
    }

    @JsonProperty("appid")
    public void setAppId(String appId) {
        this.appId = appId;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("pic")
    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getAppId() {
        return appId;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }
}
