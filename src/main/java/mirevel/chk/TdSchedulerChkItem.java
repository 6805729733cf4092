/*
 * Schedules a TdTaskBean as a Quartz cron job and runs it inside the application context. init
 * must run after the injected fields and the bean are set: it creates the daily server log, then
 * builds the CronTrigger and JobDetail and stores this object in the job's data map. run needs
 * that server log. It skips the work when the app is not running. Otherwise it enters the context,
 * builds a per-run log name from a sequence number, seeds a DBUtil and a SqlRunnerFactory into the
 * context and calls the bean's run. Its finally block closes both and exits the context.
 */
package mirevel.chk;

import com.google.common.base.Throwables;

import java.io.File;
import java.text.ParseException;

import javax.inject.Inject;
import javax.sql.DataSource;

import org.quartz.CronTrigger;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;

import mirevel.app.IApp;
import mirevel.context.Context;
import mirevel.core.Stage;
import mirevel.db.DBUtil;
import mirevel.db.SqlRunnerFactory;
import mirevel.engine.AbstractApp;
import mirevel.engine.context.Err;
import mirevel.engine.context.Log;
import mirevel.engine.context.Msg;
import mirevel.engine.context.MsgContext;
import mirevel.log.IDailyLog;
import mirevel.log.ILog;
import mirevel.log.LogFactory;
import mirevel.log.Loggers;
import mirevel.log.TdLogger;
import mirevel.service.SqnService;

/**
 * TD复核作业
 * 
 */
public class TdSchedulerChkItem implements Runnable
{
	@Inject
	private IApp iapp;

	@Inject
	private Stage stage;
	
	@Inject
	private LogFactory logFactory;
	
	private String log_level = "INFO"; // 日志等级
	
	private TdTaskBean tdTaskBean;
	
	private CronTrigger trigger; // 调度发起器
	private JobDetail jobDetail = null;// 调度任务对象

	private ILog serverLog = null;	// 日志
	
	public void setLog_level(String log_level)
	{
		// The match is case-insensitive but the value is stored as given, so "debug" stays
		// lowercase; any other value records an error and keeps the previous level.
		if ("INFO".equalsIgnoreCase(log_level) || "ERROR".equalsIgnoreCase(log_level) || "DEBUG".equalsIgnoreCase(log_level) || "FATAL".equalsIgnoreCase(log_level))
		{
			this.log_level = log_level;
		}
		else
		{
			Err.addError("日志级别参数配置不正确");
		}
	}

