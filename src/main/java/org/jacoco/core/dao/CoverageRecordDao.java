/*
 * Data access for coverage_record rows, one per source line of a method, matched by project,
 * class, method and an MD5 of the line text. prepare and execute are shared helpers, also used by
 * CoverageRateRecordDao, that bind parameters by position. Lookups wrap SQLException in
 * IllegalStateException, while writes let it propagate.
 */
package org.jacoco.core.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.jacoco.core.internal.diff.ASTGenerator;

public class CoverageRecordDao {

	private final Connection connection;

	public CoverageRecordDao(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Binds params to placeholders in order from index 1; the caller must close the returned
	 * statement.
	 */
	static PreparedStatement prepare(Connection connection, String sql, Object... params)
			throws SQLException {
		PreparedStatement statement = connection.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			statement.setObject(i + 1, params[i]);
		}
		return statement;
	}

	/**
	 * Returns the update count and closes the statement before returning.
	 */
	static int execute(Connection connection, String sql, Object... params) throws SQLException {
		try (PreparedStatement statement = prepare(connection, sql, params)) {
			return statement.executeUpdate();
		}
	}

	/**
	 * Hashes line with MD5Encode to match line_md5 and returns at most one row, as a dto holding
	 * the row id and type with both hash fields null.
	 */
	public CoverageDto getTypeAll(int projectId, String project, String className, String method, String line) {
		try (PreparedStatement statement = prepare(connection, "SELECT id, type FROM coverage_record WHERE project_id = ?"
				+ " AND project = ? AND class_name = ? AND method = ? AND line_md5 = ? LIMIT 1", projectId, project,
				className, method, ASTGenerator.MD5Encode(line)); ResultSet result = statement.executeQuery()) {
			if (!result.next()) {
				return null;
			}
			CoverageDto dto = new CoverageDto(project, className, method, line, null, null, result.getString(2),
					projectId);
			dto.id = result.getLong(1);
			return dto;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public void update(long id, String type) throws SQLException {
		execute(connection, "UPDATE coverage_record SET type = ? WHERE id = ?", type, id);
	}

	public void insert(CoverageDto dto) throws SQLException {
		execute(connection, "INSERT INTO coverage_record (project, class_name, method, line, method_md5, line_md5, type,"
				+ " project_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", dto.project, dto.className, dto.method, dto.line,
				dto.methodMd5, dto.lineMd5, dto.type, dto.projectId);
	}

	public void addOrUpdate(CoverageDto dto) throws SQLException {
		// Matches without project_id; if no row is updated, the full dto is inserted.
		if (execute(connection, "UPDATE coverage_record SET type = ? WHERE project = ? AND class_name = ? AND method = ?"
				+ " AND line_md5 = ?", dto.type, dto.project, dto.className, dto.method, dto.lineMd5) == 0) {
			insert(dto);
		}
	}

}
