<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${title!"Passport console"}</title>
<link rel="stylesheet" href="${ctx}/static/passport.css">
<script src="${ctx}/static/passport.js"></script>
</head>
<body>
<h1>Online users</h1>
<p><button id="kickAll">Kick out all others</button> | <a href="${ctx}/passport/ssosys/console">Console</a></p>
<table id="list">
	<thead><tr><th>Token</th><th>Name</th><th>Login time</th><th></th></tr></thead>
	<tbody></tbody>
</table>
<p><button onclick="list.go(-1)">Previous</button> <span id="pager"></span> <button onclick="list.go(1)">Next</button></p>
<p id="msg"></p>
<script>
var list = pagedList('${ctx}/passport/cache/list!userdata.action',
	['tokenId', 'userCname', 'loginTime'],
	// a JWT login's token (its tokenId the JWT, with dots) is kept under "uni_" + its code, the userId
	[['Kick out', function (r) { act('${ctx}/passport/cache/del-user.action',
		{id: r.tokenId.indexOf('.') < 0 ? r.tokenId : 'uni_' + r.userId}, list); }]], 15);
document.getElementById('kickAll').onclick = function () {
	act('${ctx}/passport/cache/del-user-all.action', null, list);
};
</script>
</body>
</html>
