package app.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.drabeza.kiwi.sdk.push.model.PushPublication;
import com.drabeza.kiwi.sdk.util.JsonUtils;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Store of received publications to allow discarding duplicated publications pushes received in a small interval.
 */


public class ReceivedPublicationStore {

    /**
     * With ten kept entries, a new one is saved as the eleventh. The next registration trims back
     * to ten before adding, so up to eleven are stored.
     */
    private static final Integer maxStoredPublications = 10;
    private static final Integer retentionHours = 3;

    private final Context context;
    private final SharedPreferences preferences;
    private final TypeReference<Set<PushPublication>> publicationSetType = new TypeReference<Set<PushPublication>>(){};

    public ReceivedPublicationStore(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("kiwi_local_lock_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Checks if the publication was already received, so we ignore it if already tracked.
     * @param publicationId the id of a push message. Passing NULL will return TRUE since we will not handle NULL ids.
     * @return TRUE if the publicationId is null or was not added before, FALSE if it was added.
     */
    public boolean registerPublication(String publicationId) {

        // Null ids are never stored and always count as new.
        if(publicationId != null) {
            final Set<PushPublication> publications = loadPublications();
            // Checked before pruning, so an expired duplicate is still rejected once. It is then
            // dropped, and its next arrival counts as new.
            final Boolean alreadyExists = containsPublication(publications, publicationId);

            pruneExpired(publications);

            if (!alreadyExists) {
                publications.add(new PushPublication(publicationId, new Date()));
            }

            // Saved even for duplicates so pruning is persisted. apply() writes asynchronously.
            savePublications(publications);

            return !alreadyExists;
        }

        return true;
    }

    private Set<PushPublication> loadPublications() {
        // The "[]" default, or a null result from readValue, gives an empty set.
        final String json = preferences.getString("received_publications", "[]");

        Set<PushPublication> publications = JsonUtils.readValue(json, publicationSetType);
        return publications != null ? publications : new HashSet<PushPublication>();
    }

    private void savePublications(Set<PushPublication> publications) {
        final String json = JsonUtils.writeValueAsString(publications);
        preferences.edit().putString("received_publications", json).apply();
    }

    private boolean containsPublication(Set<PushPublication> publications, String publicationId) {
        for (PushPublication pub : publications) {
            if (publicationId.equals(pub.getPublicationId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Entries without a date count as expired. After pruning, at most one entry, the oldest dated
     * one, is removed for size.
     */
    private void pruneExpired(Set<PushPublication> publications) {
        Iterator<PushPublication> iterator = publications.iterator();

        Date oldest = null;
        while (iterator.hasNext()) {
            PushPublication pub = iterator.next();

            if (isExpired(pub.getReceivedDate())) {
                iterator.remove();

            } else if (pub.getReceivedDate() != null && (oldest == null || pub.getReceivedDate().before(oldest))) {
                oldest = pub.getReceivedDate();
            }
        }

        if (publications.size() > maxStoredPublications) {
            // We need to remove an older publication because the stored ones reached the max number allowed
            if (oldest != null) {
                // We found the oldest, try to remove it
                iterator = publications.iterator();
                while (iterator.hasNext()) {
                    PushPublication pub = iterator.next();
                    // Only dated entries survive pruning, so the date is non-null here. If two
                    // share the oldest instant, only the first found is removed.
                    if (pub.getReceivedDate().equals(oldest)) {
                        iterator.remove();
                        break;
                    }
                }

            } else {
                // We couldn't find the oldest, just drop everything
                publications.clear();
            }
        }
    }

    private boolean isExpired(Date received) {
        if (received == null) {
            return true;
        }

        final long diff = System.currentTimeMillis() - received.getTime();
        // Strictly greater, so an entry exactly three hours old is kept. A future date gives a
        // negative diff and never expires here.
        return diff > TimeUnit.HOURS.toMillis(retentionHours);
    }

}
