/*
 * Each test gets a database named after its method, filled from example/sample.sql, and an entered
 * app. A seeded DBUtil gives DB.getConnection one connection for the whole test. Two programs are
 * configured: RUN reconciles CHKA against CHKB on SERIALNO with chkMax 1, and BROKEN names a table
 * that does not exist. The tests cover the control record's insert, select and update, the return
 * codes of callReconciliationService, and the rows it writes.
 */
package mirevel.chk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestName;

import mirevel.chk.example.ChkExample;
import mirevel.context.Context;
import mirevel.core.Stage;
import mirevel.db.DBUtil;
import mirevel.engine.context.DB;
import mirevel.engine.context.Etf;
import mirevel.log.Loggers;
import standin.OracleStandIn;

/** The flows' calls, in an entered app with a DBUtil seeded, as the scheduled item prepares them. */
public class ReconciliationAtcTest {

    /**
     * The PARAMES value by which callReconciliationService finds the control record; a value with
     * no record returns -2.
     */
    private static final String DAY = "Reconciliation.ACTDATE='20261211'";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public TestName name = new TestName();

    private String root;
    private DBUtil db;

    @Before
    public void enterApp() throws Exception {
        OracleStandIn oracle = ChkExample.database(name.getMethodName());
        oracle.runScript(Files.readString(Paths.get("example", "sample.sql")));
        root = folder.getRoot().getPath();
        Context.enter(ChkExample.app(name.getMethodName(), true, Stage.PRODUCT, root, oracle));
        db = new DBUtil(oracle, Loggers.consoleLogger("test", "INFO"));
        // Seeding puts the DBUtil in this thread's Context, where DB.getConnection and rows() find
        // it; exitApp closes the connection.
        Context.seed(DBUtil.class, db);
        Context.getPrototype().define("RUN", ChkExample.service("CHKA", "CHKB", "CHKA.SERIALNO=CHKB.SERIALNO", "SERIALNO|AMOUNT", 1));
        Context.getPrototype().define("BROKEN", ChkExample.service("NOSUCH", "CHKB", "NOSUCH.SERIALNO=CHKB.SERIALNO", "SERIALNO", 1));
    }

    @After
    public void exitApp() throws Exception {
        db.close();
        // exit also drops the seeded Etf and Err, so the next test starts with no flow values or
        // errors.
        Context.exit();
    }

    private String insert(String program, String aSts, String bSts) {
        // Asserting 0 checks the insert succeeded; the new RECID is then read from Etf.
        assertEquals(0, ReconciliationAtc.insertChkSts(program, DAY, "20261211", aSts, bSts, "1", name.getMethodName()));
        return Etf.getChildValue("RECID");
    }

    private String state(String recId) {
        assertEquals(0, ReconciliationAtc.SelectChkSts(recId));
        return Etf.getChildValue("CHKPROSTS");
    }

