/*
 * Runnable for a TabbedFragmentsActivity: action 0 calls refresh(false), and any other action
 * updates the last-updated text and reposts the owner's refreshTask 30 seconds later.
 */
package app.grades;

public final class ScheduledTask implements Runnable
{
    public final int                  action;
    public final TabbedFragmentsActivity owner;

    public ScheduledTask(TabbedFragmentsActivity owner, int action)
    {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void run()
    {
        switch(action)
        {
            case 0:
                owner.refresh(false);
                break;
            default:
                owner.updateLastUpdatedText();

                // Schedule the next update in 30 seconds
                owner.handler.postDelayed(owner.refreshTask, 30000L);
                break;
        }



    }

}