	/*
	 * 在应用上下文中执行任务,执行前准备数据库上下文,结束后关闭数据库连接
	 */
	public void run()
	{
		//如果应用非运行状态不允许进行后续操作,将在下一次调度时触发执行
		if(!iapp.isRunning()){
			// No log name exists yet at this point, so the first placeholder is filled with an
			// empty string.
			this.serverLog.warn("定时调度程序调用对账交易[%s],原因:当前应用[%s]不在运行态,调度程序停止本次调度!","",iapp.getName());
			return;
		}
		
		// These are declared outside the try so the finally block can close them.
		String logName="";
		DBUtil db=null;
		SqlRunnerFactory runnerFactory=null;
		try
		{
			Context.enter((AbstractApp) iapp);

			// 创建交易日志
			SqnService sqn=iapp.getInstance(SqnService.class);
			// The sequence key joins the app name and the prefix, so each prefix within an app
			// gets its own counter.
			long msgid=sqn.getSqn(iapp.getName() + "." + tdTaskBean.getPrefixLogName());

			// %013d zero-pads to 13 digits: prefix "COMM", msgid 42 and task "daily" give
			// "COMM0000000000042_daily".
			logName = String.format(tdTaskBean.getPrefixLogName() + "%013d_%s", msgid, tdTaskBean.getTaskName());
			Msg.BEGIN(logName, iapp.getName(), tdTaskBean.getPrefixLogName());

			ILog msgLogger = this.getTranLog(logName);
			Log.seed(msgLogger);

			Log.info("交易开始执行，准备数据库执行上下文!");
			// This must follow Context.enter, because the DataSource and ILog are looked up from
			// the entered context.
			DataSource ds = Context.getInstance(DataSource.class);
			db=new DBUtil(ds, Context.getInstance(ILog.class));
			Context.seed(DBUtil.class, db);
			runnerFactory=new SqlRunnerFactory();
			Context.seed(SqlRunnerFactory.class, runnerFactory);
			
			tdTaskBean.run();
			
			serverLog.info("[%s]:定时交易[%s]执行完毕", logName, tdTaskBean.getTaskName());
		}
		catch (Exception e)
		{
			serverLog.error(e,"[%s]: 定时交易[%s]执行出错", logName, tdTaskBean.getTaskName());
			// Throwables.propagate rethrows a RuntimeException unchanged and wraps a checked one,
			// since run cannot declare checked exceptions.
			throw Throwables.propagate(e);
		}
		finally
		{
			Log.info("关闭数据库......");
			// Each close has its own try, so a failure in one still lets the other close and
			// Context.exit run.
			try
			{
				db.close();
			}
			catch (Exception e)
			{
				Log.error(e,"交易结束时关闭数据库连接发生错误");
			}
			try
			{
				runnerFactory.close();
			}
			catch (Exception e)
			{
				Log.error(e,"交易结束时关闭数据库连接发生错误");
			}
			Context.exit();
		}
	}

	/**
	 * 初始化
	 */
	public void init()
	{
		// The server log always uses level INFO, whatever log_level holds.
		this.serverLog = logFactory.createDailyLog(tdTaskBean.getPrefixLogName(),"INFO");
		
		try
		{
			// The task name is used as the name and the app name as the group. If the cron
			// expression fails to parse, the error is recorded and trigger and jobDetail stay
			// null.
			trigger = new CronTrigger(tdTaskBean.getTaskName(),iapp.getName(),tdTaskBean.getTaskName(), iapp.getName(),tdTaskBean.getCronExpression());
			jobDetail=new JobDetail(tdTaskBean.getTaskName(), iapp.getName(), TdChkJob.class);
			JobDataMap dataMap=new JobDataMap();
			dataMap.put("__SYS_CHK_TRANS", this);
			jobDetail.setJobDataMap(dataMap);
		}
		catch (ParseException e)
		{
			Err.addError(e,"[%s] Cron Expression 配置不正确!",this);
		}
	}

	public void setTdTaskBean(TdTaskBean tdTaskBean) {
		this.tdTaskBean = tdTaskBean;
	}

	public CronTrigger getTrigger()
	{
		return trigger;
	}

	public JobDetail getJobDetail()
	{
		return jobDetail;
	}

	public String getApp()
	{
		return iapp.getName();
	}

	/**
	 * This joins "yyyyMM", the platform separator and "dd", for example "yyyyMM/dd" on Unix.
	 */
	static final String dirPattern=new StringBuilder("yyyyMM").append(File.separator).append("dd").toString();
	/**
	 * 创建交易日志
	 * @param trcFileName
	 * @return
	 */
	private ILog getTranLog(String trcFileName)
	{
		// In the TOOL stage a DEBUG console logger is returned, and log_level is not applied.
		if (stage == Stage.TOOL)
		{
			return Loggers.consoleLogger(tdTaskBean.getPrefixLogName(), "DEBUG");
		}
		
		Log.seed(((IDailyLog)this.serverLog).createMsgLogger(trcFileName,"INFO"));
		// The cast requires the context's ILog to be a TdLogger; both the logger and the
		// MsgContext receive log_level.
		TdLogger logger=(TdLogger)Context.getInstance(ILog.class);
		logger.setLogLevel(log_level);
		Context.getInstance(MsgContext.class).setLog_level(log_level);
		return logger;
	}
}
