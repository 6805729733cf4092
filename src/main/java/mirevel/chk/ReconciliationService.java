/*
 * Reconciles two database tables by full-joining filtered copies of them on a configurable
 * condition and sorting each joined row into per-table success tables, a shared error table or a
 * shared suspect table. execute runs a fixed sequence: read both column lists, rebuild Oracle
 * global temporary tables, create missing result tables, then run the row changes under one
 * commit. Unmatched rows wait in the suspect table and rejoin later runs, a per-side TIMES counter
 * rising each time until it exceeds chkMax. Fields carry configuration and per-run state between
 * steps, and every statement is collected into an optional script.
 */
package mirevel.chk;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import mirevel.engine.context.DB;
import mirevel.engine.context.Log;

public class ReconciliationService {
	private static final String Version = "20121119145228";
	/**
	 * Upper bound on a row's TIMES counter; susProcess moves suspect rows whose counter on either
	 * side exceeds it to the error table.
	 */
	private int chkMax = 1;
	private String isSaveSuc = "0"; // 默认不保留每次自平的成功记录表。
	private String isSaveErr = "0";// 默认对账错误记录不保存。
	/**
	 * "0" writes the accumulated SQL script to a file after each run; any other value skips the
	 * file.
	 */
	private String isSQLFile = "0";
	/**
	 * Joined directly to the file name in sqlToFile, so it needs a trailing separator for the file
	 * to land inside the directory.
	 */
	private String sqlFilePath;
	/**
	 * Names of the compared tables; they also prefix column names in the combined tables, so
	 * column AMT of table ORD becomes ORDAMT, and form the names of the result tables such as
	 * ORD_SUC and ORDCUST_SUS.
	 */
	private String tblA;
	private String tblB;
	/**
	 * Join condition written with tblA. and tblB. qualifiers; insertABTempTable rewrites those
	 * qualifiers to the temporary table names.
	 */
	private String checkSql;
	/**
	 * Key columns separated by "|"; a joined row succeeds only when every listed column is equal
	 * on both sides.
	 */
	private String keyFields;
	/**
	 * Row filter in which columns are written as Reconciliation.<column>; the placeholder is
	 * stripped for source and success tables and replaced by a table name for the prefixed tables.
	 */
	private String parames;
	/**
	 * Appended to temporary table names, so runs with different ids use different temporaries
	 * while sharing the permanent result tables.
	 */
	private String RecId;
	/**
	 * Each step appends its statement before executing it, so after a failure the last entry is
	 * the statement that failed.
	 */
	private StringBuffer SQLFileStr = null;
	/**
	 * Filled by columnNameList in ordinal order and reused by every statement builder, so
	 * positional INSERT ... SELECT statements line up with the table layouts.
	 */
	private List<String> columnNameListA = null;
	private List<String> columnNameListB = null;

	public void setIsSQLFile(String isSQLFile) {
		this.isSQLFile = isSQLFile;
	}

	public void setChkMax(int chkMax) {
		this.chkMax = chkMax;
	}

	public void setIsSaveSuc(String isSaveSuc) {
		this.isSaveSuc = isSaveSuc;
	}

	public void setIsSaveErr(String isSaveErr) {
		this.isSaveErr = isSaveErr;
	}

	public void setTblA(String tblA) {
		this.tblA = tblA;
	}

	public void setTblB(String tblB) {
		this.tblB = tblB;
	}

	public void setCheckSql(String checkSql) {
		this.checkSql = checkSql;
	}

	public void setKeyFields(String keyFields) {
		this.keyFields = keyFields;
	}

