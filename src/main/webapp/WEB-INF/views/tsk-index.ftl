<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Systems</title>
<link rel="stylesheet" href="${ctx}/static/passport.css">
<script src="${ctx}/static/passport.js"></script>
</head>
<body>
<h1>Your systems</h1>
<p>Token: ${tokenId}</p>
<ul id="acts"></ul>
<p><a href="${ctx}/passport/ssosys/console">Console</a> (console user) |
	<a href="${ctx}/passport/reg/update-pwd-page.action">Change password</a> |
	<button id="logout">Log out</button></p>
<p id="msg"></p>
<script>
var data = ${acts};
data.acts.forEach(function (s) {
	var a = document.createElement('a');
	a.href = s.sysUrl;
	a.textContent = s.sysCname + ' (' + s.sysEname + ')';
	document.getElementById('acts').appendChild(document.createElement('li')).appendChild(a);
});
if (!data.acts.length) {
	show('No system.');
}
logoutButton('${ctx}/passport/logout/logout.action', '${logoutUrl}');
</script>
</body>
</html>
