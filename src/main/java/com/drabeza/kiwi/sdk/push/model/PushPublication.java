/*
 * Records a push publication id and when it was received. Equality and hash use both fields, so
 * the same id received at two times gives two different values.
 */
package com.drabeza.kiwi.sdk.push.model;

import java.util.Date;
import java.util.Objects;

public class PushPublication {

    private String publicationId;
    private Date receivedDate;

    public PushPublication() {
    }

    public PushPublication(String publicationId, Date receivedDate) {
        this.publicationId = publicationId;
        this.receivedDate = receivedDate;
    }

    public String getPublicationId() {
        return publicationId;
    }

    public Date getReceivedDate() {
        return receivedDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PushPublication)) {
            return false;
        }
        PushPublication that = (PushPublication) o;
        // Objects.equals treats two nulls as equal, so two empty instances are equal.
        return Objects.equals(publicationId, that.publicationId) && Objects.equals(receivedDate, that.receivedDate);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal objects share a hash.
        return Objects.hash(publicationId, receivedDate);
    }
}