	/**
	 * Returns 0 on success or -1 after logging and rolling back on any SQLException or
	 * RuntimeException; time and programid only name the script file. The steps depend on each
	 * other's tables: the combined table must exist and be made nullable before the suspect and
	 * error tables are copied from it, and suspect rows must be pulled back into the per-table
	 * temporaries before fresh source rows are joined with them.
	 */
	public int execute(String parames, String RecId, String time,
			String sqlFilePath, String programid) {
		this.sqlFilePath = sqlFilePath;
		this.RecId = RecId;

		Log.info("执行execute");
		this.parames = parames;

		Connection conn = null;
		Statement stmt = null;
		// A fresh buffer per run keeps the script limited to this run's statements.
		this.SQLFileStr = new StringBuffer();
		try {
			conn = DB.getConnection();
			stmt = conn.createStatement();
			Log.info("-------------------------------------准备对账-------------------------------------");
			// Runs first because every later statement builder iterates over the column lists.
			columnNameList(conn);
			// Removes temporaries left by an earlier run with the same RecId, since the CREATE
			// statements that follow would fail on a taken name.
			dropTempTable(conn, stmt);
			createTempTable(conn, stmt);
			createABTempTable(conn, stmt);
			alterColumnNull(conn, stmt);
			createTable(conn, stmt);
			// Auto-commit is switched off only after the table-creating steps, so the commit below
			// and the rollbacks in the handlers group the row deletes, inserts and updates that
			// follow.
			conn.setAutoCommit(false);
			// With isSaveSuc "0", success rows under the current filter are deleted before this
			// run inserts its own.
			if (this.isSaveSuc.equals("0")) {
				clearSucTable(conn, stmt);
			}
			if (this.isSaveErr.equals("0")) {
				clearErrTable(conn, stmt);
			}
			susToTempTable(conn, stmt);// 将用于对账的存疑表数据插入到临时表中。
			Log.info("-------------------------------------开始对账-------------------------------------");
			// Source rows join the suspect rows already placed in the per-table temporaries, so
			// both kinds are matched together.
			insertABToTempTable(conn, stmt);
			insertABTempTable(conn, stmt);
			// Classification relies on SQL null logic: a row with a null key on one side passes
			// neither the equality test for success nor the inequality test for errors, and is
			// picked up only by the IS NULL tests in susToTable.
			sucToTable(conn, stmt);
			errToTable(conn, stmt);
			susToTable(conn, stmt);
			// Runs last so the counters raised by susToTable are in place when rows over chkMax
			// are moved.
			susProcess(conn, stmt);
			Log.info("数据库commit！");
			conn.commit();
			Log.info("-------------------------------------对账结束-------------------------------------");
		} catch (SQLException e) {
			Log.error(e, "");
			if (conn != null) {
				Log.info("数据库回滚！");
				try {
					conn.rollback();
				} catch (SQLException e1) {
					Log.error(e1, "数据库回滚失败！");
				}
			}

			return -1;
		} catch (RuntimeException e) {
			Log.error(e, "");
			if (conn != null) {
				Log.info("数据库回滚！");
				try {
					conn.rollback();
				} catch (SQLException e1) {
					Log.error(e1, "数据库回滚失败！");
				}
			}
			return -1;
		} finally {
			// Runs on success and failure alike, so temporaries are dropped even when the main
			// work threw.
			afterDropTempTable(conn, stmt);
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e1) {
					Log.error(e1, "Statement关闭失败！");
				}
			}
			// Being in the finally block, a failed run still leaves a script ending at the
			// statement that failed.
			if (this.isSQLFile.equals("0")) {
				sqlToFile(time, programid);
			}
		}
		return 0;
	}

	/**
	 * Builds the name as sqlFilePath + programid + "-" + RecId + "-" + time + ".sql"; with
	 * programid P1, RecId 7 and time T the file is P1-7-T.sql. Write errors are only logged and
	 * never reach execute's return value. The writer uses the platform default charset.
	 */
	private void sqlToFile(String time, String programid) {
		Log.info("SQL语句写入文件");
		StringBuffer fileName = new StringBuffer();

		// A failure to create the directory shows up as the FileNotFoundException when the file is
		// opened.
		File file = new File(this.sqlFilePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		fileName.append(this.sqlFilePath).append(programid).append('-')
				.append(this.RecId).append('-').append(time).append(".sql");

		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(fileName.toString())));
			Log.debug(fileName.toString());
			writer.write(this.SQLFileStr.toString());
			writer.flush();
		} catch (FileNotFoundException e) {
			Log.error(e, "SQL语句写入文件时发生FileNotFoundException异常");
		} catch (IOException e) {
			Log.error(e, "SQL语句写入文件时发生IO异常");
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					Log.error(e, "SQL语句写入文件后关闭writer时出错");
				}
			}
		}

	}

	/**
	 * 将中间表中不允许为空的字段设置为允许为空
	 * 
	 * @param conn
	 * @param stmt
	 * @throws SQLException
	 */
	private void alterColumnNull(Connection conn, Statement stmt)
			throws SQLException {
		// The combined table copies its columns from the per-table temporaries, which may carry
		// NOT NULL settings from the source tables; a full join leaves one side null for unmatched
		// rows, so those columns must accept nulls before insertABTempTable runs. With ORDID and
		// CUSTID not null the statement becomes ALTER TABLE ORDCUST7_TEMP MODIFY (ORDID
		// NULL,CUSTID NULL). The suspect and error tables, copied from this table afterwards,
		// inherit the relaxed columns.
		Log.debug("将" + this.tblA + this.tblB + this.RecId
				+ "_TEMP表各字段改为可以为空");
		String sql = "ALTER TABLE " + this.tblA + this.tblB + this.RecId
				+ "_TEMP MODIFY (";
		String sqlTemp;
		ResultSet rs = null;
		int num;
		try {
			sqlTemp = "SELECT * FROM " + this.tblA + this.tblB + this.RecId
					+ "_TEMP";
			rs = stmt.executeQuery(sqlTemp);
			ResultSetMetaData rsmd = rs.getMetaData();
			int numberOfColumns = rsmd.getColumnCount();
			// 获取第i列的isNullable属性
			for (int i = 1; i <= numberOfColumns; i++) {
				if (rsmd.isNullable(i) == ResultSetMetaData.columnNoNulls) {
					sql += rsmd.getColumnName(i) + " NULL,";
				}
			}
			// With no column appended the string still ends with "(", so the early return skips an
			// ALTER with an empty list.
			if (!sql.endsWith(",")) {
				return; // 没有不许为空的字段，无需修改
			}
			// 去除最后面的逗号
			sql = sql.substring(0, sql.length() - 1);
			sql += ")";
			Log.debug("将" + this.tblA + this.tblB + this.RecId
					+ "_TEMP表中不许为空的字段设置为可为空：" + sql);
			this.SQLFileStr.append("\n--将中间临时表中不许为空的字段设置为可为空\n");
			this.SQLFileStr.append(sql).append('\n');
			num = stmt.executeUpdate(sql);
			Log.info("修改" + this.tblA + this.tblB + this.RecId + "_TEMP表结果: "
					+ num);
		} catch (SQLException e) {
			Log.error(e, "修改" + this.tblA + this.tblB + this.RecId
					+ "_TEMP表时出错");
			throw e;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					Log.error(e, "alterColumnNull中关闭rs时出错");
				}
			}
		}
	}

	/**
	 * 根据parames参数把A、B两个表的数据分别插入到两个临时表中
	 * 
	 * @param conn
	 * @param stmt
	 * @throws SQLException
	 */
	private void insertABToTempTable(Connection conn, Statement stmt)
			throws SQLException {
		// Adds the filtered source rows to the per-table temporaries with TIMES 0, next to the
		// suspect rows placed there earlier. The inserts have no column list, so they depend on
		// each temporary holding the source columns in order followed by the TIMES column from
		// createTempTable; the AS aliases do not affect placement.
		Log.info("根据parames参数把A、B两个表的数据分别插入到两个临时表中");
		if (this.parames == null) {
			throw new RuntimeException("parames参数没有初始化");
		}

		if (this.parames.equals("")) {
			throw new RuntimeException("parames参数为空");
		}
		String sqlA = "INSERT INTO ";
		String sqlB = "INSERT INTO ";
		int num;
		sqlA += this.tblA + this.RecId + "_TEMP SELECT ";
		sqlB += this.tblB + this.RecId + "_TEMP SELECT ";

		for (String column : columnNameListA) {
			sqlA += column + " AS " + this.tblA + column + ",";
		}

		for (String column : columnNameListB) {
			sqlB += column + " AS " + this.tblB + column + ",";
		}
		// Stripping the placeholder turns a filter such as Reconciliation.DT='X' into DT='X',
		// naming the source tables' own columns.
		String para = this.parames.replace("Reconciliation.", "");
		sqlA += "0 AS " + this.tblA + "TIMES FROM " + this.tblA + " WHERE "
				+ para;
		sqlB += "0 AS " + this.tblB + "TIMES FROM " + this.tblB + " WHERE "
				+ para;
		Log.debug(sqlA);
		Log.debug(sqlB);
		try {
			this.SQLFileStr.append("\n--将要对账的数据插入到临时表中\n");
			this.SQLFileStr.append(sqlA).append('\n');
			num = stmt.executeUpdate(sqlA);
			Log.info("插入" + this.tblA + this.RecId + "_TEMP表结果：" + num);
			this.SQLFileStr.append("\n--将要对账的数据插入到临时表中\n");
			this.SQLFileStr.append(sqlB).append('\n');
			num = stmt.executeUpdate(sqlB);
			Log.info("插入" + this.tblB + this.RecId + "_TEMP表结果：" + num);
		} catch (SQLException e) {
			Log.error(e, "向临时表" + this.tblA + this.RecId + "_TEMP或" + this.tblB
					+ this.RecId + "_TEMP插入数据时出错");
			throw e;
		}

	}

	/**
	 * 创建中间对账临时表（两表合一）
	 * 
	 * @param conn
	 * @param stmt
	 * @throws SQLException
	 */
	private void createABTempTable(Connection conn, Statement stmt)
			throws SQLException {
		// Both per-table temporaries are still empty here, so this takes only the column layout:
		// prefixed A columns, A's TIMES, prefixed B columns, B's TIMES. The suspect table copies
		// this layout with SELECT *, and the positional inserts in susToTable depend on it.
		String full_join_sql = "CREATE GLOBAL TEMPORARY TABLE " + this.tblA
				+ this.tblB + RecId + "_TEMP AS SELECT ";
		for (String field : this.columnNameListA) {
			full_join_sql += this.tblA + this.RecId + "_TEMP" + "." + field
					+ " AS " + this.tblA + field + ",";
		}
		full_join_sql += this.tblA + this.RecId + "_TEMP." + this.tblA
				+ "TIMES,";
		for (String field : this.columnNameListB) {
			full_join_sql += this.tblB + this.RecId + "_TEMP" + "." + field
					+ " AS " + this.tblB + field + ",";
		}
		full_join_sql += this.tblB + this.RecId + "_TEMP." + this.tblB
				+ "TIMES";
		full_join_sql += " FROM " + this.tblA + this.RecId + "_TEMP, "
				+ this.tblB + this.RecId + "_TEMP";
		Log.debug("生成" + this.tblA + this.tblB + this.RecId + "_TEMP" + "表的SQL语句："
				+ full_join_sql);
		int num;
		try {
			this.SQLFileStr.append("\n--创建中间临时表\n");
			this.SQLFileStr.append(full_join_sql).append('\n');

			num = stmt.executeUpdate(full_join_sql);
			Log.info("创建中间临时表执行结果: " + num);

		} catch (SQLException e) {
			Log.error(e, "创建中间临时表" + this.tblA + this.tblB + this.RecId
					+ "_TEMP时出错");
			throw e;
		}
	}

	/**
	 * 对存疑表的统计和处理
	 * 
	 * @param conn
	 * @param stmt
	 * @throws RuntimeException
	 * @throws SQLException
	 */
	private void susProcess(Connection conn, Statement stmt)
			throws RuntimeException, SQLException {
		// Copies suspect rows whose TIMES on either side exceeds chkMax into the error table
		// without the TIMES columns, then deletes the same rows; the insert must run first or the
		// rows would be lost. With chkMax 1, a row unmatched on its first run gets TIMES 1 and
		// stays; unmatched again, it reaches 2 and moves. The condition covers every suspect row,
		// not only those under parames.
		Log.info("存疑表的处理");
		String sql;
		int num;
		sql = "INSERT INTO " + this.tblA + this.tblB + "_ERR SELECT ";

		for (String column : columnNameListA) {
			sql += this.tblA + column + ",";
		}
		for (String column : columnNameListB) {
			sql += this.tblB + column + ",";
		}
		// 去除最后面的逗号
		sql = sql.substring(0, sql.length() - 1);

		sql += " FROM " + this.tblA + this.tblB + "_SUS WHERE "
				+ this.tblA + "TIMES>"
				+ this.chkMax + " OR " + this.tblB
				+ "TIMES>" + this.chkMax;
		Log.debug("处理存疑表SQL:" + sql);

		String sql_del = "DELETE FROM " + this.tblA + this.tblB
				+ "_SUS WHERE " + this.tblA
				+ "TIMES>" + this.chkMax + " OR "
				+ this.tblB + "TIMES>"
				+ this.chkMax;
		Log.debug("处理存疑表SQL:" + sql_del);
		try {
			this.SQLFileStr.append("\n--将超过最大对账次数的存疑记录插入到错误表中\n");
			this.SQLFileStr.append(sql).append('\n');
			num = stmt.executeUpdate(sql);
			Log.info("处理存疑表(超过" + this.chkMax + "的记录次转存至错误表)结果: " + num);

			this.SQLFileStr.append("\n--删除存疑表中超过最大对账次数的记录\n");
			this.SQLFileStr.append(sql_del).append('\n');
			num = stmt.executeUpdate(sql_del);
			Log.info("删除转存过的记录结果：" + num);
		} catch (SQLException e) {
			Log.error(e, "处理存疑表时出错");
			throw e;
		}
	}

	/**
	 * 创建对账成功表、错账表、存疑表
	 * 
	 * @param conn
	 * @param stmt
	 * @throws SQLException
	 */
	private void createTable(Connection conn, Statement stmt)
			throws SQLException {
		// Creates only the missing result tables; success tables copy the source layouts while the
		// suspect and error tables copy the combined temporary, so this runs after
		// createABTempTable and alterColumnNull.
		Log.info("检查永久表是否存在并创建");
		// 检查两个表是否存在
		String aSuc = this.tblA + "_SUC";
		String bSuc = this.tblB + "_SUC";
		String abSus = this.tblA + this.tblB + "_SUS";
		String abErr = this.tblA + this.tblB + "_ERR";

		boolean istbla = existsTable(conn, aSuc);
		boolean istblb = existsTable(conn, bSuc);
		// True when exactly one success table exists; the pair is created together, so that state
		// aborts the run.
		if (istbla ^ istblb) {
			Log.debug("表" + aSuc + "与" + bSuc + "存在状态不同");
			throw new RuntimeException("表" + aSuc + "与" + bSuc + "存在状态不同");
		} else if (istbla && istblb) {
			Log.debug("表" + aSuc + "与" + bSuc + "都存在。");
		} else {
			createSucTable(conn, stmt);
		}
		boolean issus = existsTable(conn, abSus);
		if (issus) {
			Log.info("存疑表" + abSus + "存在");
		} else {
			createSusTable(conn, stmt);
		}
		boolean iserr = existsTable(conn, abErr);
		if (iserr) {
			Log.info("错账表" + abErr + "存在");
		} else {
			createErrTable(conn, stmt, abErr);
		}
	}

	/**
	 * 创建错账表
	 * 
	 * @param conn
	 * @param stmt
	 * @param abErr
	 * @throws SQLException
	 */
	private void createErrTable(Connection conn, Statement stmt, String abErr)
			throws SQLException {
		Log.info("创建错帐表");
		int num;
		// Takes the prefixed columns of both sides without the TIMES columns, and WHERE 1=2 keeps
		// the new table empty.
		String sql = "CREATE TABLE " + this.tblA + this.tblB + "_ERR AS SELECT ";
		for (String column : columnNameListA) {
			sql += this.tblA + column + ",";
		}
		for (String column : columnNameListB) {
			sql += this.tblB + column + ",";
		}
		// 去除最后面的逗号
		sql = sql.substring(0, sql.length() - 1);

		sql += " FROM " + this.tblA + this.tblB + RecId + "_TEMP WHERE 1=2";
		Log.debug("创建错账表的SQL语句：" + sql);
		try {
			this.SQLFileStr.append("\n--创建对账错误表\n");
			this.SQLFileStr.append(sql).append('\n');
			num = stmt.executeUpdate(sql);
			Log.info("创建错账表结果: " + num);
		} catch (SQLException e) {
			Log.error(e, "创建错账表时出错");
			throw e;
		}
	}

	/**
	 * 创建存疑表
	 * 
	 * @param conn
	 * @param stmt
	 * @throws SQLException
	 */
	private void createSusTable(Connection conn, Statement stmt)
			throws SQLException {
		Log.info("创建存疑表：" + this.tblA + this.tblB + "_SUS");
		int num;
		// SELECT * gives the suspect table the combined temporary's full layout including both
		// TIMES columns.
		String sql = "CREATE TABLE " + this.tblA + this.tblB
				+ "_SUS AS SELECT * FROM " + this.tblA + this.tblB + RecId
				+ "_TEMP WHERE 1=2";
		Log.debug("创建存疑表语句：" + sql);
		try {
			this.SQLFileStr.append("\n--创建创建存疑表\n");
			this.SQLFileStr.append(sql).append('\n');
			num = stmt.executeUpdate(sql);
			Log.info("创建" + this.tblA + "_SUC表结果: " + num);
		} catch (SQLException e) {
			Log.error(e, "记录对账成功记录时出错");
			throw e;
		}
	}

	/**
	 * 创建成功表
	 * 
	 * @param conn
	 * @param stmt
	 * @throws SQLException
	 */
	private void createSucTable(Connection conn, Statement stmt)
			throws SQLException {
		Log.info("创建" + this.tblA + "_SUC与" + this.tblB + "_SUC" + "表。");
		int num;
		// Each success table is an empty copy of its source, so sucToTable must alias the prefixed
		// columns back to the original names in the same order.
		String Asuc_sql = "CREATE TABLE " + this.tblA
				+ "_SUC AS SELECT * FROM " + this.tblA + " WHERE 1=2";
		String Bsuc_sql = "CREATE TABLE " + this.tblB
				+ "_SUC AS SELECT * FROM " + this.tblB + " WHERE 1=2";
		Log.debug("Asuc_sql: " + Asuc_sql);
		Log.debug("Bsuc_sql: " + Bsuc_sql);
		try {
			this.SQLFileStr.append("\n--创建").append(this.tblA)
					.append("表对应的对账成功表").append('\n');
			this.SQLFileStr.append(Asuc_sql).append('\n');
			num = stmt.executeUpdate(Asuc_sql);
			Log.info("创建" + this.tblA + "_SUC表结果: " + num);

			this.SQLFileStr.append("\n--创建").append(this.tblB)
					.append("表对应的对账成功表").append('\n');
			this.SQLFileStr.append(Bsuc_sql).append('\n');
			num = stmt.executeUpdate(Bsuc_sql);
			Log.info("创建" + this.tblB + "_SUC表结果: " + num);

		} catch (SQLException e) {
			Log.error(e, "记录对账成功记录时出错");
			throw e;
		}

	}

	/**
	 * A、B表的临时表（仅含单表）
	 * 
	 * @param conn
	 * @param stmt
	 * @throws SQLException
	 * @throws RuntimeException
	 */
	private void createTempTable(Connection conn, Statement stmt)
			throws SQLException, RuntimeException {
		// Each per-table temporary is an empty copy of its source with a TIMES column NUMBER(5,0)
		// defaulting to 0; ALTER TABLE ADD appends it after the source columns, as the positional
		// inserts expect. A is handled fully before B, so a failure on B leaves A's temporary for
		// the next dropTempTable.
		Log.info("创建临时表");
		if (this.parames == null) {
			throw new RuntimeException("parames参数没有初始化");
		}

		if (this.parames.equals("")) {
			throw new RuntimeException("parames参数为空");
		}
		String sqlA = "CREATE GLOBAL TEMPORARY TABLE ";
		String sqlB = "CREATE GLOBAL TEMPORARY TABLE ";
		int num;
		sqlA += this.tblA + this.RecId + "_TEMP AS SELECT * FROM ";
		sqlA += this.tblA + " WHERE 1=2";
		sqlB += this.tblB + this.RecId + "_TEMP AS SELECT * FROM ";
		sqlB += this.tblB + " WHERE 1=2";
		Log.debug(sqlA);
		Log.debug(sqlB);
		try {
			this.SQLFileStr.append("\n--创建临时表\n");
			this.SQLFileStr.append(sqlA).append('\n');
			num = stmt.executeUpdate(sqlA);
			Log.info("创建" + this.tblA + this.RecId + "_TEMP表结果：" + num);

			sqlA = "ALTER TABLE " + this.tblA + this.RecId + "_TEMP ADD "
					+ this.tblA + "TIMES NUMBER(5,0) DEFAULT 0";
			Log.debug(sqlA);
			this.SQLFileStr.append("\n--修改临时表，增加对账次数字段\n");
			this.SQLFileStr.append(sqlA).append('\n');
			num = stmt.executeUpdate(sqlA);
			Log.info("为" + this.tblA + this.RecId + "_TEMP表增加对账次数字段执行结果："
					+ num);

			this.SQLFileStr.append("\n--创建临时表\n");
			this.SQLFileStr.append(sqlB).append('\n');
			num = stmt.executeUpdate(sqlB);
			Log.info("创建" + this.tblB + this.RecId + "_TEMP表结果：" + num);

			sqlB = "ALTER TABLE " + this.tblB + this.RecId + "_TEMP ADD "
					+ this.tblB + "TIMES NUMBER(5,0) DEFAULT 0";
			Log.debug(sqlB);
			this.SQLFileStr.append("\n--修改临时表，增加对账次数字段\n");
			this.SQLFileStr.append(sqlB).append('\n');
			num = stmt.executeUpdate(sqlB);
			Log.info("为" + this.tblB + this.RecId + "_TEMP表增加对账次数字段执行结果："
					+ num);
		} catch (SQLException e) {
			Log.error(e, "创建临时表" + this.tblA + this.RecId + "_TEMP或" + this.tblB
					+ this.RecId + "_TEMP时出错");
			throw e;
		}

	}

	/**
	 * 删除临时表
	 * 
	 * @param conn
	 * @param stmt
	 * @throws SQLException
	 */
	private void dropTempTable(Connection conn, Statement stmt)
			throws SQLException {
		// Drops only the temporaries that exist, so it serves both before creation and as cleanup
		// after a partial run.
		Log.info("检查临时表是否存在并删除");

		if (existsTable(conn, tblA + RecId + "_TEMP")) {
			dropTable(conn, stmt, tblA + RecId + "_TEMP");
		} else {
			Log.debug(tblA + RecId + "_TEMP表不存在");
		}

		if (existsTable(conn, tblB + RecId + "_TEMP")) {
			dropTable(conn, stmt, tblB + RecId + "_TEMP");
		} else {

			Log.debug(tblB + RecId + "_TEMP表不存在");
		}

		if (existsTable(conn, tblA + tblB + RecId + "_TEMP")) {
			dropTable(conn, stmt, tblA + tblB + RecId + "_TEMP");
		} else {
			Log.debug(tblA + tblB + RecId + "_TEMP表不存在");
		}
	}

	/**
	 * 对帐后删除临时表
	 * 
	 * @param conn
	 * @param stmt
	 */
	private void afterDropTempTable(Connection conn, Statement stmt) {
		// Skips cleanup when the connection or statement was never obtained; a drop failure is
		// only logged, so it cannot replace execute's return value.
		if (conn != null && stmt != null) {
			try {
				dropTempTable(conn, stmt);
			} catch (SQLException e) {
				Log.error(e, "对帐后删除临时表时出错");
			}
		}
	}

	/**
	 * 删除表
	 * 
	 * @param conn
	 * @param stmt
	 * @param tblName
	 * @throws SQLException
	 */
	private void dropTable(Connection conn, Statement stmt, String tblName)
			throws SQLException {
		int num;
		String sql = "DROP TABLE " + tblName;
		try {
			this.SQLFileStr.append("\n--删除表\n");
			this.SQLFileStr.append(sql).append('\n');
			// For DDL, executeUpdate returns 0, so the logged results of drop, create and alter
			// steps are 0.
			num = stmt.executeUpdate(sql);
			Log.info("删除" + tblName + "表结果：" + num);
		} catch (SQLException e) {
			Log.error(e, "删除" + tblName + "表时出错");
			throw e;
		}
	}

	/**
	 * Inserts joined rows where any key column differs; with keyFields AMT|FEE and tables ORD and
	 * CUST the condition reads WHERE ORDAMT<>CUSTAMT OR ORDFEE<>CUSTFEE. Rows with a null key on
	 * either side compare as unknown and are not inserted here.
	 */
	private void errToTable(Connection conn, Statement stmt)
			throws SQLException {
		Log.info("取对账错误记录插入" + this.tblA + this.tblB + "_ERR表中");
		String sql_err = "SELECT ";
		for (String column : columnNameListA) {
			sql_err += this.tblA + column + ",";
		}
		for (String column : columnNameListB) {
			sql_err += this.tblB + column + ",";
		}
		// 去除最后面的逗号
		sql_err = sql_err.substring(0, sql_err.length() - 1);

		String err_sql_where = null;
		// A keyFields made only of separators, such as "|", splits to an empty array and ends in
		// the RuntimeException branch; a null keyFields fails at the split.
		String fieldArr[] = this.keyFields.split("\\|");
		if (fieldArr.length > 0) {
			for (String field : fieldArr) {
				if (err_sql_where == null) {
					err_sql_where = " WHERE " + this.tblA + field + "<>"
							+ this.tblB + field;
				} else {
					err_sql_where += " OR " + this.tblA + field + "<>"
							+ this.tblB + field;
				}
			}

			sql_err += " FROM " + this.tblA + this.tblB + RecId + "_TEMP"
					+ err_sql_where;

			sql_err = "INSERT INTO " + this.tblA + this.tblB + "_ERR "
					+ sql_err;
			Log.debug("取对账错误记录：" + sql_err);
			int num;
			try {
				this.SQLFileStr.append("\n--取对账错误记录插入到错误表中\n");
				this.SQLFileStr.append(sql_err).append('\n');
				num = stmt.executeUpdate(sql_err);
				Log.info("对账错误记录入表结果: " + num);
			} catch (SQLException e) {
				Log.error(e, "对账错误记录入表时出错");
				throw e;
			}
		} else {
			Log.error("未指定对账字段");
			throw new RuntimeException("未指定对账字段");
		}
	}

	/**
	 * Copies joined rows lacking a partner into the suspect table: where_a finds A rows whose B
	 * keys are null, where_b the reverse. Each insert is followed by an update adding 1 to that
	 * side's TIMES; susToTempTable already removed suspect rows matching the same condition, so
	 * the rows updated are those just inserted. An A-only row thus enters with TIMES 0 on its
	 * first run and leaves with 1.
	 */
	private void susToTable(Connection conn, Statement stmt)
			throws SQLException {
		Log.info("取对账存疑记录插入" + this.tblA + this.tblB + "_SUS表中");
		String where_a = null;
		String where_b = null;
		String fieldArr[] = this.keyFields.split("\\|");
		if (fieldArr.length > 0) {
			for (String field : fieldArr) {
				if (where_a == null) {
					where_a = " WHERE " + this.tblB + field + " IS NULL";
				} else {
					where_a += " OR " + this.tblB + field + " IS NULL";
				}
			}
			for (String field : fieldArr) {
				if (where_b == null) {
					where_b = " WHERE " + this.tblA + field + " IS NULL";
				} else {
					where_b += " OR " + this.tblA + field + " IS NULL";
				}
			}
			String sus_sql_a;
			String sus_sql_b;
			int num;

			sus_sql_a = "INSERT INTO " + this.tblA + this.tblB
					+ "_SUS SELECT * FROM " + this.tblA + this.tblB
					+ RecId + "_TEMP" + where_a;
			sus_sql_b = "INSERT INTO " + this.tblA + this.tblB
					+ "_SUS SELECT * FROM " + this.tblA + this.tblB
					+ RecId + "_TEMP" + where_b;

			Log.debug("取存疑记录sql_a: " + sus_sql_a);
			Log.debug("取存疑记录sql_b: " + sus_sql_b);
			try {
				this.SQLFileStr.append("\n--取存疑记录\n");
				this.SQLFileStr.append(sus_sql_a).append('\n');
				num = stmt.executeUpdate(sus_sql_a);
				Log.info("插入A表多的存疑记录结果: " + num);

				// replaceFirst wraps the IS NULL chain in parentheses so the filter applies to all
				// of it: " WHERE CUSTAMT IS NULL OR CUSTFEE IS NULL" becomes " WHERE ( CUSTAMT IS
				// NULL OR CUSTFEE IS NULL ) AND ORDDT='X'" for parames Reconciliation.DT='X'.
				sus_sql_a = "UPDATE " + this.tblA + this.tblB + "_SUS"
						+ " SET " + this.tblA + "TIMES="
						+ this.tblA + "TIMES+1" + where_a.replaceFirst("WHERE", "WHERE (")
						+ " ) AND " + this.parames.replace("Reconciliation.", this.tblA);
				Log.debug("更新A表多的记录的对账次数：" + sus_sql_a);
				this.SQLFileStr.append("\n--更新存疑记录的对账次数\n");
				this.SQLFileStr.append(sus_sql_a).append('\n');
				num = stmt.executeUpdate(sus_sql_a);
				Log.debug("更新A表多的记录的对账次数结果：" + num);

				this.SQLFileStr.append("\n--取存疑记录\n");
				this.SQLFileStr.append(sus_sql_b).append('\n');
				num = stmt.executeUpdate(sus_sql_b);
				Log.info("插入B表多的存疑记录结果: " + num);

				sus_sql_b = "UPDATE " + this.tblA + this.tblB + "_SUS"
						+ " SET " + this.tblB + "TIMES="
						+ this.tblB + "TIMES+1" + where_b.replaceFirst("WHERE", "WHERE (")
						+ " ) AND " + this.parames.replace("Reconciliation.", this.tblB);
				Log.debug("更新B表多的记录的对账次数：" + sus_sql_b);
				this.SQLFileStr.append("\n--更新存疑记录的对账次数\n");
				this.SQLFileStr.append(sus_sql_b).append('\n');
				num = stmt.executeUpdate(sus_sql_b);
				Log.debug("更新B表多的记录的对账次数结果：" + num);

			} catch (SQLException e) {
				Log.error(e, "记录对账存疑记录时出错");
				throw e;
			}

		} else {
			Log.error("取存疑字段时未指定对账字段");
			throw new RuntimeException("未指定对账字段");
		}

	}

	/**
	 * Matched rows need equality on every key field; each side's prefixed columns are aliased back
	 * to source names, so ORDAMT AS AMT fills ORD_SUC in source column order. Both inserts share
	 * the condition, so each matched joined row yields one row in each success table.
	 */
	private void sucToTable(Connection conn, Statement stmt)
			throws SQLException {
		Log.info("取对账成功的记录插入" + this.tblA + "_SUC、" + this.tblB
				+ "_SUC表中");
		String Asuc_sql = "SELECT ";
		String Bsuc_sql = "SELECT ";
		for (String column : columnNameListA) {
			Asuc_sql += this.tblA + column + " AS " + column + ",";
		}
		for (String column : columnNameListB) {
			Bsuc_sql += this.tblB + column + " AS " + column + ",";
		}
		// 去除最后面的逗号
		Asuc_sql = Asuc_sql.substring(0, Asuc_sql.length() - 1);
		Bsuc_sql = Bsuc_sql.substring(0, Bsuc_sql.length() - 1);

		String suc_sql_where = null;
		String fieldArr[] = this.keyFields.split("\\|");
		if (fieldArr.length > 0) {
			for (String field : fieldArr) {
				if (suc_sql_where == null) {
					suc_sql_where = " WHERE " + this.tblA + field + "="
							+ this.tblB + field;
				} else {
					suc_sql_where += " AND " + this.tblA + field
							+ "=" + this.tblB + field;
				}
			}

			Asuc_sql = "INSERT INTO " + this.tblA + "_SUC " + Asuc_sql
					+ " FROM " + this.tblA + this.tblB + RecId + "_TEMP"
					+ suc_sql_where;
			Bsuc_sql = "INSERT INTO " + this.tblB + "_SUC " + Bsuc_sql
					+ " FROM " + this.tblA + this.tblB + RecId + "_TEMP"
					+ suc_sql_where;

			Log.debug("Asuc_sql: " + Asuc_sql);
			Log.debug("Bsuc_sql: " + Bsuc_sql);
			int num;
			try {
				this.SQLFileStr.append("\n--取对账成功记录\n");
				this.SQLFileStr.append(Asuc_sql).append('\n');
				num = stmt.executeUpdate(Asuc_sql);
				Log.info("对账成功记录入" + this.tblA + "_SUC表结果: " + num);
				this.SQLFileStr.append("\n--取对账成功记录\n");
				this.SQLFileStr.append(Bsuc_sql).append('\n');
				num = stmt.executeUpdate(Bsuc_sql);
				Log.info("对账成功记录入" + this.tblB + "_SUC表结果: " + num);
			} catch (SQLException e) {
				Log.error(e, "记录对账成功记录时出错");
				throw e;
			}
		} else {
			Log.error("未指定对账字段");
			throw new RuntimeException("未指定对账字段");
		}

	}

	/**
	 * 获取ab表的字段list
	 * 
	 * @param conn
	 */
	private void columnNameList(Connection conn) {
		// Reads COLUMN_NAME, the fourth column of DatabaseMetaData.getColumns, whose rows JDBC
		// orders by ordinal position within a table. A name matching no table leaves its list
		// empty and aborts; SQLException is also wrapped in RuntimeException, so execute handles
		// both in its RuntimeException branch.
		Log.debug("取" + tblA + "表和" + tblB + "表字段放入list中");
		this.columnNameListA = new ArrayList<String>();
		this.columnNameListB = new ArrayList<String>();

		ResultSet rsa = null;
		ResultSet rsb = null;
		try {

			rsa = conn.getMetaData().getColumns(null, null, this.tblA, "%");
			while (rsa.next()) {
				this.columnNameListA.add(rsa.getString(4));
			}
			rsb = conn.getMetaData().getColumns(null, null, this.tblB, "%");
			while (rsb.next()) {
				this.columnNameListB.add(rsb.getString(4));
			}
			if (this.columnNameListA.size() == 0) {
				Log.error(tblA + "表取字段失败");
				throw new RuntimeException(this.tblA + "表取字段失败");
			}
			if (this.columnNameListB.size() == 0) {
				Log.error(tblB + "表取字段失败");
				throw new RuntimeException(this.tblB + "表取字段失败");
			}
			Log.debug(this.tblA + "表字段:" + columnNameListA.toString());
			Log.debug(this.tblB + "表字段:" + columnNameListB.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			if (rsa != null) {
				try {
					rsa.close();
				} catch (SQLException e) {
					Log.error(e, "columnNameList函数中关闭结果集时异常");
				}
			}
			if (rsb != null) {
				try {
					rsb.close();
				} catch (SQLException e) {
					Log.error(e, "columnNameList函数中关闭结果集时异常");
				}
			}
		}

	}

	/**
	 * 删除对账错误表中对应的数据
	 * 
	 * @param conn
	 * @throws SQLException
	 */
	private void clearErrTable(Connection conn, Statement stmt)
			throws SQLException {
		// Error rows carry prefixed columns and may hold data on only one side, so the filter is
		// applied once with A's prefix and once with B's: Reconciliation.DT='X' gives ORDDT='X',
		// then CUSTDT='X'. Errors under other filters stay.
		Log.info("根据条件删除错误表中的数据");
		String paraA;
		String paraB;
		String sqlA, sqlB;
		int num;
		paraA = this.parames.replace("Reconciliation.", this.tblA);
		paraB = this.parames.replace("Reconciliation.", this.tblB);
		sqlA = "DELETE FROM " + this.tblA + this.tblB + "_ERR WHERE "
				+ paraA;

		sqlB = "DELETE FROM " + this.tblA + this.tblB + "_ERR WHERE "
				+ paraB;
		Log.debug("sqla:" + sqlA);
		Log.debug("sqlb:" + sqlB);
		try {
			this.SQLFileStr.append("\n--根据条[").append(paraA)
					.append("]件删除对账错误表里的记录\n");
			this.SQLFileStr.append(sqlA).append('\n');
			num = stmt.executeUpdate(sqlA);
			Log.info("删除" + this.tblA + this.tblB + "_ERR表记录结果：" + num);

			this.SQLFileStr.append("\n--根据条[").append(paraB)
					.append("]件删除对账错误表里的记录\n");
			this.SQLFileStr.append(sqlB).append('\n');
			num = stmt.executeUpdate(sqlB);
			Log.info("删除" + this.tblA + this.tblB + "_ERR表记录结果：" + num);

		} catch (SQLException e) {
			Log.error(e, "删除" + this.tblA + this.tblB + "_ERR表记录时出错");
			throw e;
		}

	}

	/**
	 * 删除成功表对应数据
	 * 
	 * @param conn
	 * @throws SQLException
	 */
	private void clearSucTable(Connection conn, Statement stmt)
			throws SQLException {

		// Success tables keep the source column names, so the placeholder is simply removed and
		// the same filter serves both tables.
		String para = this.parames.replace("Reconciliation.", "");
		Log.info("根据条件[" + para + "]删除成功表中的数据");
		String sqla, sqlb;
		int num;
		sqla = "DELETE FROM " + this.tblA + "_SUC WHERE " + para;

		sqlb = "DELETE FROM " + this.tblB + "_SUC WHERE " + para;
		Log.debug("sqla:" + sqla);
		Log.debug("sqlb:" + sqlb);
		try {
			this.SQLFileStr.append("\n--根据条件[").append(para)
					.append("]删除对账成功表里的记录\n");
			this.SQLFileStr.append(sqla).append('\n');
			num = stmt.executeUpdate(sqla);
			Log.info("删除" + this.tblA + "_SUC表记录结果：" + num);

			this.SQLFileStr.append("\n--根据条件[").append(para)
					.append("]删除对账成功表里的记录\n");
			this.SQLFileStr.append(sqlb).append('\n');
			num = stmt.executeUpdate(sqlb);
			Log.info("删除" + this.tblB + "_SUC表记录结果：" + num);
		} catch (SQLException e) {
			Log.error(e, "删除" + this.tblA + "_SUC表或" + this.tblB
					+ "_SUC表记录时出错");
			throw e;
		}
	}

	/**
	 * 将存疑表中用于对账的数据放入临时表，并从存疑表中删除
	 * 
	 * @param conn
	 * @param stmt
	 * @throws SQLException
	 */
	private void susToTempTable(Connection conn, Statement stmt)
			throws SQLException {
		// Moves suspect rows under the current filter back into the per-table temporaries for
		// another match attempt: rows with null B keys go to A's temporary with their A columns
		// and A TIMES, and the reverse for B. Each insert precedes its delete with the same WHERE,
		// and the carried TIMES keeps counting attempts across runs.
		Log.info("根据条件将存疑表数据插入到临时表中并删除存疑表中的相应数据");
		String paraA;
		String paraB;
		paraA = this.parames.replace("Reconciliation.", this.tblA);
		paraB = this.parames.replace("Reconciliation.", this.tblB);

		String where_a = null;
		String where_b = null;
		String fieldArr[] = this.keyFields.split("\\|");
		if (fieldArr.length > 0) {
			for (String field : fieldArr) {
				if (where_a == null) {
					where_a = " WHERE ( " + this.tblB + field
							+ " IS NULL";
				} else {
					where_a += " OR " + this.tblB + field
							+ " IS NULL";
				}
			}
			for (String field : fieldArr) {
				if (where_b == null) {
					where_b = " WHERE ( " + this.tblA + field
							+ " IS NULL";
				} else {
					where_b += " OR " + this.tblA + field
							+ " IS NULL";
				}
			}

			// Closes the parenthesis opened with WHERE above, so the OR chain is grouped before
			// the filter is ANDed on.
			where_a += " ) AND " + paraA;
			where_b += " ) AND " + paraB;

			String susA = "INSERT INTO " + this.tblA + this.RecId
					+ "_TEMP SELECT ";
			for (String column : this.columnNameListA) {
				susA += this.tblA + column + " AS " + column + ",";
			}
			// The aliases map prefixed suspect columns back to source names; the insert is
			// positional, so order follows the temporary's source columns then TIMES.
			susA += this.tblA + "TIMES FROM " + this.tblA + this.tblB
					+ "_SUS " + where_a;
			String susA_del = "DELETE FROM " + this.tblA + this.tblB
					+ "_SUS " + where_a;
			String susB = "INSERT INTO " + this.tblB + this.RecId
					+ "_TEMP SELECT ";
			for (String column : this.columnNameListB) {
				susB += this.tblB + column + " AS " + column + ",";
			}
			susB += this.tblB + "TIMES FROM " + this.tblA + this.tblB
					+ "_SUS " + where_b;
			String susB_del = "DELETE FROM " + this.tblA + this.tblB
					+ "_SUS " + where_b;
			int num;
			try {
				Log.debug("存疑记录插入" + this.tblA + this.RecId + "_TEMP表中: "
						+ susA);
				this.SQLFileStr.append("\n--将存疑表中的数据插入到临时表中\n");
				this.SQLFileStr.append(susA).append('\n');
				num = stmt.executeUpdate(susA);
				Log.info("对账存疑记录插入" + this.tblA + this.RecId + "_TEMP表结果: "
						+ num);

				this.SQLFileStr.append("\n--删除存疑表中的数据\n");
				Log.debug("删除" + this.tblA + this.RecId + "_TEMP表中A表多的记录: "
						+ susA_del);
				this.SQLFileStr.append(susA_del).append('\n');
				num = stmt.executeUpdate(susA_del);
				Log.info("删除" + this.tblA + this.RecId + "_TEMP表中A表多的记录结果: "
						+ num);

				Log.debug("存疑记录保存到" + this.tblB + this.RecId + "_TEMP表中: "
						+ susB);
				this.SQLFileStr.append("\n--将存疑表中的数据插入到临时表中\n");
				this.SQLFileStr.append(susB).append('\n');
				num = stmt.executeUpdate(susB);
				Log.info("对账存疑记录插入" + this.tblB + this.RecId + "_TEMP表结果: "
						+ num);

				Log.debug("删除" + this.tblB + this.RecId + "_TEMP表中B表的记录: "
						+ susB_del);
				this.SQLFileStr.append("\n--删除存疑表中的数据\n");
				this.SQLFileStr.append(susB_del).append('\n');
				num = stmt.executeUpdate(susB_del);
				Log.info("删除存疑表中B表多的记录结果: " + num);

			} catch (SQLException e) {
				Log.error(e, "对账存疑记录插入临时表时出错");
				throw e;
			}
		} else {
			Log.error("取存疑字段时未指定对账字段");
			throw new RuntimeException("未指定对账字段");
		}
	}

	/**
	 * 全连接查询并插入表
	 * 
	 * @param conn
	 * @param stmt
	 * @throws SQLException
	 */
	private void insertABTempTable(Connection conn, Statement stmt)
			throws SQLException {
		// 全连接查询并插入表
		Log.info("全连接" + this.tblA + this.RecId + "_TEMP表和" + this.tblB
				+ this.RecId + "_TEMP表，将结果插入到" + this.tblA + this.tblB
				+ this.RecId + "_TEMP表中");
		// Full-joins the per-table temporaries so unmatched rows from either side survive with the
		// other side null; column order follows createABTempTable's layout.
		int num;
		String full_join_sql = "INSERT INTO " + this.tblA + this.tblB
				+ this.RecId + "_TEMP SELECT ";
		for (String field : this.columnNameListA) {
			full_join_sql += this.tblA + this.RecId + "_TEMP" + "." + field
					+ " AS " + this.tblA + field + ",";
		}
		full_join_sql += this.tblA + this.RecId + "_TEMP." + this.tblA
				+ "TIMES,";
		for (String field : this.columnNameListB) {
			full_join_sql += this.tblB + this.RecId + "_TEMP" + "." + field
					+ " AS " + this.tblB + field + ",";
		}
		full_join_sql += this.tblB + this.RecId + "_TEMP." + this.tblB
				+ "TIMES";
		Log.debug("checkSql处理前：" + this.checkSql);
		// 表名前缀按字面替换为对应临时表名
		String checkSql_temp = this.checkSql.replace(this.tblA + ".",
				this.tblA + this.RecId + "_TEMP" + ".");

		checkSql_temp = checkSql_temp.replace(this.tblB + ".", this.tblB
				+ this.RecId + "_TEMP" + ".");

		Log.debug("checkSql处理后：" + checkSql_temp);
		full_join_sql += " FROM " + this.tblA + this.RecId + "_TEMP"
				+ " FULL JOIN " + this.tblB + this.RecId + "_TEMP" + " ON "
				+ checkSql_temp;
		Log.debug("全连接查询语句：" + full_join_sql);
		try {
			this.SQLFileStr.append("\n--全连接两个对账临时表并将结果插入到中间临时表中\n");
			this.SQLFileStr.append(full_join_sql).append('\n');
			num = stmt.executeUpdate(full_join_sql);
			Log.info("全连接执行结果: " + num);
		} catch (SQLException e) {
			Log.error(e, "全连接查询并插入" + this.tblA + this.tblB + this.RecId
					+ "_TEMP表时出错");
			throw e;
		}
	}

	/**
	 * 检查表是否存在
	 * 
	 * @param conn
	 * @param tblName
	 * @return 表存在时为true
	 */
	public boolean existsTable(Connection conn, String tblName)
			throws SQLException {
		// Returns true if getTables yields at least one row for the upper-cased name; the loop
		// only consumes the matches. A SQLException is logged and rethrown to the caller.
		boolean result = false;
		DatabaseMetaData metaData = null;
		ResultSet rs = null;
		try {
			metaData = conn.getMetaData();
			tblName = tblName.toUpperCase();
			rs = metaData.getTables(null, null, tblName, null);

			while (rs.next()) {
				result = true;
				Log.debug("表" + tblName + "存在");
			}
		} catch (SQLException e) {
			Log.error(e, "查询" + tblName + "是否存在时发生异常");
			throw e;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {

					Log.error(e, "查询" + tblName + "是否存在后，关闭rs时发生异常。");
				}
			}
		}
		return result;
	}
}
