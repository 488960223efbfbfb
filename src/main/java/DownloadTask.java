/*
 * When the timer fires, tells the queue taken from the arguments that a download starts, then
 * queues those arguments.
 */
import java.util.TimerTask;

/*
 * Scheduled task that starts a spider download
 */
public class DownloadTask extends TimerTask
{
    SpiderArgs args;
    SpiderQueue spqueue;

    public DownloadTask(SpiderArgs args)
    {
        this.args = args;
        this.spqueue = args.queue;
    }

    @Override
    public void run() {
        spqueue.notifyStart();
        spqueue.addSpider(args);
    }
}
