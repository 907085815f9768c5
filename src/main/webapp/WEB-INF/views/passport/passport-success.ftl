<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Logged in</title>
<link rel="stylesheet" href="${ctx}/static/passport.css">
<script src="${ctx}/static/passport.js"></script>
</head>
<body>
<h1>You are logged in</h1>
<p>Token: <span id="token">${tokenId}</span></p>
<p>Last login: <span id="last"></span></p>
<p>
	<#if (isSysAdmin!) == "T"><a href="${ctx}/passport/ssosys/console">Console</a> |</#if>
	<a href="${ctx}/passport/reg/update-pwd-page.action">Change password</a> |
	<button id="logout">Log out</button>
</p>
<p id="msg"></p>
<script>
get('${ctx}/passport/last/lastmsg.action').then(function (a) {
	show(a.flag == 'F' ? a.msg : a.lgnLasttime + ' from ' + a.lgnLastipaddress + ' (' + a.lgnLastdevice + '), system ' + a.lgnLastsys, 'last');
});
logoutButton('${ctx}/passport/logout/logout.action');
</script>
</body>
</html>
