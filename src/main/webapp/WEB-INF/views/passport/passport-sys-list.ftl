<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${title!"Passport console"}</title>
<link rel="stylesheet" href="${ctx}/static/passport.css">
<script src="${ctx}/static/passport.js"></script>
</head>
<body>
<h1>Client systems</h1>
<p><a href="${ctx}/passport/ssosys/sys-save">Add</a> | <a href="${ctx}/passport/ssosys/console">Console</a></p>
<table id="list">
	<thead><tr><th>Name</th><th>Title</th><th>Sync type</th><th>Status</th><th>Interface</th><th>Allowed IPs</th><th>Registered</th><th>Updated</th><th></th></tr></thead>
	<tbody></tbody>
</table>
<p><button onclick="list.go(-1)">Previous</button> <span id="pager"></span> <button onclick="list.go(1)">Next</button></p>
<p id="msg"></p>
<script>
var list = pagedList('${ctx}/passport/ssosys/list!data.action',
	['sysEname', 'sysCname', 'sysOwtype', 'sysStatus', 'sysInterface', 'sysAccreditip', 'sysRegtime', 'sysUpdatetime'],
	[['Edit', function (r) { location = '${ctx}/passport/ssosys/sys-save?sysId=' + encodeURIComponent(r.sysId); }],
	 ['Delete', function (r) { act('${ctx}/passport/ssosys/del.action', {sysId: r.sysId}, list); }]]);
</script>
</body>
</html>
