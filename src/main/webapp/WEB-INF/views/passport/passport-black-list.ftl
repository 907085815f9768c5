<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${title!"Passport console"}</title>
<link rel="stylesheet" href="${ctx}/static/passport.css">
<script src="${ctx}/static/passport.js"></script>
</head>
<body>
<h1>Black roster</h1>
<p><a href="${ctx}/passport/black/black-save">Add</a> | <a href="${ctx}/passport/ssosys/console">Console</a></p>
<table id="list">
	<thead><tr><th>Account</th><th>IP address</th><th>Remark</th><th>Created</th><th>Released</th><th>Release remark</th><th>By</th><th></th></tr></thead>
	<tbody></tbody>
</table>
<p><button onclick="list.go(-1)">Previous</button> <span id="pager"></span> <button onclick="list.go(1)">Next</button></p>
<p id="msg"></p>
<script>
var list = pagedList('${ctx}/passport/black/list!data.action',
	['brAccount', 'brIpaddress', 'brRemark', 'brCreatetime', 'brRelievetime', 'brRelieveremark', 'userEname'],
	[['Edit', function (r) { location = '${ctx}/passport/black/black-save?sysId=' + encodeURIComponent(r.brId); }],
	 ['Delete', function (r) { act('${ctx}/passport/black/del.action', {sysId: r.brId, userEname: r.brAccount}, list); }]]);
</script>
</body>
</html>
