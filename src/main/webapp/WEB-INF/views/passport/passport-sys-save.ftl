<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${title!"Passport console"}</title>
<link rel="stylesheet" href="${ctx}/static/passport.css">
<script src="${ctx}/static/passport.js"></script>
</head>
<body>
<h1><#if isAdd == "false">Edit<#else>Add</#if> a client system</h1>
<form id="save">
	<input type="hidden" name="isAdd" value="${isAdd}">
	<input type="hidden" name="sysId" value="${(item.sysId!)?html}">
	<input type="hidden" name="sysRegtime" value="${(item.sysRegtime!)?html}">
	<input type="hidden" name="synId" value="${(item2.synId!)?html}">
	<p><label>Name (sysEname) <input name="sysEname" value="${(item.sysEname!)?html}"></label></p>
	<p><label>Title (sysCname) <input name="sysCname" value="${(item.sysCname!)?html}"></label></p>
	<p><label>Status <select name="sysStatus">
		<option value="0">0 in use</option>
		<option value="1"<#if item.sysStatus == "1"> selected</#if>>1 frozen</option>
	</select></label></p>
	<p><label>Interface <select name="sysInterface">
		<option value="0">0</option>
		<option value="1"<#if item.sysInterface == "1"> selected</#if>>1</option>
	</select></label></p>
	<p><label>Allowed IPs <input name="sysAccreditip" value="${(item.sysAccreditip!)?html}"></label></p>
	<p><label>Remark <input name="sysRemark" value="${(item.sysRemark!)?html}"></label></p>
	<p><label>Sync users <select name="sysOwtype">
		<option value="0">0 no</option>
		<option value="1"<#if item.sysOwtype == "1"> selected</#if>>1 yes</option>
	</select></label></p>
	<p><label>Sync protocol <select name="synUseAgree">
		<option value="http">http</option>
		<option value="socket"<#if item2.synUseAgree == "socket"> selected</#if>>socket</option>
	</select></label></p>
	<p><label>Sync address <input name="synSeraddr" value="${(item2.synSeraddr!)?html}"></label></p>
	<p><label>Sync port <input name="synSockport" value="${(item2.synSockport!)?html}"></label></p>
	<p><label>Sync parameters <input name="synParamet" value="${(item2.synParamet!)?html}"></label></p>
	<p><button>Save</button></p>
</form>
<p id="msg"></p>
<p><a href="${ctx}/passport/ssosys/sys-list">Back to the list</a></p>
<script>
document.getElementById('save').onsubmit = function (e) {
	e.preventDefault();
	post('${ctx}/passport/ssosys/save.action', fields(this)).then(function (a) { show(a.msg); });
};
</script>
</body>
</html>
