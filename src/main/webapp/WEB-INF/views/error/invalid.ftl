<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Invalid</title>
<link rel="stylesheet" href="${ctx}/static/passport.css">
</head>
<body>
<h1>Invalid request</h1>
<p>${Errorcode}</p>
<p><a href="${ctx}/login.html">Login</a></p>
</body>
</html>
