/*
 * Runs one reconciliation end to end from the properties file named by the first argument. It
 * builds and fills the database, registers a ReconciliationService factory under PROGRAMID, builds
 * a running app holding one FlowTask, enters the app and loads the module's scheduler. The task
 * runs on the scheduler's thread and hands recId and startTime back through volatile fields and a
 * latch. The main thread waits on that latch, prints the result tables and looks for the task's
 * SQL trace file.
 */
package mirevel.chk.example;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.sql.DataSource;

import org.quartz.SchedulerException;

import mirevel.chk.ReconciliationAtc;
import mirevel.chk.ReconciliationService;
import mirevel.chk.TdAppChkModule;
import mirevel.chk.TdTaskBean;
import mirevel.context.Context;
import mirevel.core.Stage;
import mirevel.core.impl.ServerImpl;
import mirevel.core.impl.ServiceContainer;
import mirevel.dsl.injector.InjectorProvider;
import mirevel.engine.AbstractApp;
import mirevel.engine.context.Etf;
import mirevel.log.LogFactory;
import mirevel.scheduler.TdAppScheduler;
import mirevel.service.SqnService;
import mirevel.util.ResourceLocator;
import standin.OracleStandIn;

/**
 * Does the platform's part, and no more: opens the database, configures a ReconciliationService
 * under a PROGRAMID, makes a running app with one task, and loads this module, whose scheduler
 * then runs the task on its cron. The task does what a flow would. Settings: a properties file.
 */
public final class ChkExample {

    private ChkExample() {
    }

    public static void main(String[] args) throws Exception {
        // A Reader with UTF-8 is used because Properties.load(InputStream) would read the file as
        // ISO-8859-1. A missing args[0] throws ArrayIndexOutOfBoundsException.
        Properties settings = new Properties();
        try (Reader in = Files.newBufferedReader(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            settings.load(in);
        }
        OracleStandIn db = database("example");
        db.runScript(Files.readString(Paths.get(settings.getProperty("script"))));
        String tblA = settings.getProperty("tblA");
        String tblB = settings.getProperty("tblB");
        String programId = settings.getProperty("PROGRAMID");
        // Prototype keeps the Supplier, so each lookup under programId builds a fresh service. A
        // missing or non-numeric chkMax makes parseInt throw NumberFormatException before anything
        // is scheduled.
        Context.getPrototype().define(programId, service(tblA, tblB, settings.getProperty("checkSql"),
                settings.getProperty("keyFields"), Integer.parseInt(settings.getProperty("chkMax"))));

        // The same absolute root feeds the app's ServerImpl and LogFactory and the scheduler's
        // ResourceLocator, and the trace search below walks root/trc/<app name>.
        String root = Paths.get("target", "chk-example").toAbsolutePath().toString();
        ExampleApp app = app("CHKAPP", true, Stage.PRODUCT, root, db);
        FlowTask task = new FlowTask(programId, settings.getProperty("PARAMES"), settings.getProperty("ACTDATE"));
        task.setCronExpression(settings.getProperty("cron"));
        // The task goes into the app's TdTaskBean map before loadScheduler is called, the same
        // order the module tests use.
        app.getMapInstance(TdTaskBean.class).put("daily", task);
        Context.enter(app);
        new TdAppChkModule().loadScheduler(null, new ServiceContainer(), new ResourceLocator(root));
        // The latch is released only at the end of a completed run. If the task throws, or the
        // cron does not fire within five minutes, this ends in IllegalStateException.
        if (!task.done.await(5, TimeUnit.MINUTES)) {
            throw new IllegalStateException("the task did not run");
        }

        try (Connection conn = db.getConnection(); Statement stmt = conn.createStatement()) {
            // Names are built by concatenation: with tblA CHKA and tblB CHKB they are CHKA_SUC,
            // CHKB_SUC, CHKACHKB_ERR and CHKACHKB_SUS.
            for (String table : new String[] {tblA + "_SUC", tblB + "_SUC", tblA + tblB + "_ERR", tblA + tblB + "_SUS"}) {
                System.out.println(table + ":");
                try (ResultSet rs = stmt.executeQuery("SELECT * FROM " + table)) {
                    while (rs.next()) {
                        StringBuilder row = new StringBuilder("  ");
                        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                            row.append(rs.getMetaData().getColumnName(i)).append('=').append(rs.getString(i)).append(' ');
                        }
                        System.out.println(row.toString().stripTrailing());
                    }
                }
            }
        }
        // Files.walk descends into subfolders because the trace sits in dated folders below
        // trc/<app name>, as ReconciliationAtcTest shows. It throws NoSuchFileException if that
        // folder does not exist.
        try (Stream<Path> files = Files.walk(Paths.get(root, "trc", app.getName()))) {
            files.filter(f -> f.getFileName().toString().equals(programId + "-" + task.recId + "-" + task.startTime + ".sql"))
                    .forEach(f -> System.out.println("SQL trace file: " + f));
        }
    }

