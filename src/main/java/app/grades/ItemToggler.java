/*
 * Acts on the current group of a grade screen in two ways. onAccept sends a request built with
 * createForDevice and passes true as the last requestTasks argument. remove sends one built with
 * createFromList and passes false. Both do nothing while a save is in progress or the screen is
 * read-only, and remove also requires canDelete.
 */
package app.grades;

import app.net.RequestPayload;

public final class ItemToggler implements Removable, AcceptCallback {
    public final GradeIndividualActivity owner;

    public ItemToggler(GradeIndividualActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onAccept() {
        GradeIndividualActivity activity = owner;
        if (!activity.isSaving
                && !activity.isReadOnly()) {
            ApiRequests requests = ApiRequests.create(activity);
            Integer[] groupIds = {activity.groupId};
            requests.addListener(
                    RequestPayload.createForDevice(new CatalogList(groupIds), activity.courseId,
                            activity.testId));
            requests.requestTasks(activity.databaseId, activity.courseId, activity.authToken, true);
            // Saving is flagged right after the request starts, so a second tap is ignored until
            // the activity clears the flag.
            activity.setSaving(true);
        }
    }

    @Override
    public final void remove() {
        GradeIndividualActivity activity = owner;
        if (!activity.isSaving
                && !activity.isReadOnly()
                && activity.canDelete()) {
            ApiRequests requests = ApiRequests.create(activity);
            Integer[] groupIds = {activity.groupId};
            requests.addListener(
                    RequestPayload.createFromList(new CatalogList(groupIds), activity.courseId,
                            activity.testId));
            requests.requestTasks(activity.databaseId, activity.courseId, activity.authToken, false);
            activity.setSaving(true);
        }
    }
}
