/*
 * Registers each reconciliation item's trigger and job with the app's TdAppScheduler when started.
 * The @Init step must run first, since it creates the logger that start uses, and it needs the
 * stage and, outside the TOOL stage, the resource locator to be set beforehand.
 */
package mirevel.chk;

import java.io.File;
import java.util.Map;

import mirevel.annotations.Init;
import mirevel.annotations.Start;
import mirevel.app.IApp;
import mirevel.core.Stage;
import mirevel.log.ILog;
import mirevel.log.ILogHandler;
import mirevel.log.Loggers;
import mirevel.log.MixedLogHandler;
import mirevel.log.TdFileHandler;
import mirevel.log.TdLogger;
import mirevel.log.TdLoggerLevel;
import mirevel.scheduler.TdAppScheduler;
import mirevel.util.ResourceLocator;

class TdAppChkScheduler {

    private Map<String, TdSchedulerChkItem> itemMap = null;
    private ILogHandler errLogHandler;
    private ILog log = null;
    private ResourceLocator rl;
    private IApp app;
    private Stage stage;

    public void setRl(ResourceLocator rl) {
        this.rl = rl;
    }

    public void setApp(IApp app) {
        this.app = app;
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    public TdAppChkScheduler(Map<String, TdSchedulerChkItem> itemMap,IApp iapp){
        this.itemMap = itemMap;
        this.app = iapp;
    }

    /**
     * The logger is created here rather than in the constructor because stage and rl are assigned
     * by setters after construction.
     */
    @Init
    public void init() {

        this.log = getLogger();

    }

    @Start
    public void start() {
        log.info("对账组件初始化");
        TdAppScheduler tdappscheduler = app.getInstance(TdAppScheduler.class);

        // Each item is registered once; an empty itemMap registers nothing but still logs success.
        for (Map.Entry<String, TdSchedulerChkItem> entry : itemMap.entrySet()) {
            tdappscheduler.registJob(entry.getValue().getTrigger(), entry.getValue().getJobDetail());
        }

        log.info("对账组件初始化成功");

    }

    private ILog getLogger() {

        // In the TOOL stage output goes to the console at DEBUG and rl is not used.
        if (stage == Stage.TOOL) {
            return Loggers.consoleLogger("SchedulerChk", "DEBUG");
        }

        // Outside TOOL, messages go to both root/trc/SchedulerChk.trc and
        // root/log/SchedulerChk.log through a MixedLogHandler at INFO level.
        final String trcpath = new StringBuffer(80).append(rl.getRoot())
                .append(File.separator).append("trc/SchedulerChk.trc").toString();
        final String logpath = new StringBuffer(80).append(rl.getRoot())
                .append(File.separator).append("log/SchedulerChk.log").toString();

        TdFileHandler trcHandler = new TdFileHandler(trcpath);
        errLogHandler = new TdFileHandler(logpath);
        return new TdLogger("SchedulerChk", TdLoggerLevel.INFO, new MixedLogHandler(
                trcHandler, errLogHandler));

    }
}