    /** The Oracle stand-in, named, with the module's CHKSTS schema. */
    public static OracleStandIn database(String name) throws IOException, SQLException {
        OracleStandIn db = new OracleStandIn(name);
        // CHKSTS.sql is read from ReconciliationAtc's package on the classpath. If it is absent,
        // getResourceAsStream returns null and readAllBytes throws NullPointerException.
        try (InputStream schema = ReconciliationAtc.class.getResourceAsStream("CHKSTS.sql")) {
            db.runScript(new String(schema.readAllBytes(), StandardCharsets.UTF_8));
        }
        return db;
    }

    /** The ReconciliationService as the platform configures it under a PROGRAMID: a new one a call. */
    public static Supplier<ReconciliationService> service(String tblA, String tblB, String checkSql, String keyFields, int chkMax) {
        // Each get() builds and configures a new service, so no state from one run carries into
        // the next.
        return () -> {
            ReconciliationService service = new ReconciliationService();
            service.setTblA(tblA);
            service.setTblB(tblB);
            service.setCheckSql(checkSql);
            service.setKeyFields(keyFields);
            service.setChkMax(chkMax);
            return service;
        };
    }

    /** An app as the platform makes one: its stage, files under root, database and services. */
    public static ExampleApp app(String name, boolean running, Stage stage, String root, DataSource db)
            throws SchedulerException {
        // AbstractApp maps each exact type to one instance, so lookups must use these same
        // classes. The app's name also names its TdAppScheduler.
        ExampleApp app = new ExampleApp(name, running);
        app.setInstance(Stage.class, stage);
        app.setInstance(DataSource.class, db);
        app.setInstance(ServerImpl.class, new ServerImpl(new ResourceLocator(root)));
        app.setInstance(InjectorProvider.class, new InjectorProvider());
        app.setInstance(LogFactory.class, new LogFactory(root));
        app.setInstance(SqnService.class, new SqnService());
        app.setInstance(TdAppScheduler.class, new TdAppScheduler(name));
        return app;
    }

    public static final class ExampleApp extends AbstractApp {

        private final String name;
        private final boolean running;

        ExampleApp(String name, boolean running) {
            this.name = name;
            this.running = running;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean isRunning() {
            return running;
        }
    }

    /** The flow, once: a control record, a run before and after A and B are ready, its state. */
    static final class FlowTask extends TdTaskBean {

        /**
         * Counted down once, at the end of the first completed run; main waits on it and run
         * checks it to skip later fires.
         */
        final CountDownLatch done = new CountDownLatch(1);
        private final String programId;
        private final String parames;
        private final String actDate;
        /**
         * Written on the scheduler's thread and read by main for the trace file name.
         */
        volatile String recId;
        volatile String startTime;

        FlowTask(String programId, String parames, String actDate) {
            this.programId = programId;
            this.parames = parames;
            this.actDate = actDate;
        }

        @Override
        public String getPrefixLogName() {
            return "CHK";
        }

        @Override
        public void run() {
            // The cron may fire again after the flow has finished; once the latch is at zero,
            // those fires return without touching the database.
            if (done.getCount() == 0) {
                return;
            }
            // Context is per thread, so the scheduler's thread must have the app entered.
            // getInstance returns the app itself because it is an AbstractApp.
            String appName = Context.getInstance(AbstractApp.class).getName();
            // Both file statuses start at 1, so the next callReconciliationService finds A and B
            // not ready. In ReconciliationAtcTest that case returns -3 and leaves CHKPROSTS at 1.
            ReconciliationAtc.insertChkSts(programId, parames, actDate, "1", "1", "1", appName);
            // insertChkSts leaves the new record's RECID in this thread's Etf.
            recId = Etf.getChildValue("RECID");
            System.out.println("control record " + recId + " inserted, A and B not ready");
            System.out.println("callReconciliationService: " + ReconciliationAtc.callReconciliationService(parames, actDate));
            // Setting both statuses to 2 lets the next call reconcile; in the tests it then
            // returns 0 and CHKPROSTS becomes 3.
            ReconciliationAtc.UpdateChkSts(recId, programId, parames, actDate, "2", "2", "1", appName);
            System.out.println("A and B ready; callReconciliationService: " + ReconciliationAtc.callReconciliationService(parames, actDate));
            // SelectChkSts loads the record's columns into Etf; STARTTIME ends the trace file's
            // name.
            ReconciliationAtc.SelectChkSts(recId);
            startTime = Etf.getChildValue("STARTTIME");
            System.out.println("CHKPROSTS=" + Etf.getChildValue("CHKPROSTS") + " STARTTIME=" + startTime
                    + " ENDTIME=" + Etf.getChildValue("ENDTIME"));
            // Counted down last, so main waits until recId and startTime are set.
            done.countDown();
        }
    }
}
