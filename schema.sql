-- Tables that db_insertion reads and writes.
CREATE TABLE IF NOT EXISTS latte_teacher (
	teacherNum INT AUTO_INCREMENT PRIMARY KEY,
	teacherId VARCHAR(100)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS latte_activity (
	activityNum INT AUTO_INCREMENT PRIMARY KEY,
	activityType VARCHAR(20),
	activityTypeNum INT,
	activityName VARCHAR(255),
	activityRoute VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS latte_have (
	activityNum INT,
	teacherNum INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS latte_ppt (
	activityTypeNum INT,
	pptNum INT,
	route VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS latte_worksheet (
	activityTypeNum INT,
	worksheetNum INT,
	route VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;
