<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Login</title>
<link rel="stylesheet" href="${ctx}/static/passport.css">
<script src="${ctx}/webjars/js-md5/0.7.3/build/md5.min.js"></script>
<script src="${ctx}/static/passport.js"></script>
</head>
<body>
<h1>Login</h1>
<form id="login">
	<p><label>User name <input name="userEname"></label></p>
	<p><label>Password <input name="userPass" type="password"></label></p>
	<#if isRandCode == "T"><p><label>Check code <input name="rand"></label></p></#if>
	<input type="hidden" name="clientid" value="${(parameter_clientId!)?html}">
	<input type="hidden" name="sys" value="${(parameter_sys!)?html}">
	<input type="hidden" name="redirect_uri" value="${(parameter_redirect_uri!)?html}">
	<input type="hidden" name="response_type" value="${(parameter_response_type!)?html}">
	<input type="hidden" name="scope" value="${(parameter_scope!)?html}">
	<input type="hidden" name="go" value="${(parameter_go!)?html}">
	<p><button>Log in</button></p>
</form>
<p id="msg"></p>
<p><a href="${ctx}/passport/reg/passport-reg.action">Register</a> | <a href="${ctx}/passport/reg/find-pwd.action">Find password</a></p>
<script>
var form = document.getElementById('login');
form.onsubmit = function (e) {
	e.preventDefault();
	var d = fields(form);
	if (d.userPass) {
		d.userPass = md5u(d.userPass);
	}
	d.formStr = md5u(md5u(d.userEname + d.userPass) + 'sysLogin');
	post('${ctx}/passport/login/login', d).then(function (a) {
		if (a.flag == 'T') {
			location = a.msg;
		} else {
			show(a.msg);
		}
	});
};
</script>
</body>
</html>
