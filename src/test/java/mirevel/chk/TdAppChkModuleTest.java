/*
 * Each test builds a database and app under its own name, adds a TASKRUN table, registers RowTasks
 * as task0, task1 and so on, enters the app and calls loadScheduler with no ResourceLocator.
 * Quartz runs the tasks on its own threads, and each RowTask's latch tells the test that it ran.
 * The tests cover a task run inside its app with a trace file, the skip of an app that is not
 * running, and errors from a bad cron or log level reported through Err.
 */
package mirevel.chk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import mirevel.app.IApp;
import mirevel.chk.example.ChkExample;
import mirevel.chk.example.ChkExample.ExampleApp;
import mirevel.context.Context;
import mirevel.core.Stage;
import mirevel.core.impl.ServiceContainer;
import mirevel.engine.context.DB;
import mirevel.engine.context.Err;
import standin.OracleStandIn;

/** Tasks scheduled by loadScheduler alone, and run by Quartz. */
public class TdAppChkModuleTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private OracleStandIn oracle;

    /** Writes a row with its app's name through the transaction's connection. */
    static final class RowTask extends TdTaskBean {

        /**
         * Counted down only after the row was written, so a count of 1 means run never completed.
         */
        final CountDownLatch ran = new CountDownLatch(1);

        RowTask(String cron) {
            // In Quartz's six-field form, "* * * * * ?" fires every second.
            setCronExpression(cron);
        }

        @Override
        public String getPrefixLogName() {
            return "COMM";
        }

        @Override
        public void run() {
            // The app built by ChkExample.app holds no DBUtil. So this works only when the running
            // thread's Context has one seeded.
            try (PreparedStatement stmt = DB.getConnection().prepareStatement("INSERT INTO TASKRUN VALUES (?)")) {
                // Context.getInstance returns the entered app itself, since it is an IApp.
                stmt.setString(1, Context.getInstance(IApp.class).getName());
                stmt.executeUpdate();
            } catch (SQLException e) {
                // run declares no checked exception, so SQLException is wrapped; the latch is then
                // never counted down.
                throw new IllegalStateException(e);
            }
            ran.countDown();
        }
    }

    private ExampleApp load(String appName, boolean running, RowTask... tasks) throws Exception {
        oracle = ChkExample.database(appName);
        oracle.runScript("CREATE TABLE TASKRUN (APPNAME VARCHAR2(20))");
        ExampleApp app = ChkExample.app(appName, running, Stage.PRODUCT, folder.getRoot().getPath(), oracle);
        for (int i = 0; i < tasks.length; i++) {
            // The key's index is the suffix of the trace name checked below: task0 gives
            // COMM0000000000001_task0.trc.
            app.getMapInstance(TdTaskBean.class).put("task" + i, tasks[i]);
        }
        Context.enter(app);
        // Tasks must already be in the map here. Files land under the folder root through the
        // LogFactory and ServerImpl that ChkExample.app set up.
        new TdAppChkModule().loadScheduler(null, new ServiceContainer(), null);
        return app;
    }

    @After
    public void exitApp() {
        Context.exit();
    }

    @Test
    public void scheduledTaskRunsInsideItsAppWithATraceNamedByItsLogName() throws Exception {
        RowTask task = new RowTask("* * * * * ?");
        load("scheduled", true, task);
        assertTrue(task.ran.await(10, TimeUnit.SECONDS));
        try (Connection conn = oracle.getConnection();
                ResultSet rs = conn.createStatement().executeQuery("SELECT APPNAME FROM TASKRUN")) {
            assertTrue(rs.next());
            assertEquals("scheduled", rs.getString(1));
        }
        // The trace name is the task's prefix log name, a number and the task's map key.
        assertTrue(Files.exists(Paths.get(folder.getRoot().getPath(), "trc", "COMM0000000000001_task0.trc")));
    }

    @Test
    public void taskOfAnAppNotRunningIsSkippedWithAWarning() throws Exception {
        RowTask task = new RowTask("* * * * * ?");
        load("stopped", false, task);
        // The warning goes to today's COMM_yyyyMMdd.log. The loop polls up to 100 times at 100 ms,
        // about ten seconds.
        Path log = Paths.get(folder.getRoot().getPath(), "log", "COMM_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log");
        for (int i = 0; i < 100 && !(Files.exists(log) && Files.readString(log).contains("[stopped]不在运行态")); i++) {
            Thread.sleep(100);
        }
        assertTrue(Files.readString(log).contains("[stopped]不在运行态"));
        assertEquals(1, task.ran.getCount());
    }

    @Test
    public void badCronAndBadLogLevelAreReportedThroughErr() throws Exception {
        RowTask bad = new RowTask("not a cron");
        RowTask good = new RowTask("* * * * * ?");
        load("badcron", true, bad, good);
        // loadScheduler runs on the test thread, so the bad cron's error lands in this thread's
        // Err. The good task is still scheduled and runs.
        assertTrue(Err.getErrors().toString(), Err.getErrors().get(0).contains("Cron Expression"));
        assertTrue(good.ran.await(10, TimeUnit.SECONDS));
        assertEquals(1, bad.ran.getCount());

        TdSchedulerChkItem item = new TdSchedulerChkItem();
        item.setLog_level("debug");
        // The uppercase value is rejected with a second Err entry, and the field keeps "debug", as
        // the reflective read confirms.
        item.setLog_level("TRACE");
        assertEquals("日志级别参数配置不正确", Err.getErrors().get(1));
        Field level = TdSchedulerChkItem.class.getDeclaredField("log_level");
        level.setAccessible(true);
        assertEquals("debug", level.get(item));
    }
}
