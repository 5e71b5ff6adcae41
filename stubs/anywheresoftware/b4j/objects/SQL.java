// Stand-in for the B4J runtime library: SQL over JDBC on one shared connection (calls are synchronized).
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.collections.List;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class SQL {
	private Connection conn;

	/** Opens the connection (e.g. "org.mariadb.jdbc.Driver", "jdbc:mariadb://127.0.0.1:3306/posdata", user, password). */
	public synchronized void Initialize2(String driverClass, String jdbcUrl, String user, String password)
			throws ClassNotFoundException, SQLException {
		Class.forName(driverClass);
		conn = DriverManager.getConnection(jdbcUrl, user, password);
	}

	public synchronized boolean IsInitialized() {
		return conn != null;
	}

	public synchronized void Close() throws SQLException {
		if (conn != null)
			conn.close();
		conn = null;
	}

	private PreparedStatement prepare(String sql, List params) throws SQLException {
		PreparedStatement st = conn.prepareStatement(sql);
		if (params != null && params.IsInitialized())
			for (int i = 0; i < params.getSize(); i++) {
				Object v = params.Get(i);
				if (v == null)
					st.setNull(i + 1, Types.NULL);
				else if (v instanceof byte[])
					st.setBytes(i + 1, (byte[]) v);
				else
					st.setObject(i + 1, v);
			}
		return st;
	}

	public ResultSetWrapper ExecQuery(String sql) throws SQLException {
		return ExecQuery2(sql, null);
	}

	/** The result set stays readable after the call; closing it closes its statement. */
	public synchronized ResultSetWrapper ExecQuery2(String sql, List params) throws SQLException {
		PreparedStatement st = prepare(sql, params);
		st.closeOnCompletion();
		ResultSetWrapper w = new ResultSetWrapper();
		w.setObject(st.executeQuery());
		return w;
	}

	public String ExecQuerySingleResult(String sql) throws SQLException {
		return ExecQuerySingleResult2(sql, null);
	}

	/** First column of the first row as text; null for no row or NULL. */
	public synchronized String ExecQuerySingleResult2(String sql, List params) throws SQLException {
		try (PreparedStatement st = prepare(sql, params); ResultSet rs = st.executeQuery()) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	public void ExecNonQuery(String sql) throws SQLException {
		ExecNonQuery2(sql, null);
	}

	public synchronized void ExecNonQuery2(String sql, List params) throws SQLException {
		try (PreparedStatement st = prepare(sql, params)) {
			st.execute();
		}
	}

	public synchronized void BeginTransaction() throws SQLException {
		conn.setAutoCommit(false);
	}

	public synchronized void TransactionSuccessful() throws SQLException {
		conn.commit();
		conn.setAutoCommit(true);
	}

	public synchronized void Rollback() throws SQLException {
		conn.rollback();
		conn.setAutoCommit(true);
	}

	public static class ResultSetWrapper extends AbsObjectWrapper<ResultSet> {
		public boolean NextRow() throws SQLException {
			return getObject().next();
		}

		public String GetString(String column) throws SQLException {
			return getObject().getString(column);
		}

		/** 0-based column index. */
		public String GetString2(int index) throws SQLException {
			return getObject().getString(index + 1);
		}

		/** The label (alias) of the 0-based column. */
		public String GetColumnName(int index) throws SQLException {
			return getObject().getMetaData().getColumnLabel(index + 1);
		}

		public int getColumnCount() throws SQLException {
			return getObject().getMetaData().getColumnCount();
		}

		public Long GetLong(String column) throws SQLException {
			return getObject().getLong(column);
		}

		public byte[] GetBlob(String column) throws SQLException {
			return getObject().getBytes(column);
		}

		public void Close() throws SQLException {
			getObject().close();
		}
	}
}
