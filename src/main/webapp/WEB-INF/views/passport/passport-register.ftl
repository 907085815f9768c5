<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Register</title>
<link rel="stylesheet" href="${ctx}/static/passport.css">
<script src="${ctx}/webjars/js-md5/0.7.3/build/md5.min.js"></script>
<script src="${ctx}/static/passport.js"></script>
</head>
<body>
<h1>Register</h1>
<form id="reg">
	<p><label>User name <input name="userEname"></label> <span id="userEnameMsg"></span></p>
	<p><label>Full name <input name="userCname"></label></p>
	<p><label>Password <input name="userPass" type="password"></label></p>
	<p><label>Mobile <input name="mobile"></label> <span id="mobileMsg"></span></p>
	<p><label>E-mail <input name="email"></label> <span id="emailMsg"></span></p>
	<p><button>Register</button></p>
</form>
<p id="msg"></p>
<p id="toLogin" hidden><a href="${ctx}/login.html">Log in</a></p>
<script>
var form = document.getElementById('reg');
// Each checked field asks its check action when it loses focus and shows the answer beside it.
[['userEname', 'chkEname'], ['email', 'chkEmail'], ['mobile', 'chkMobile']].forEach(function (c) {
	form[c[0]].onblur = function () {
		if (!this.value) {
			return;
		}
		var data = {};
		data[c[0]] = this.value;
		post('${ctx}/passport/reg/' + c[1] + '.action', data).then(function (a) { show(a.msg, c[0] + 'Msg'); });
	};
});
form.onsubmit = function (e) {
	e.preventDefault();
	var d = fields(form);
	if (d.userPass) {
		d.userPass = md5u(d.userPass);
	}
	post('${ctx}/passport/reg/reg.action', d).then(function (a) {
		show(a.msg);
		document.getElementById('toLogin').hidden = a.flag != 'T';
	});
};
</script>
</body>
</html>
