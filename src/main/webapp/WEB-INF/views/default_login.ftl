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
	<p>
		<label><input type="radio" name="loginType" value="1" checked> Password</label>
		<label><input type="radio" name="loginType" value="2"> SMS code</label>
	</p>
	<p><label><span id="nameLabel">User name</span> <input name="userEname"></label></p>
	<p>
		<label><span id="passLabel">Password</span> <input name="userPass" type="password"></label>
		<button type="button" id="sendCode" hidden>Send code</button>
	</p>
	<#if isRandCode == "T"><p><label>Check code <input name="rand"></label></p></#if>
	<input type="hidden" name="cset" value="${(parameter_cset!)?html}">
	<input type="hidden" name="_client" value="${(parameter_client!)?html}">
	<input type="hidden" name="sys" value="${(parameter_sys!)?html}">
	<input type="hidden" name="go" value="${(parameter_go!)?html}">
	<input type="hidden" name="reqSysCode" value="${(parameter_reqSysCode!)?html}">
	<p><button>Log in</button></p>
</form>
<p id="msg"></p>
<p><a href="${ctx}/passport/reg/passport-reg.action">Register</a> | <a href="${ctx}/passport/reg/find-pwd.action">Find password</a></p>
<script>
var form = document.getElementById('login');
function smsLogin() {
	return form.loginType.value == '2';
}
document.querySelectorAll('[name=loginType]').forEach(function (r) {
	r.onchange = function () {
		document.getElementById('nameLabel').textContent = smsLogin() ? 'Mobile' : 'User name';
		document.getElementById('passLabel').textContent = smsLogin() ? 'SMS code' : 'Password';
		form.userPass.type = smsLogin() ? 'text' : 'password';
		document.getElementById('sendCode').hidden = !smsLogin();
	};
});
document.getElementById('sendCode').onclick = function () {
	get('${ctx}/passport/login/sendSmsCode', {mobile: form.userEname.value}).then(function (a) { show(a.msg); });
};
form.onsubmit = function (e) {
	e.preventDefault();
	var d = fields(form);
	// The password is sent as its MD5; the SMS code is sent as typed.
	if (!smsLogin() && d.userPass) {
		d.userPass = md5u(d.userPass);
	}
	d.formStr = md5u(md5u(d.cset + d._client + d.userEname + d.userPass) + 'sysLogin');
	post('${ctx}/passport/login/login.action', d).then(function (a) {
		if (a.flag != 'T') {
			show(a.msg);
		} else if (d.sys && d.cset && d.go && d._client) {
			location = d.cset + '?ticket=' + a.tokenId + '&go=' + encodeURIComponent(d.go);
		} else {
			// Already logged in, the answer is a text, not a URL: the filter sends "/" to the jump page.
			location = a.msg.indexOf('/') < 0 ? '${ctx}/' : a.msg;
		}
	});
};
</script>
</body>
</html>
