<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Change password</title>
<link rel="stylesheet" href="${ctx}/static/passport.css">
<script src="${ctx}/webjars/js-md5/0.7.3/build/md5.min.js"></script>
<script src="${ctx}/static/passport.js"></script>
</head>
<body>
<h1>Change password</h1>
<form id="pwd">
	<p><label>User name <input name="userEname"></label></p>
	<p><label>Mobile <input name="mobile"></label></p>
	<p><label>E-mail <input name="email"></label></p>
	<p><label>Old password <input name="userPass" type="password"></label></p>
	<p><label>New password <input name="newPass" type="password"></label></p>
	<p><button>Change password</button></p>
</form>
<p id="msg"></p>
<p><a href="${ctx}/login.html">Log in</a></p>
<script>
document.getElementById('pwd').onsubmit = function (e) {
	e.preventDefault();
	var d = fields(this);
	d.userPass = d.userPass && md5u(d.userPass);
	d.newPass = d.newPass && md5u(d.newPass);
	post('${ctx}/passport/reg/update-pwd.action', d).then(function (a) { show(a.msg); });
};
</script>
</body>
</html>
