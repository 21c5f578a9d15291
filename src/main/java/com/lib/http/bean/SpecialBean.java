/*
 * A page-list payload that also carries a banner list and a topic list, each with its own element
 * type.
 */
package com.lib.http.bean;

import java.util.List;

public class SpecialBean<T, B, TO> extends PageListBean<T> {
    private List<B> banner;
    private List<TO> topic;


    public List<B> getBanner() {
        return banner;
    }

    public List<TO> getTopic() {
        return topic;
    }

    public void setBanner(List<B> banner) {
        this.banner = banner;
    }

    public void setTopic(List<TO> topic) {
        this.topic = topic;
    }
}
