package com.telmedor.tdtjs.entities;

/**
 * All fields start null; password is held as a plain String.
 */
public class UserInfo {
	//用户名
	public String code;
	//密码
	public String password;
	//手机（可忽略）
	public String tel;
}
