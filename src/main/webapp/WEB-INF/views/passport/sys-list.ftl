<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${title!"Passport console"}</title>
<link rel="stylesheet" href="${ctx}/static/passport.css">
</head>
<body>
<h1>${title!"Passport console"}</h1>
<p><a href="${ctx}/passport/ssosys/console">Console</a></p>
</body>
</html>
