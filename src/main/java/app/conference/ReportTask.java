/*
 * Runnable that calls fetchConferenceGroup on the ConferenceRepository with the name and
 * RegistrationListener fixed at construction, so the group lookup can run later.
 */
package app.conference;

public final class ReportTask implements Runnable {
    public final ConferenceRepository owner;
    public final String name;
    public final RegistrationListener listener;

    public ReportTask(ConferenceRepository groupFetch, String name, RegistrationListener listener) {
        this.owner = groupFetch;
        this.name = name;
        this.listener = listener;
    }

    @Override
    public final void run() {
        ConferenceRepository groupFetch = this.owner;
        String name = this.name;
        RegistrationListener listener = this.listener;
        groupFetch.fetchConferenceGroup(name, listener);
    }
}
