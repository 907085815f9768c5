<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${title!"Passport console"}</title>
<link rel="stylesheet" href="${ctx}/static/passport.css">
</head>
<body>
<h1>${title!"Passport console"}</h1>
<ul>
	<li><a href="${ctx}/passport/ssosys/sys-list">Client systems</a></li>
	<li><a href="${ctx}/passport/black/black-list">Black roster</a></li>
	<li><a href="${ctx}/passport/cache/cache-list">Login errors</a></li>
	<li><a href="${ctx}/passport/cache/cache-user-list">Online users</a></li>
</ul>
<p><a href="${ctx}/passport/login/login-success.action">Back</a></p>
</body>
</html>
