<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${title!"Passport console"}</title>
<link rel="stylesheet" href="${ctx}/static/passport.css">
<script src="${ctx}/static/passport.js"></script>
</head>
<body>
<h1>Login errors</h1>
<p><a href="${ctx}/passport/ssosys/console">Console</a></p>
<table id="list">
	<thead><tr><th>Key</th><th>User</th><th>Errors</th><th>Last error</th><th>Wait</th><th></th></tr></thead>
	<tbody></tbody>
</table>
<p><button onclick="list.go(-1)">Previous</button> <span id="pager"></span> <button onclick="list.go(1)">Next</button></p>
<p id="msg"></p>
<script>
var list = pagedList('${ctx}/passport/cache/list!data.action',
	['cacheId', 'userEname', 'loginCount', 'loginTime', 'mim'],
	[['Delete', function (r) { act('${ctx}/passport/cache/del.action', {id: r.cacheId}, list); }]], 15);
</script>
</body>
</html>
