CREATE TABLE IF NOT EXISTS coverage_record (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	project_id INT,
	project VARCHAR(255),
	class_name VARCHAR(255),
	method VARCHAR(255),
	line TEXT,
	method_md5 CHAR(32),
	line_md5 CHAR(32),
	type VARCHAR(2)
);
CREATE TABLE IF NOT EXISTS coverage_rate (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	project VARCHAR(255),
	class_name VARCHAR(255),
	method VARCHAR(255),
	covered INT
);