    /**
     * Each row becomes its columns joined by spaces, and a SQL NULL shows as "null". For example,
     * A's S003 with no B side reads "S003 null 1 null". Only the statement and result set are
     * closed, never the shared connection.
     */
    private static List<String> rows(String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (PreparedStatement stmt = DB.getConnection().prepareStatement(sql); ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.add(rs.getString(i));
                }
                rows.add(String.join(" ", row));
            }
        }
        return rows;
    }

    @Test
    public void controlRecordIsInsertedSelectedAndUpdated() {
        String recId = insert("RUN", "1", "0");
        assertEquals("1", state(recId));
        assertEquals("RUN", Etf.getChildValue("PROGRAMID"));
        assertEquals("0", Etf.getChildValue("BFILSTS"));

        // Updating changes ACTDATE and AFILSTS but leaves CHKPROSTS at 1.
        assertEquals(0, ReconciliationAtc.UpdateChkSts(recId, "RUN", DAY, "20261212", "2", "2", "1", "app"));
        assertEquals("1", state(recId));
        assertEquals("20261212", Etf.getChildValue("ACTDATE"));
        assertEquals("2", Etf.getChildValue("AFILSTS"));
        // A second insert for the same program gets a different RECID.
        assertNotEquals(recId, insert("RUN", "1", "1"));

        // An unknown RECID makes both select and update return -1.
        assertEquals(-1, ReconciliationAtc.SelectChkSts("999"));
        assertEquals(-1, ReconciliationAtc.UpdateChkSts("999", "RUN", DAY, "20261211", "2", "2", "1", "app"));
    }

    @Test
    public void runMatchesAAgainstBAndRetriesSuspenseUpToChkMax() throws Exception {
        String suspense = "SELECT CHKASERIALNO, CHKBSERIALNO, CHKATIMES, CHKBTIMES FROM CHKACHKB_SUS"
                + " ORDER BY COALESCE(CHKASERIALNO, CHKBSERIALNO)";
        String recId = insert("RUN", "1", "1");
        // -3 while either file status is not 2: first 1 and 1, then 2 and 1. The record's state
        // stays 1 throughout.
        assertEquals(-3, ReconciliationAtc.callReconciliationService(DAY, "20261211"));
        ReconciliationAtc.UpdateChkSts(recId, "RUN", DAY, "20261211", "2", "1", "1", name.getMethodName());
        assertEquals(-3, ReconciliationAtc.callReconciliationService(DAY, "20261211"));
        assertEquals("1", state(recId));
        assertEquals(-2, ReconciliationAtc.callReconciliationService("Reconciliation.ACTDATE='20000101'", "20261211"));

        ReconciliationAtc.UpdateChkSts(recId, "RUN", DAY, "20261211", "2", "2", "1", name.getMethodName());
        // With both statuses at 2 the run returns 0, moves CHKPROSTS to 3 and sets STARTTIME and
        // ENDTIME.
        assertEquals(0, ReconciliationAtc.callReconciliationService(DAY, "20261211"));
        assertEquals("3", state(recId));
        String start = Etf.getChildValue("STARTTIME");
        assertNotNull(start);
        assertNotNull(Etf.getChildValue("ENDTIME"));
        // From the sample rows: S001 matches on both sides and goes to each SUC table. S002
        // differs in amount (250.00 against 205.00) and goes to ERR. S003, only in A, and S004,
        // only in B, go to suspense with a try count of 1.
        assertEquals(Arrays.asList("S001"), rows("SELECT SERIALNO FROM CHKA_SUC"));
        assertEquals(Arrays.asList("S001"), rows("SELECT SERIALNO FROM CHKB_SUC"));
        assertEquals(Arrays.asList("S002 250.00 205.00"), rows("SELECT CHKASERIALNO, CHKAAMOUNT, CHKBAMOUNT FROM CHKACHKB_ERR"));
        assertEquals(Arrays.asList("S003 null 1 null", "null S004 null 1"), rows(suspense));
        // Trace path: trc/<app>/ then the first six characters of STARTTIME, then the next two,
        // then RUN-<recId>-<start>.sql.
        Path trace = Paths.get(root, "trc", name.getMethodName(), start.substring(0, 6), start.substring(6, 8),
                "RUN-" + recId + "-" + start + ".sql");
        // The traced SQL full-joins a CHKB table named by the RECID with a _TEMP suffix.
        assertTrue(trace.toString(), Files.readString(trace).contains(" FULL JOIN CHKB" + recId + "_TEMP ON "));

        // another day's run leaves this day's suspense rows and their counts as they are
        String nextDay = "Reconciliation.ACTDATE='20261212'";
        assertEquals(0, ReconciliationAtc.insertChkSts("RUN", nextDay, "20261212", "2", "2", "1", name.getMethodName()));
        assertEquals(0, ReconciliationAtc.callReconciliationService(nextDay, "20261212"));
        assertEquals(Arrays.asList("S003 null 1 null", "null S004 null 1"), rows(suspense));

        // the one-sided rows are not delivered again: their second try puts them past chkMax
        try (Statement stmt = DB.getConnection().createStatement()) {
            // After these deletes only serials present in both tables remain, so S003 and S004 are
            // no longer delivered.
            stmt.executeUpdate("DELETE FROM CHKA WHERE SERIALNO NOT IN (SELECT SERIALNO FROM CHKB)");
            stmt.executeUpdate("DELETE FROM CHKB WHERE SERIALNO NOT IN (SELECT SERIALNO FROM CHKA)");
        }
        insert("RUN", "2", "2");
        assertEquals(0, ReconciliationAtc.callReconciliationService(DAY, "20261211"));
        // Exactly three ERR rows are expected, one per serial.
        assertEquals(Arrays.asList("S002 S002", "S003 null", "null S004"), rows(
                "SELECT CHKASERIALNO, CHKBSERIALNO FROM CHKACHKB_ERR ORDER BY COALESCE(CHKASERIALNO, CHKBSERIALNO)"));
        assertEquals(Arrays.asList(), rows("SELECT * FROM CHKACHKB_SUS"));
    }

    @Test
    public void failedServiceMarksTheRecordFailed() {
        String recId = insert("BROKEN", "2", "2");
        // BROKEN's table NOSUCH does not exist, so the service fails: the call returns -1 and
        // CHKPROSTS becomes 4.
        assertEquals(-1, ReconciliationAtc.callReconciliationService(DAY, "20261211"));
        assertEquals("4", state(recId));
    }
}
