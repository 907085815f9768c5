<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Request</title>
<link rel="stylesheet" href="${ctx}/static/passport.css">
</head>
<body>
<h1>Request</h1>
<p>Your request has been received.</p>
<p><a href="${ctx}/login.html">Login</a></p>
</body>
</html>
