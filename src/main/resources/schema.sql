-- H2 schema of the passport: one table per entity (table = entity simple name,
-- column = property name). Token and LonErrToken live in caches only.

CREATE TABLE IF NOT EXISTS UctUser (
	userId VARCHAR(64) NOT NULL PRIMARY KEY,
	userEname VARCHAR(255),
	userCname VARCHAR(255),
	userPass VARCHAR(255),
	email VARCHAR(255),
	mobile VARCHAR(64),
	userStatus INT,
	delStatus VARCHAR(16),
	userType VARCHAR(64),
	customerType VARCHAR(64),
	userLevel VARCHAR(64),
	orgEname VARCHAR(255),
	regIp VARCHAR(128),
	createTime INT
);

CREATE TABLE IF NOT EXISTS BlackRoster (
	brId VARCHAR(64) NOT NULL PRIMARY KEY,
	brAccount VARCHAR(255),
	brIpaddress VARCHAR(128),
	brRemark VARCHAR(1000),
	brCreatetime VARCHAR(32),
	brRelievetime VARCHAR(32),
	brRelieveremark VARCHAR(1000),
	userEname VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS LoginInfo (
	userEname VARCHAR(255) NOT NULL PRIMARY KEY,
	tokenId VARCHAR(2048),
	sessionId VARCHAR(255),
	sysEname VARCHAR(255),
	lgnLastsys VARCHAR(255),
	lgnLasttime VARCHAR(32),
	lgnLastipaddress VARCHAR(128),
	lgnLastdevice VARCHAR(1000),
	lgnLastarea VARCHAR(255),
	lgnJudge VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS OutwardSys (
	sysId VARCHAR(64) NOT NULL PRIMARY KEY,
	sysEname VARCHAR(255),
	sysCname VARCHAR(255),
	sysOwtype VARCHAR(16),
	sysStatus VARCHAR(16),
	sysInterface VARCHAR(16),
	sysAccreditip VARCHAR(255),
	sysAccreditename VARCHAR(255),
	sysRegtime VARCHAR(32),
	sysUpdatetime VARCHAR(32),
	sysRemark VARCHAR(1000)
);

CREATE TABLE IF NOT EXISTS SynInfo (
	synId VARCHAR(64) NOT NULL PRIMARY KEY,
	sysId VARCHAR(64),
	sysEname VARCHAR(255),
	synUseAgree VARCHAR(16),
	synSeraddr VARCHAR(1000),
	synSockport VARCHAR(16),
	synParamet VARCHAR(1000)
);
