<#-- The login page of /index: the same page as default_login. -->
<#include "/default_login.ftl">
