/*
 * Maps the column names of an external user table onto the fixed aliases the SSO code reads, and
 * builds SQL from them. Each field holds a column name, not a user value. The public sql methods
 * put selectStr's column list and, for the property queries, whereStr's conditions into select
 * text that uses named parameters. Optional columns left unset are dropped from the select list or
 * replaced by constant defaults.
 */
package com.norvevo.passport.common;

import com.norvevo.cache.util.Validator;

import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB can create this object from an XML element named ConversionModel, filling the fields from
 * the mapping configuration.
 */
@XmlRootElement(name = "ConversionModel")
public class SsoConversionModel {

	/**
	 * Name of the login column, for example "login"; it is used unchecked in both the select list
	 * and the where clauses.
	 */
	private String userEname;
	
	private String userCname;
	
	private String userPass;
	
	private String userStatus;
	
	private String email;
	
	private String mobile;
	
	private String regIp;
	
	private String delStatus;
	
	private String userType;
	
	private String userLevel;
	
	private String customerType;
	
	/**
	 * Inserted as given after "from" in every query.
	 */
	private String tableName;
	
	private String enableConfig;
	
	private String jdbcUrl;
	
	private String jdbcDeriver;
	
	private String jdbcUser;
	
	private String jdbcPwd;

	
	public String getUserEname() {
		return userEname;
	}

	
	public void setUserEname(String userEname) {
		this.userEname = userEname;
	}

	
	public String getUserCname() {
		return userCname;
	}

	
	public void setUserCname(String userCname) {
		this.userCname = userCname;
	}

	
	public String getUserPass() {
		return userPass;
	}

	
	public void setUserPass(String userPass) {
		this.userPass = userPass;
	}

	
	public String getUserStatus() {
		return userStatus;
	}

	
	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}

	
	public String getEmail() {
		return email;
	}

	
	public void setEmail(String email) {
		this.email = email;
	}

	
	public String getMobile() {
		return mobile;
	}

	
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	
	public String getRegIp() {
		return regIp;
	}

	
	public void setRegIp(String regIp) {
		this.regIp = regIp;
	}

	
	public String getDelStatus() {
		return delStatus;
	}

	
	public void setDelStatus(String delStatus) {
		this.delStatus = delStatus;
	}

	
	public String getUserType() {
		return userType;
	}

	
	public void setUserType(String userType) {
		this.userType = userType;
	}

	
	public String getUserLevel() {
		return userLevel;
	}

	
	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	
	public String getCustomerType() {
		return customerType;
	}

	
	public void setCustomerType(String customerType) {
		this.customerType = customerType;
	}

	
	public String getEnableConfig() {
		return enableConfig;
	}

	
	public void setEnableConfig(String enableConfig) {
		this.enableConfig = enableConfig;
	}

	
	public String getJdbcUrl() {
		return jdbcUrl;
	}

	
	public void setJdbcUrl(String jdbcUrl) {
		this.jdbcUrl = jdbcUrl;
	}

	
	public String getJdbcDeriver() {
		return jdbcDeriver;
	}

	
	public void setJdbcDeriver(String jdbcDeriver) {
		this.jdbcDeriver = jdbcDeriver;
	}

	
	public String getJdbcUser() {
		return jdbcUser;
	}

	
	public void setJdbcUser(String jdbcUser) {
		this.jdbcUser = jdbcUser;
	}

	
	public String getJdbcPwd() {
		return jdbcPwd;
	}

	
	public void setJdbcPwd(String jdbcPwd) {
		this.jdbcPwd = jdbcPwd;
	}

	
	public String getTableName() {
		return tableName;
	}

	
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	// The values are named parameters (:userEname, :email, :mobile) that the caller binds.
	public String sqlByProperty(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		sb.append("select ");
		sb.append(selectStr());
		sb.append(" from " + this.tableName + " ");
		sb.append(whereStr(params));
		return sb.toString();
	}
	
	/**
	 * Uses the same conditions as sqlByProperty, so a count matches the rows that query returns.
	 */
	public String sqlCountByProperty(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		sb.append("select count(1)");	
		sb.append(" from " + this.tableName + " ");
		sb.append(whereStr(params));
		return sb.toString();
	}
	
	/**
	 * Returns an empty string when userEname is empty. With mark set, one :userEname value is also
	 * matched against the email and mobile columns when these are mapped, for example
	 * "login=:userEname or mail=:userEname".
	 */
	public String sqlByUserEname(String userEname, boolean mark) {
		StringBuilder sb = new StringBuilder();
		if (Validator.isNotNull(userEname)) {
			sb.append("select ");
			sb.append(selectStr());
			sb.append(" from " + this.tableName + " where ");
			sb.append(this.userEname + "=:userEname");
			if (mark) {
				if (Validator.isNotNull(this.email)) {
					sb.append(" or " + this.email + "=:userEname");
				}
				
				if (Validator.isNotNull(this.mobile)) {
					sb.append(" or " + this.mobile + "=:userEname");
				}
			}
		}

		return sb.toString();
	}

	
	/**
	 * Returns an empty string when email is empty; otherwise the condition is added only if an
	 * email column is mapped.
	 */
	public String sqlByEmail(String email) {
		StringBuilder sb = new StringBuilder();
		if (Validator.isNotNull(email)) {
			sb.append("select ");
			sb.append(selectStr());
			sb.append(" from " + this.tableName + " where ");
			if (Validator.isNotNull(this.email)) {
				sb.append(this.email + "=:email");
			}			
		}
		
		return sb.toString();
	}
	
	/**
	 * Same rules as sqlByEmail, applied to the mobile column and the :mobile parameter.
	 */
	public String sqlByMobile(String mobile) {
		StringBuilder sb = new StringBuilder();
		if (Validator.isNotNull(mobile)) {
			sb.append("select ");
			sb.append(selectStr());
			sb.append(" from " + this.tableName + " where ");
			if (Validator.isNotNull(this.mobile)) {
				sb.append(this.mobile + "=:mobile");
			}			
		}
		
		return sb.toString();
	}

	private String selectStr() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.userEname + " user_ename,");
		sb.append(this.userCname + " user_cname,");
		if (Validator.isNotNull(this.email)) {
			sb.append(this.email + " email,");

		}
		if (Validator.isNotNull(this.mobile)) {
			sb.append(this.mobile + " mobile,");
		}
		// An unmapped status, IP or delete flag becomes a quoted constant, so these aliases always
		// appear in the result.
		if (Validator.isNull(this.userStatus)) {
			sb.append("'1' user_status,");
		} else {
			sb.append(this.userStatus + " user_status,");
		}
		if (Validator.isNull(this.regIp)) {
			sb.append("'127.0.0.1' reg_ip,");

		} else {
			sb.append(this.regIp + " reg_ip,");
		}
		if (Validator.isNull(this.delStatus)) {
			sb.append("'F' del_status,");
		} else {
			sb.append(this.delStatus + " del_status,");
		}
		if (Validator.isNotNull(this.userType)) {
			sb.append(this.userType + " user_type,");
		}
		if (Validator.isNotNull(this.userLevel)) {
			sb.append(this.userLevel + " user_level,");
		}
		if (Validator.isNotNull(this.customerType)) {
			sb.append(this.customerType + " customer_type,");
		}

		sb.append(this.userPass + " user_pass");

		return sb.toString();
	}
	
	/**
	 * "1=1" lets every condition start with " and". Email and mobile are matched only when the
	 * parameter is non-empty and the column is mapped: params {email:"x"} with email="mail" gives
	 * " where 1=1  and mail=:email". params must not be null, since get is called on it directly.
	 */
	private String whereStr(Map<String, String> params) {
		StringBuilder sb = new StringBuilder(" where 1=1 ");

		if (Validator.isNotNull(params.get("userEname"))) {
			sb.append(" and " + this.userEname + "=:userEname");
		}
		if (Validator.isNotNull(params.get("email"))
				&& Validator.isNotNull(this.email)) {
			sb.append(" and " + this.email + "=:email");
		}
		if (Validator.isNotNull(params.get("mobile"))
				&& Validator.isNotNull(this.mobile)) {
			sb.append(" and " + this.mobile + "=:mobile");
		}
		return sb.toString();
	}
	
}
