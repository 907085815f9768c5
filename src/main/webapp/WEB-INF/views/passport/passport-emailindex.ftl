<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Find password by e-mail</title>
<link rel="stylesheet" href="${ctx}/static/passport.css">
<script src="${ctx}/webjars/js-md5/0.7.3/build/md5.min.js"></script>
<script src="${ctx}/static/passport.js"></script>
</head>
<body>
<h1>Find password by e-mail</h1>
<p>E-mail: ${(uEmail!)?html} <button id="send">Send code</button></p>
<form id="check">
	<p><label>Code <input name="checkNum"></label> <button>Check</button></p>
</form>
<form id="pwd" hidden>
	<input type="hidden" name="userEname" value="${(userEname!)?html}">
	<input type="hidden" name="userId" value="${(userId!)?html}">
	<p><label>Old password <input name="userPass" type="password"></label></p>
	<p><label>New password <input name="newPass" type="password"></label></p>
	<p><button>Change password</button></p>
</form>
<p id="msg"></p>
<p><a href="${ctx}/login.html">Log in</a></p>
<script>
document.getElementById('send').onclick = function () {
	post('${ctx}/passport/reg/snd-email.action', {userEmail: '${(userEmail!)?js_string}'}).then(function (a) { show(a.msg); });
};
document.getElementById('check').onsubmit = function (e) {
	e.preventDefault();
	post('${ctx}/passport/reg/checkRandNum.action', fields(this)).then(function (a) {
		show(a.msg);
		document.getElementById('pwd').hidden = a.flag != 'T';
	});
};
document.getElementById('pwd').onsubmit = function (e) {
	e.preventDefault();
	var d = fields(this);
	d.userPass = d.userPass && md5u(d.userPass);
	d.newPass = d.newPass && md5u(d.newPass);
	post('${ctx}/passport/reg/update-pwd-view.action', d).then(function (a) { show(a.msg); });
};
</script>
</body>
</html>
