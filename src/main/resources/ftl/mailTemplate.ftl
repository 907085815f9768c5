<html>
<body>
<p>${userEmail}，您好：</p>
<p>您的验证码是 <b>${verCode}</b>，请在页面中输入以完成验证。</p>
<p>${nowTime}</p>
</body>
</html>
