import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

public class SpiderQueue
{
	ThreadGroup tg;	//threadgroup
	Vector queue;	//queue
	String website;	//website
	StatusTable stable; //status table
	StatusTracker st;	//statusTracker table to track the download file
	int activeCount = 0;//number of running spiders
	int MAXCOUNT;//maxCount
	boolean interrupted = false;
	/**
	 * SpiderQueue method constructor
	 * @param website
	 * @param settings
	 * @param stable
	 * @param st
	 */

	public SpiderQueue(String website,Properties settings,StatusTable stable,StatusTracker st)
	{
		queue = new Vector(1,1);
		this.website = website;
		this.stable = stable;
		this.st = st;
		tg = new ThreadGroup("Created at "+System.currentTimeMillis());
		// Throws if the setting is missing or not a plain integer, for example "30 ".
		MAXCOUNT = Integer.parseInt(settings.getProperty("MaxSpiderPerSite"));
	}

	public synchronized void addSpider(SpiderArgs args) // activeCount is shared with notifyComplete
	{
		if(interrupted) return;
		args.threadgroup = tg;
		// At the limit, args wait in the queue until a running spider completes.
		if(activeCount < MAXCOUNT)
		{
			try	{
				new Spider(args,stable);
				// The count rises only if the Spider constructor succeeds. A URL whose file lies
				// outside the download directory is dropped without being counted.
				activeCount++;
			}catch(IOException ioe){System.out.println("Error initiating spider");}
		}
		else
		{
			synchronized(queue)
			{
				queue.addElement(args);
			}
		}
	}

	public synchronized void notifyComplete(SpiderArgs args)
	{
		if(interrupted) return;
		activeCount--;
		// The site is reported complete only when nothing is running and nothing is queued.
		if (activeCount ==0 && queue.size()==0)
			// if there are error in the downloading task
		{
			String[] errorlinks = st.ErrorDownloads(args);
			// we need to check if st return any erro message
			if (errorlinks == null)
				stable.notifyComplete(website);
			else
				stable.notifyComplete(website,errorlinks);
		}
		while(activeCount<MAXCOUNT && queue.size() > 0) // start queued spiders while there is room
		{
			try
			{
				synchronized(queue)
				{
					SpiderArgs temp = (SpiderArgs)queue.firstElement(); //take the first element
					queue.removeElementAt(0);
					queue.trimToSize(); // to avoid waste
					// A failed start leaves activeCount unchanged, and the loop moves on to the
					// next queued entry.
					if(temp != null) new Spider(temp,stable);
					activeCount++;
				}
			}catch(IOException ioe){System.out.println("Error initiating spider");}
		}
	}

	/**
	 * After this, addSpider, notifyComplete and notifyStart return at once, so no new spiders
	 * start and neither start nor completion is reported.
	 */
	public void interrupt()
	{
		interrupted = true;
		tg.interrupt();
	}

	public void notifyStart()
	{
		if(interrupted) return;
		stable.notifyStart(website);
	}  
}
