<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Error</title>
<link rel="stylesheet" href="${ctx}/static/passport.css">
</head>
<body>
<h1>Error</h1>
<p>${errors}</p>
<p><a href="${ctx}/login.html">Login</a></p>
</body>
</html>
