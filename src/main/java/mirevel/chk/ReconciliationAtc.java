/*
 * Keeps the CHKSTS reconciliation control table and drives one reconciliation run from it.
 * insertChkSts creates a row whose id comes from SEQ_CHKSTS_ID and puts that id into Etf as RECID.
 * callReconciliationService goes on only when both the A and B status columns are "2". It finds
 * the row with CHKPROSTS "1" for the current app, batch and date, and marks it "2" with a start
 * time. It then runs the ReconciliationService named by PROGRAMID and records "3" on success or
 * "4" otherwise, with an end time. Methods report through int codes and log SQL errors rather than
 * throwing, except updateChk, which rethrows.
 */
package mirevel.chk;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.inject.Named;

import mirevel.app.IApp;
import mirevel.context.Context;
import mirevel.core.impl.ServerImpl;
import mirevel.engine.context.DB;
import mirevel.engine.context.Etf;
import mirevel.engine.context.Log;
import mirevel.util.ResourceLocator;

public class ReconciliationAtc {

    /**
     * Timestamp-shaped string held as a constant; nothing in this class reads it.
     */
    private static final String Version = "20121116105916";

    /**
     * 插入对账控制流水。
     * @param ProgramId 对账处理名称
     * @param Parames 当前批次号
     * @param ActDate A表对账所取的起息日
     * @param AFilSts A表生成状态
     * @param BFilSts B表生成状态
     * @param ChkProSts 记录对账处理状态
     * @param appName 工程名
     */
    @Named("InsertChkSts")
    public static int insertChkSts(@Named("ProgramId") String ProgramId,
            @Named("Parames") String Parames, @Named("ActDate") String ActDate,
            @Named("AFilSts") String AFilSts, @Named("BFilSts") String BFilSts,
            @Named("ChkProSts") String ChkProSts, @Named("appName") String appName) {
        Connection conn = null;
        PreparedStatement stmt = null;
        PreparedStatement seqStmt = null;
        ResultSet rs = null;
        try {
            conn = DB.getConnection();
            // The new RECID is taken from the database sequence before the insert, so the same
            // value can both be returned through Etf and bound into the row.
            String sql = "SELECT SEQ_CHKSTS_ID.nextVal FROM dual";
            seqStmt = conn.prepareStatement(sql);
            rs = seqStmt.executeQuery();
            if (rs.next()) {
                // Publishes the id so later steps in the same flow can refer to the new row.
                Etf.setChildValue("RECID", String.valueOf(rs.getInt(1)));
                Log.info("对账控制记录流水ID：" + rs.getInt(1));
                sql = "INSERT INTO CHKSTS (RECID, PROGRAMID, PARAMES, ACTDATE, AFILSTS, BFILSTS, CHKPROSTS,APPNAME) VALUES(?,?,?,?,?,?,?,?)";
                stmt = conn.prepareStatement(sql);
                stmt.setInt(1, rs.getInt(1));
                stmt.setString(2, ProgramId);
                stmt.setString(3, Parames);
                stmt.setString(4, ActDate);
                stmt.setString(5, AFilSts);
                stmt.setString(6, BFilSts);
                stmt.setString(7, ChkProSts);
                stmt.setString(8, appName);
                stmt.executeUpdate();
            } else {
                Log.info("取ID序列失败");
                // An empty sequence result gives -1 without inserting, the same code a
                // SQLException gives, so callers cannot tell the two apart.
                return -1;
            }
        } catch (SQLException e) {
            Log.error(e.toString());
            return -1;
        } finally {
            // The insert statement and the sequence result set are closed here, and the sequence
            // statement separately on the next line.
            DB.close(stmt, rs);
            DB.close(seqStmt, null);
        }
        return 0;
    }

