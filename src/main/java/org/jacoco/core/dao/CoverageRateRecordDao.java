/*
 * Reads and upserts the covered value of coverage_rate rows identified by project, class name and
 * method, over a connection the caller supplies.
 */
package org.jacoco.core.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class CoverageRateRecordDao {

	private final Connection connection;

	public CoverageRateRecordDao(Connection connection) {
		this.connection = connection;
	}

	public Integer getCovered(String project, String className, String method) {
		try (PreparedStatement statement = CoverageRecordDao.prepare(connection, "SELECT covered FROM coverage_rate"
				+ " WHERE project = ? AND class_name = ? AND method = ?", project, className, method);
				ResultSet result = statement.executeQuery()) {
			// Null when no row matches; SQL failures surface as an unchecked
			// IllegalStateException.
			return result.next() ? Integer.valueOf(result.getInt(1)) : null;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public void addOrUpdate(CoverageRateDto dto) throws SQLException {
		// One parameter order serves both statements, because the INSERT column list follows the
		// UPDATE's placeholder order.
		Object[] params = { dto.covered, dto.project, dto.className, dto.method };
		// An update count of 0 means no row exists yet, so one is inserted.
		if (CoverageRecordDao.execute(connection, "UPDATE coverage_rate SET covered = ? WHERE project = ?"
				+ " AND class_name = ? AND method = ?", params) == 0) {
			CoverageRecordDao.execute(connection, "INSERT INTO coverage_rate (covered, project, class_name, method)"
					+ " VALUES (?, ?, ?, ?)", params);
		}
	}

}
