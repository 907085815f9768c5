<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Find password</title>
<link rel="stylesheet" href="${ctx}/static/passport.css">
<script src="${ctx}/static/passport.js"></script>
</head>
<body>
<h1>Find password</h1>
<form id="find">
	<p><label>User name <input name="userEname"></label></p>
	<p><button>Next</button></p>
</form>
<p id="msg"></p>
<p><a href="${ctx}/login.html">Log in</a></p>
<script>
document.getElementById('find').onsubmit = function (e) {
	e.preventDefault();
	post('${ctx}/passport/reg/chkuEname2Email.action', fields(this)).then(function (a) {
		if (a.flag == 'T') {
			location = '${ctx}/passport/reg/passport-mn.action';
		} else {
			show(a.msg);
		}
	});
};
</script>
</body>
</html>