    /**
     * 更新CHKSTS表
     *
     * @param RecId 流水号
     * @param ProgramId 程序名称
     * @param Parames 批号
     * @param ActDate 业务日期
     * @param AFilSts 定义A用户状态
     * @param BFilSts 定义B用户状态
     * @param ChkProSts 记录对账处理状态
     * @param appName 工程名
     */
    @Named("UpdateChkSts")
    public static int UpdateChkSts(@Named("RecId") String RecId,
            @Named("ProgramId") String ProgramId, @Named("Parames") String Parames,
            @Named("ActDate") String ActDate, @Named("AFilSts") String AFilSts,
            @Named("BFilSts") String BFilSts, @Named("ChkProSts") String ChkProSts, @Named("appName") String appName) {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = DB.getConnection();
            // RECID appears twice, as a column to set and in the WHERE clause, and both are bound
            // to the same RecId, so the key itself never changes.
            String sql = "UPDATE CHKSTS SET RECID = ?, PROGRAMID = ?, PARAMES = ?, ACTDATE = ?, AFILSTS = ?, BFILSTS = ?, CHKPROSTS = ?, APPNAME=? WHERE RECID = ?";
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, RecId);
            stmt.setString(2, ProgramId);
            stmt.setString(3, Parames);
            stmt.setString(4, ActDate);
            stmt.setString(5, AFilSts);
            stmt.setString(6, BFilSts);
            stmt.setString(7, ChkProSts);
            stmt.setString(8, appName);
            stmt.setString(9, RecId);
            int num = stmt.executeUpdate();
            Log.info("CHKSTS更新结果：" + num);
            // 0 means at least one row matched RecId; -1 covers both no matching row and a
            // SQLException.
            if (num > 0) {
                return 0;
            } else {
                return -1;
            }
        } catch (SQLException e) {
            Log.error(e.toString());
            return -1;
        } finally {
            DB.close(stmt, null);
        }
    }

    /**
     * 根据对账流水号获取日志对账信息
     */
    @Named("SelectChkSts")
    public static int SelectChkSts(@Named("RecId") String RecId) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = DB.getConnection();
            // Copies the columns of the matching row into Etf fields of the same names; PARAMES is
            // selected but not copied. Returns -1 when no row matches and -2 on a SQLException.
            String sql = "SELECT RECID, PROGRAMID, PARAMES, ACTDATE, AFILSTS, BFILSTS, CHKPROSTS, STARTTIME, ENDTIME FROM CHKSTS WHERE RECID=?";
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, RecId);
            rs = stmt.executeQuery();
            if (rs.next()) {
                Etf.setChildValue("RECID", rs.getString("RECID"));
                Etf.setChildValue("PROGRAMID", rs.getString("PROGRAMID"));
                Etf.setChildValue("ACTDATE", rs.getString("ACTDATE"));
                Etf.setChildValue("AFILSTS", rs.getString("AFILSTS"));
                Etf.setChildValue("BFILSTS", rs.getString("BFILSTS"));
                Etf.setChildValue("CHKPROSTS", rs.getString("CHKPROSTS"));
                Etf.setChildValue("STARTTIME", rs.getString("STARTTIME"));
                Etf.setChildValue("ENDTIME", rs.getString("ENDTIME"));
            } else {
                return -1;
            }
        } catch (SQLException e) {
            Log.error(e.toString());
            return -2;
        } finally {
            DB.close(stmt, null);
        }
        return 0;
    }

    /**
     * 依据控制表各个标志状态判断调用对账处理程序
     *
     * @param PARAMES 批号
     * @param ACTDATE 起始日期
     * @return 处理结果 0:成功，-1:操作失败，-2:找不到记录，-3:A表或B表数据未准备就绪
     */
    @Named("callReconciliationService")
    public static int callReconciliationService(
            @Named("PARAMES") String PARAMES,
            @Named("ACTDATE") String ACTDATE) {
        Log.info("运行callReconciliationService");
        // The app name selects which CHKSTS rows this app may process and names the trace folder
        // below.
        String appName = Context.getInstance(IApp.class).getName();
        Log.info("appName:" + appName);
        //日志路径
        String sqlFilePath = Context.getInstance(ServerImpl.class).
                getInstance(ResourceLocator.class).getRoot();
        // The service receives a folder laid out as root/trc/appName/yyyyMM/dd/, with a trailing
        // separator.
        sqlFilePath += File.separator + "trc" + File.separator + appName;
        // Year, month and day come from one clock read.
        String date = ChkUtil.getTimeStr("yyyyMMdd");
        String year = date.substring(0, 4);
        String month = date.substring(4, 6);
        String day = date.substring(6, 8);
        sqlFilePath += File.separator + year + month + File.separator + day + File.separator;
        Log.info("sqlFilePath:" + sqlFilePath);
        int num = -1;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // One timestamp is taken up front, written as STARTTIME and passed to the service; ENDTIME
        // is read when the service returns.
        String time = ChkUtil.getTimeStr("yyyyMMddHHmmssSSS");
        // SQL fragments passed to updateChk to choose which time column gets the timestamp.
        final String ENDTIME = "ENDTIME=?";
        final String STARTTIME = "STARTTIME=?";
        try {
            conn = DB.getConnection();
            // With auto-commit off, the start marking reaches the database only at the explicit
            // commit below.
            conn.setAutoCommit(false);
            String sql = "SELECT RECID,PROGRAMID,PARAMES,ACTDATE,AFILSTS,BFILSTS,CHKPROSTS FROM CHKSTS WHERE CHKPROSTS=? AND APPNAME=? AND PARAMES=? AND ACTDATE=?";
            stmt = conn.prepareStatement(sql);
            // Only rows whose process status is "1" are picked up, so a row already marked "2",
            // "3" or "4" is not run again by this method.
            stmt.setString(1, "1");
            stmt.setString(2, appName);
            stmt.setString(3, PARAMES);
            stmt.setString(4, ACTDATE);
            rs = stmt.executeQuery();
            // Only the first matching row is processed; any further rows with the same app, batch
            // and date are ignored.
            if (rs.next()) {
                String RecId = rs.getString("RECID");
                String programid = rs.getString("PROGRAMID");
                String parames = rs.getString("PARAMES");
                String afilsts = rs.getString("AFILSTS");
                String bfilsts = rs.getString("BFILSTS");
                String ActDate = rs.getString("ACTDATE");
                // Both status columns must equal "2", otherwise -3 is returned and the row is left
                // untouched. A null status column makes equals throw a NullPointerException, which
                // the RuntimeException handler turns into -1.
                if (!afilsts.equals("2")) {
                    Log.info("A表未准备就绪");
                    return -3;
                } else {
                    Log.info("A表准备就绪");
                }
                if (!bfilsts.equals("2")) {
                    Log.info("B表未准备就绪");
                    return -3;
                } else {
                    Log.info("B表准备就绪");
                }
                // Marks the row as running and stamps STARTTIME before the service is called, then
                // commits.
                updateChk(RecId, "2", programid, parames, ActDate, STARTTIME, time);
                conn.commit();
                ReconciliationService service = Context.getPrototype().
                        getInstance(ReconciliationService.class, programid);
                num = service.execute(parames, RecId, time, sqlFilePath, programid);
                // The service's own return code decides the final status: 0 becomes "3", anything
                // else becomes "4". In both cases ENDTIME is stamped with a fresh time.
                if (num == 0) {
                    Log.info("RECID " + RecId + " 对账成功 更新状态为3", RecId);
                    updateChk(RecId, "3", programid, parames, ActDate, ENDTIME, ChkUtil.getTimeStr("yyyyMMddHHmmssSSS"));
                } else {
                    Log.info("RECID " + RecId + " 对账失败 更新状态为4", RecId);
                    updateChk(RecId, "4", programid, parames, ActDate, ENDTIME, ChkUtil.getTimeStr("yyyyMMddHHmmssSSS"));
                }
            } else {
                Log.info("控制表中没有找到符合对账条件的记录");
                // -2 means no row matched all four conditions.
                num = -2;
            }
        } catch (SQLException e) {
            // An exception from updateChk or the service query ends here as -1. If it happens
            // after the start marking, the row stays at status "2".
            Log.error(e, "操作过程控制表时出错(SQLException)");
            num = -1;
        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.error(e, "RuntimeException");
            num = -1;
        } finally {
            DB.close(stmt, null);
        }
        return num;
    }

    /**
     * 更新控制表状态
     */
    public static void updateChk(String RecId, String sts, String programid, String parames, String ActDate, String stOrEnd, String time) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = DB.getConnection();
            // stOrEnd must be a single "COLUMN=?" fragment such as "STARTTIME=?". Its placeholder
            // becomes parameter 2, which is why time is bound second and RecId third.
            String sql = "UPDATE CHKSTS SET CHKPROSTS = ?, " +
                    stOrEnd +
                    " WHERE RECID=?";
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, sts);
            stmt.setString(2, time);
            stmt.setString(3, RecId);
            int updateNum = stmt.executeUpdate();
            Log.info("更新过程控制表结果：" + updateNum);
        } catch (SQLException e) {
            Log.error(e, "更新过程控制表时发生异常");
            // Rethrown after logging so callReconciliationService's SQLException handler returns
            // -1.
            throw e;
        } finally {
            DB.close(stmt, null);
        }
    }
}
