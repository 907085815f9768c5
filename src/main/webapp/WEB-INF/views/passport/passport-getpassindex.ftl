<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Find password</title>
<link rel="stylesheet" href="${ctx}/static/passport.css">
</head>
<body>
<h1>Find password</h1>
<#if uEmail?has_content>
<p>Verify your account by e-mail: ${uEmail?html}</p>
<p><a href="${ctx}/passport/reg/passport-email.action">Send a code to this e-mail</a></p>
<#else>
<p>No e-mail is known for this account. <a href="${ctx}/passport/reg/find-pwd.action">Enter the user name again</a></p>
</#if>
<p><a href="${ctx}/login.html">Log in</a></p>
</body>
</html>
