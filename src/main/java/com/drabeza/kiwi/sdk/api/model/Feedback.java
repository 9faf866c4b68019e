/*
 * User feedback, built with chained with* calls and sent as a JSON body by FeedbackFacet.track.
 */
package com.drabeza.kiwi.sdk.api.model;

public class Feedback {

    private String email;
    /**
     * Integer rather than int, so a rating that was never set stays null instead of reading as 0;
     * the same holds for recommend.
     */
    private Integer like;
    private Integer recommend;
    private String comment;
    /**
     * A primitive boolean, so it stays false unless withNeedResponse(true) is called.
     */
    private boolean needResponse;

    public Feedback withEmail(String email) {
        this.email = email;
        return this;
    }

    public Feedback withLike(Integer like) {
        this.like = like;
        return this;
    }

    public Feedback withRecommend(Integer recommend) {
        this.recommend = recommend;
        return this;
    }

    public Feedback withComment(String comment) {
        this.comment = comment;
        return this;
    }

    public Feedback withNeedResponse(boolean needResponse) {
        this.needResponse = needResponse;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public Integer getLike() {
        return like;
    }

    public Integer getRecommend() {
        return recommend;
    }

    public String getComment() {
        return comment;
    }

    public boolean isNeedResponse() {
        return needResponse;
    }
}
