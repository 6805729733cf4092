/*
 * Subclasses supply run and getPrefixLogName, and the scheduler item reads the task name, cron
 * expression and prefix to build its trigger, job and log names.
 */
package mirevel.chk;

public abstract class TdTaskBean {

	/**
	 * 任务名称
	 * 
	 */
	private String taskName;
	
	/**
	 * 日志级别
	 * 
	 */
	private String log_level="INFO";

	/**
	 * cron表达式
	 * 
	 */
	private String cronExpression=null;

	/**
	 * log 前缀
	 * 
	 */
	private String prefixLogName="COMM";
	
	
	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getLog_level() {
		return log_level;
	}

	public void setLog_level(String log_level) {
		this.log_level = log_level;
	}

	/**
	 * This defaults to null and must be set before TdSchedulerChkItem.init passes it to
	 * CronTrigger.
	 */
	public String getCronExpression() {
		return cronExpression;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	/**
	 * log 前缀
	 */
	public abstract String getPrefixLogName();
	
	/**
	 * 执行任务
	 * 
	 */
	public abstract void run();

}
