<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${title!"Passport console"}</title>
<link rel="stylesheet" href="${ctx}/static/passport.css">
<script src="${ctx}/static/passport.js"></script>
</head>
<body>
<h1><#if isAdd == "false">Edit<#else>Add</#if> a black roster entry</h1>
<form id="save">
	<input type="hidden" name="isAdd" value="${isAdd}">
	<input type="hidden" name="brId" value="${(item.brId!)?html}">
	<p><label>Account <input name="brAccount" value="${(item.brAccount!)?html}"></label></p>
	<p><label>IP address <input name="brIpaddress" value="${(item.brIpaddress!)?html}"></label></p>
	<p><label>Remark <input name="brRemark" value="${(item.brRemark!)?html}"></label></p>
	<p><label>Release time <input name="brRelievetime" value="${(item.brRelievetime!)?html}"></label></p>
	<p><label>Release remark <input name="brRelieveremark" value="${(item.brRelieveremark!)?html}"></label></p>
	<p><button>Save</button></p>
</form>
<p id="msg"></p>
<p><a href="${ctx}/passport/black/black-list">Back to the list</a></p>
<script>
document.getElementById('save').onsubmit = function (e) {
	e.preventDefault();
	post('${ctx}/passport/black/save.action', fields(this)).then(function (a) { show(a.msg); });
};
</script>
</body>
</html>
