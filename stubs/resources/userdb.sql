-- Data of the stand-in for another system's user database, which the conversion model
-- (sso-model-userdb.xml copied to the classes folder as sso-model.xml) reads users from. H2 runs it
-- on each new connection (INIT=RUNSCRIPT in that file's jdbcUrl): it creates the table when missing
-- and puts its rows back. pwd is the MD5 (upper-case hex) of the password: outer-pw for both;
-- state 0 is a disabled user.
CREATE TABLE IF NOT EXISTS member (
	login_name VARCHAR(64) NOT NULL PRIMARY KEY,
	real_name VARCHAR(255),
	pwd VARCHAR(64),
	mail VARCHAR(255),
	phone VARCHAR(32),
	state INT
);
MERGE INTO member (login_name, real_name, pwd, mail, phone, state) KEY (login_name) VALUES
	('outer', 'Outer User', '3285893A732B244DA50E19C792657587', 'outer@example.org', '13600000001', 1),
	('outerstopped', 'Outer Stopped', '3285893A732B244DA50E19C792657587', 'stopped@example.org', '13600000002', 0);
