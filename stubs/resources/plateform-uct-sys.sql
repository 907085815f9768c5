-- Data of the platform database stand-in (datasource "plateform", settings plateform.jdbc.*): the
-- platform's systems, which /passport/login/tsk-index lists. H2 runs it on each new connection
-- (INIT=RUNSCRIPT in plateform.jdbc.url): it creates the table when missing and puts its rows back.
CREATE TABLE IF NOT EXISTS uct_sys (
	sys_ename VARCHAR(64) NOT NULL PRIMARY KEY,
	sys_cname VARCHAR(255),
	sys_url VARCHAR(1000)
);
MERGE INTO uct_sys (sys_ename, sys_cname, sys_url) KEY (sys_ename) VALUES
	('plateform', 'Platform', 'http://localhost:8080/plateform'),
	('passport', 'Passport', 'http://localhost:8080/'),
	('demo', 'Demo system', 'http://localhost:8080/demo');
