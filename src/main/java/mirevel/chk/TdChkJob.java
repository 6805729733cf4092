/*
 * Quartz job that runs the Runnable stored under "__SYS_CHK_TRANS" in its job data, and does
 * nothing if that entry is absent.
 */
package mirevel.chk;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class TdChkJob implements Job {

    /**
     * 执行任务数据中存放的对账任务
     */
    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        JobDetail detail = context.getJobDetail();
        JobDataMap dataMap = detail.getJobDataMap();


        try {
            Runnable runJob = (Runnable) dataMap.get("__SYS_CHK_TRANS");
            if (runJob != null) {
                runJob.run();
            }
        } catch (final Throwable e) {
            e.printStackTrace();
            throw new JobExecutionException(e);
        }
    }
}
