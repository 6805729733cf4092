/* Stand-in for the host platform that loads this module: a plain replacement, called members only. */
package mirevel.scheduler;

import java.util.Properties;

import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

/** An app's Quartz scheduler, started at once, on daemon threads, in memory. */
public class TdAppScheduler {

    private final Scheduler scheduler;

    public TdAppScheduler(String appName) throws SchedulerException {
        Properties config = new Properties();
        config.setProperty("org.quartz.scheduler.instanceName", appName);
        config.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
        config.setProperty("org.quartz.scheduler.makeSchedulerThreadDaemon", "true");
        config.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
        config.setProperty("org.quartz.threadPool.threadCount", "2");
        config.setProperty("org.quartz.threadPool.makeThreadsDaemons", "true");
        config.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
        scheduler = new StdSchedulerFactory(config).getScheduler();
        scheduler.start();
    }

    /** Schedules the job on its trigger; an item without either has nothing to schedule. */
    public void registJob(Trigger trigger, JobDetail jobDetail) {
        if (trigger == null || jobDetail == null) {
            return;
        }
        try {
            scheduler.scheduleJob(jobDetail, trigger);
        } catch (SchedulerException e) {
            throw new IllegalStateException(e);
        }
    }
}
